/*
 * Checks the bodies GNTMultipartRequest builds with two constructors: one taking files, text
 * fields, a progress listener and the url, and one taking the url first and bitmaps. Each test
 * reads the boundary out of the content type and compares the body with the expected multipart
 * layout. In that layout each part starts with "--" and the boundary, and the body ends with the
 * boundary followed by "--". The first test also checks that progress is reported in growing byte
 * counts that end at the whole body and 100 percent.
 */
package com.ixlelio.gntutils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.volley.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GNTMultipartRequestTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The boundary is everything after the first '='; the assert fails with the whole content type
     * as its message if the prefix is wrong.
     */
    private static String boundaryOf(Request<?> request) {
        String type = request.getBodyContentType();
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        return type.substring(type.indexOf('=') + 1);
    }

    @Test
    public void fileFormPostsFieldsAndFileAndReportsProgressUpToTheWholeBody() throws Exception {
        File file = mFolder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write("PNGDATA".getBytes(StandardCharsets.UTF_8));
        out.close();
        final List<Long> bytes = new ArrayList<>();
        final List<Integer> percents = new ArrayList<>();

        // In this constructor the url comes last, after the files, the fields and the listener.
        GNTMultipartRequest request = new GNTMultipartRequest(null, null,
                Collections.singletonMap("image", file), Collections.singletonMap("title", "Hello"),
                new GNTMultipartRequest.MultipartProgressListener() {
                    @Override
                    public void transferred(long transferredBytes, int progress) {
                        bytes.add(transferredBytes);
                        percents.add(progress);
                    }
                }, "http://127.0.0.1/me");

        String boundary = boundaryOf(request);
        byte[] body = request.getBody();
        assertEquals(Request.Method.POST, request.getMethod());
        // The text field comes before the file part, and the file part keeps the file's name,
        // photo.png, with type image/png.
        assertEquals("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"title\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                + "Hello\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"image\"; filename=\"photo.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n"
                + "PNGDATA\r\n"
                + "--" + boundary + "--\r\n", new String(body, StandardCharsets.UTF_8));
        // Each progress report must count more bytes than the one before.
        for (int i = 1; i < bytes.size(); i++) {
            assertTrue(bytes.get(i) > bytes.get(i - 1));
        }
        // The last report must cover the whole body and give 100 percent.
        assertEquals(body.length, (long) bytes.get(bytes.size() - 1));
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void bitmapFormSendsEachBitmapAsAJpegFilePart() throws Exception {
        Map<String, Bitmap> bitmaps = Collections.singletonMap("file",
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // In this constructor the url comes first and the bitmaps are the fourth argument; each
        // bitmap becomes a part named by its key with the filename key plus ".jpg".
        GNTMultipartRequest request = new GNTMultipartRequest("http://127.0.0.1/post", null, null, bitmaps,
                Collections.<String, String>emptyMap(), null);

        String boundary = boundaryOf(request);
        // ISO-8859-1 turns each byte into one character, so the binary JPEG data cannot spoil
        // startsWith, endsWith or the length check.
        String body = new String(request.getBody(), StandardCharsets.ISO_8859_1);
        String header = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"file.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n";
        String end = "\r\n--" + boundary + "--\r\n";
        assertTrue(body, body.startsWith(header));
        assertTrue(body.endsWith(end));
        // Some image data must sit between the part header and the closing boundary.
        assertTrue(body.length() > header.length() + end.length());
    }
}
