/*
 * Builds the whole multipart body in memory when Volley asks for it: text fields first, then files
 * read from disk, then bitmaps compressed to JPEG. Each part opens with the boundary line, and the
 * body closes with the boundary followed by two dashes. The two public constructors differ only in
 * whether they take files or bitmaps, and they share one private constructor. Responses are
 * decoded with the charset named in the headers.
 */
package com.ixlelio.gntutils.network;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * POST request sending form fields and files or bitmaps (as JPEG) as multipart/form-data.
 * The progress listener hears how much of the body has been handed to the network stack.
 */
public class GNTMultipartRequest extends Request<String> {

    //region Variables
    private static final String LINE_END = "\r\n";
    private static final int JPEG_QUALITY = 75;

    private final Response.Listener<String> mListener;
    private final Map<String, File> mFiles;
    private final Map<String, Bitmap> mBitmaps;
    private final Map<String, String> mParams;
    private final MultipartProgressListener mProgressListener;
    /**
     * getBodyContentType and getBody both read this one value, so the header and the separators
     * inside the body match.
     */
    private final String mBoundary = "GNTBoundary" + System.currentTimeMillis();
    //endregion

    //region Constructors
    public GNTMultipartRequest(Response.ErrorListener errorListener, Response.Listener<String> listener,
                               Map<String, File> files, Map<String, String> params,
                               MultipartProgressListener progressListener, String url) {
        this(url, errorListener, listener, files, Collections.<String, Bitmap>emptyMap(), params, progressListener);
    }

    public GNTMultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                               Map<String, Bitmap> bitmaps, Map<String, String> params,
                               MultipartProgressListener progressListener) {
        this(url, errorListener, listener, Collections.<String, File>emptyMap(), bitmaps, params, progressListener);
    }

    private GNTMultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                                Map<String, File> files, Map<String, Bitmap> bitmaps, Map<String, String> params,
                                MultipartProgressListener progressListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        // Null maps become empty ones, so the loops in getBody add no parts for them instead of
        // needing null checks.
        mFiles = files != null ? files : Collections.<String, File>emptyMap();
        mBitmaps = bitmaps != null ? bitmaps : Collections.<String, Bitmap>emptyMap();
        mParams = params != null ? params : Collections.<String, String>emptyMap();
        mProgressListener = progressListener;
    }
    //endregion

    //region Request
    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        List<byte[]> chunks = new ArrayList<>();
        // Each part ends with CRLF, so the next boundary line starts on a line of its own.
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            chunks.add(utf8("--" + mBoundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END
                    + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                    + param.getValue() + LINE_END));
        }
        for (Map.Entry<String, File> file : mFiles.entrySet()) {
            String name = file.getValue().getName();
            // The type is guessed from the file name's extension; an unknown one, e.g. data.xyz,
            // falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(name);
            try {
                addFilePart(chunks, file.getKey(), name, type != null ? type : "application/octet-stream",
                        readFile(file.getValue()));
            } catch (IOException e) {
                // A read failure is wrapped in AuthFailureError because that is the only checked
                // exception getBody declares, so the request fails instead of sending a partial
                // body.
                throw new AuthFailureError("Cannot read " + file.getValue(), e);
            }
        }
        for (Map.Entry<String, Bitmap> bitmap : mBitmaps.entrySet()) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Bitmaps are sent as JPEG at quality 75, named after their field, e.g. field avatar
            // gives the file name avatar.jpg.
            bitmap.getValue().compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
            addFilePart(chunks, bitmap.getKey(), bitmap.getKey() + ".jpg", "image/jpeg", jpeg.toByteArray());
        }
        chunks.add(utf8("--" + mBoundary + "--" + LINE_END));

        // The total is summed first so the buffer is sized once and each progress report can be
        // given as a percentage.
        long total = 0;
        for (byte[] chunk : chunks) {
            total += chunk.length;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream((int) total);
        long written = 0;
        for (byte[] chunk : chunks) {
            body.write(chunk, 0, chunk.length);
            written += chunk.length;
            if (mProgressListener != null) {
                // The percentage is whole and rounded down, e.g. 512 of 2048 bytes gives 25. It is
                // reported while the body is copied into memory, before getBody returns. total is
                // never zero because the closing boundary is always added.
                mProgressListener.transferred(written, (int) (written * 100 / total));
            }
        }
        return body.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Falls back to UTF-8 when the Content-Type header names no charset.
        String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
        return Response.success(new String(response.data, Charset.forName(charset)),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener is allowed; the parsed response is then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
    //endregion

    //region Private Methods
    private void addFilePart(List<byte[]> chunks, String field, String fileName, String type, byte[] data) {
        // The header of a file part names both the form field and the file name; the raw data
        // follows unchanged, and a CRLF closes it before the next boundary.
        chunks.add(utf8("--" + mBoundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"" + LINE_END
                + "Content-Type: " + type + LINE_END + LINE_END));
        chunks.add(data);
        chunks.add(utf8(LINE_END));
    }

    private static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Reads the whole file in 8 KiB steps; the finally block closes the stream even when a
            // read throws.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static byte[] utf8(String text) {
        return text.getBytes(Charset.forName("UTF-8"));
    }
    //endregion

    //region Inner Classes
    public interface MultipartProgressListener {
        /**
         * transferredBytes is the running byte count, and progress is the same amount as a
         * percentage from 0 to 100.
         */
        void transferred(long transferredBytes, int progress);
    }
    //endregion
}
