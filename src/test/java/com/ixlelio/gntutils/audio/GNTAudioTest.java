/*
 * Tests the audio package against local HTTP servers and Robolectric shadows. startRadio serves a
 * short stream that carries an ICY metadata block only when the request asks for one, and
 * GNTIcyStreamMeta.getMetadata is checked for a title, an empty title and the null cases. The
 * service tests drive GNTAudioService through ShadowMediaPlayer, whose media info provider decides
 * for each source how preparing goes. They check that the Wi-Fi lock follows playback and that a
 * late failure of a stopped stream reaches no listener. The last test checks that Streams compare
 * by content.
 */
package com.ixlelio.gntutils.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import com.ixlelio.woldshaking.WorldShakingTest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GNTAudioTest {

    /**
     * The number of audio bytes before the metadata block; the same value is sent in the
     * icy-metaint header.
     */
    private static final int META_INTERVAL = 8;

    /** Serves audio bytes with an ICY metadata block after every META_INTERVAL bytes, when asked. */
    private static HttpServer startRadio(final String metadata) throws IOException {
        // Port 0 lets the system pick a free port, which urlOf reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Metadata is added only when the client sends Icy-MetaData: 1; without it the
                // body is 16 zero bytes and there is no icy-metaint header.
                boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                body.write(new byte[META_INTERVAL], 0, META_INTERVAL);
                if (icy) {
                    byte[] text = metadata.getBytes(StandardCharsets.UTF_8);
                    int blocks = (text.length + 15) / 16;
                    body.write(blocks);
                    body.write(text, 0, text.length);
                    body.write(new byte[blocks * 16 - text.length], 0, blocks * 16 - text.length);
                    exchange.getResponseHeaders().add("icy-metaint", String.valueOf(META_INTERVAL));
                }
                body.write(new byte[META_INTERVAL], 0, META_INTERVAL);
                exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
                // The body is buffered first, so its exact length can go into the headers.
                exchange.sendResponseHeaders(200, body.size());
                OutputStream out = exchange.getResponseBody();
                body.writeTo(out);
                out.close();
            }
        });
        server.start();
        return server;
    }

    private static String urlOf(HttpServer server) {
        // The "/" context serves every path, so "/live" is just a path the server answers.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
    }

    @Test
    public void icyMetadataGivesTheStreamTitle() throws Exception {
        // The expected title contains an apostrophe, so the parser cannot end the value at the
        // first quote.
        HttpServer server = startRadio("StreamTitle='Guns N' Roses - Patience';StreamUrl='';");
        try {
            assertEquals("Guns N' Roses - Patience", GNTIcyStreamMeta.getMetadata(urlOf(server)).getStreamTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void metadataWithoutATitleGivesAnEmptyTitle() throws Exception {
        // Metadata without a StreamTitle key must give an empty title rather than null.
        HttpServer server = startRadio("StreamUrl='http://radio.example';");
        try {
            assertEquals("", GNTIcyStreamMeta.getMetadata(urlOf(server)).getStreamTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noMetadataOrNoStreamGivesNull() throws Exception {
        // This server sends 4 bytes and no icy-metaint header, so there is no metadata to read.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 4);
                exchange.getResponseBody().write(new byte[4]);
                exchange.close();
            }
        });
        server.start();
        String url = urlOf(server);
        try {
            assertNull(GNTIcyStreamMeta.getMetadata(url));
        } finally {
            server.stop(0);
        }
        // Once the server is stopped the request cannot connect, and getMetadata must still return
        // null instead of throwing.
        assertNull(GNTIcyStreamMeta.getMetadata(url));
        assertNull(GNTIcyStreamMeta.getMetadata(null));
    }

    /** Counts the errors the service reports to its players. */
    private static class Errors implements GNTAudioHelper.OnMediaChangeListener {
        /**
         * Volatile so the test thread sees increments made on whatever thread calls onError.
         */
        volatile int count;
        @Override public void onStart() { }
        @Override public void onStop() { }
        @Override public void onPause() { }
        @Override public void onError(int what, int extra) { count++; }
        @Override public void onGotStreamInfo(GNTAudioStreamInfo streamInfo) { }
        @Override public void onInfo(int what, int extra) { }
    }

    @Test
    public void theWifiLockIsHeldOnlyWhileAStreamPlays() throws Exception {
        // Every source gets 60 s of media and no preparation delay, so each stream prepares and
        // plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        GNTAudioService service = Robolectric.setupService(GNTAudioService.class);
        ShadowWifiManager wifi = shadowOf((WifiManager) service.getSystemService(Context.WIFI_SERVICE));
        service.play(stream("Radio One", "http://127.0.0.1:9/one"));
        WorldShakingTest.await(service::isPlaying);
        // A player starts another stream over the playing one.
        service.play(stream("Radio Two", "http://127.0.0.1:9/two"));
        WorldShakingTest.await(service::isPlaying);
        // After switching streams exactly one lock is held, not one for each stream played.
        assertEquals(1, wifi.getActiveLockCount());

        // Another app takes the audio focus for good.
        shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest()
                .listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A permanent loss of audio focus must release the lock completely.
        assertEquals(0, wifi.getActiveLockCount());
    }

    @Test
    public void aStreamStoppedWhilePreparingLeavesTheNextOnePlaying() throws Exception {
        final DataSource slow = DataSource.toDataSource("http://127.0.0.1:9/slow");
        final CountDownLatch preparing = new CountDownLatch(1);
        final CountDownLatch serverGivesUp = new CountDownLatch(1);
        // Preparing the slow source blocks inside the provider and signals preparing, until the
        // test lets it fail with an exception; other sources get 60 s of media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (source.equals(slow)) {
                preparing.countDown();
                try {
                    serverGivesUp.await();
                } catch (InterruptedException ignored) {
                }
                throw new IllegalStateException("the server closed the connection");
            }
            return source.equals(DataSource.toDataSource("")) ? null : new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        GNTAudioService service = Robolectric.setupService(GNTAudioService.class);
        Errors errors = new Errors();
        service.addMediaChangeListener(errors);
        // The user stops a station that is still connecting and picks another one; the first
        // connection fails only afterwards.
        service.play(stream("Slow radio", "http://127.0.0.1:9/slow"));
        // Waiting until the slow stream is really preparing makes the stop hit the preparation
        // while it is still in flight.
        preparing.await();
        service.stop();
        service.play(stream("Radio Two", "http://127.0.0.1:9/two"));
        WorldShakingTest.await(service::isPlaying);
        // Only now, with the second stream playing, does the first preparation fail.
        serverGivesUp.countDown();
        // The pause gives the late failure time to reach listeners before the checks that no error
        // was reported and the second stream still plays.
        Thread.sleep(500);
        assertEquals(0, errors.count);
        assertTrue(service.isPlaying());
    }

    /**
     * Image and subname are fixed, so only name and url differ between the streams the tests
     * build.
     */
    private static Stream stream(String name, String url) {
        Stream stream = new Stream();
        stream.setName(name);
        stream.setImage("http://img.example/cover.jpg");
        stream.setSubname("Live");
        stream.setUrl(url);
        return stream;
    }

    @Test
    public void aStreamBuiltFromTheSameContentCountsAsAlreadyPlaying() {
        Stream playing = stream("Radio One", "http://radio.example/live");
        Stream asked = stream("Radio One", "http://radio.example/live");
        // Two separately built Streams with equal fields must be equal with equal hash codes;
        // changing the url or the name breaks the equality.
        assertEquals(playing, asked);
        assertEquals(playing.hashCode(), asked.hashCode());
        assertNotEquals(playing, stream("Radio One", "http://radio.example/other"));
        assertNotEquals(playing, stream("Radio Two", "http://radio.example/live"));
    }
}
