/*
 * Opens an HTTP connection that asks for ICY metadata, skips the first icy-metaint bytes of audio,
 * then reads one length byte and the metadata block, and takes the StreamTitle value out of it
 * with a regex. Every failure, timeouts included, ends as null, and the connection is disconnected
 * in finally.
 */
package com.ixlelio.gntutils.audio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the SHOUTcast/Icecast ("ICY") metadata that a stream interleaves with its audio.
 */
public class GNTIcyStreamMeta {

    private static final int TIMEOUT_MILLISECONDS = 10000;
    /**
     * The non-greedy group stops at the first "';", and DOTALL lets a title span line breaks;
     * "StreamTitle='A - B';StreamUrl='';" gives "A - B".
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    /**
     * Blocks while it reads the first metadata block of the stream. Gives null when the stream
     * sends no metadata or cannot be read.
     */
    public static GNTAudioStreamInfo getMetadata(String streamUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(streamUrl).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            connection.setReadTimeout(TIMEOUT_MILLISECONDS);
            // Reading a header sends the request; the default -1 comes back when the header is
            // absent or not a number.
            int metaInterval = connection.getHeaderFieldInt("icy-metaint", -1);
            if (metaInterval <= 0) {
                return null;
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            // The audio bytes before the first metadata block are read and dropped.
            readFully(in, new byte[metaInterval]);
            int lengthByte = in.read();
            // A length of 0 means no metadata in this interval and -1 means the stream ended; both
            // give null.
            if (lengthByte <= 0) {
                return null;
            }
            // The length byte counts 16-byte units, so 3 means a 48-byte block; at most 255 × 16 =
            // 4080 bytes.
            byte[] block = new byte[lengthByte * 16];
            readFully(in, block);
            Matcher matcher = STREAM_TITLE.matcher(new String(block, "UTF-8"));
            return new GNTAudioStreamInfo(matcher.find() ? matcher.group(1) : "");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            // read may return fewer bytes than asked for, so the loop repeats until the buffer is
            // full.
            int read = in.read(buffer, offset, buffer.length - offset);
            if (read < 0) {
                throw new IOException("Stream ended inside a metadata interval");
            }
            offset += read;
        }
    }
}
