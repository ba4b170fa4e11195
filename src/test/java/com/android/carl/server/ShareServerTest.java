package com.android.carl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.carllib.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareServerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        ShareServer.getInstance().stop();
    }

    private static File write(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:9911" + path).openConnection();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** How many entries the zip that the stream holds has. */
    public static int zipEntries(InputStream stream) throws Exception {
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(stream)) {
            while (in.getNextEntry() != null) {
                entries++;
            }
        }
        return entries;
    }

    @Test
    public void aBundleOfTwoFilesOneNamedInAccentsComesBackAsZipAndAsList() throws Exception {
        File dir = new File(context.getFilesDir(), "share");
        MediaBundle bundle = BundleRegistry.getInstance().createBundle(new MediaItem[] {
                new MediaItem(context, write(dir, "a.txt", "first").getAbsolutePath()),
                new MediaItem(context, write(dir, "été.txt", "second file").getAbsolutePath())});
        assertTrue(ShareServer.getInstance().start(context));

        HttpURLConnection zip = open("/cmdn/x?key=" + bundle.getKey());
        assertEquals(200, zip.getResponseCode());
        assertEquals(2, zipEntries(zip.getInputStream()));

        HttpURLConnection list = open("/cmdn/x?key=" + bundle.getKey() + "&zip=0");
        list.setReadTimeout(5000);
        String json = new String(read(list.getInputStream()), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("a.txt") && json.contains("été.txt") && json.contains("11") && json.endsWith("]}"));

        assertEquals(404, open("/cmdn/x?key=nokey").getResponseCode());
    }

    /** Posts up1.txt ("hello") and up2.txt ("world!") as a browser's upload form does; the response code. */
    public static int postTwoFiles(HttpURLConnection post) throws Exception {
        String boundary = "----cmup7";
        String body = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"f1\"; filename=\"up1.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nhello\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"f2\"; filename=\"up2.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nworld!\r\n"
                + "--" + boundary + "--\r\n";
        post.setDoOutput(true);
        post.setRequestMethod("POST");
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return post.getResponseCode();
    }

    @Test
    public void aMultipartUploadOfTwoFilesLandsInTheSaveFolder() throws Exception {
        assertTrue(ShareServer.getInstance().start(context));
        HttpURLConnection post = open("/cmup/formdataw");
        assertEquals(200, postTwoFiles(post));
        read(post.getInputStream());

        File saveDir = new File(FileUtil.getDownloadDir());
        assertEquals("hello", new String(Files.readAllBytes(new File(saveDir, "up1.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("world!", new String(Files.readAllBytes(new File(saveDir, "up2.txt").toPath()), StandardCharsets.UTF_8));

        // a file that ends two bytes before the server's 4096-byte read, so the boundary after it
        // starts in one read and ends in the next
        byte[] data = new byte[4094];
        java.util.Arrays.fill(data, (byte) 'x');
        String head = "------cmup7\r\nContent-Disposition: form-data; name=\"f1\"; filename=\"edge.txt\"\r\n\r\n";
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        body.write(head.getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write("\r\n------cmup7--\r\n".getBytes(StandardCharsets.UTF_8));
        HttpURLConnection edge = open("/cmup/formdataw");
        edge.setDoOutput(true);
        edge.setRequestProperty("Content-Type", "multipart/form-data; boundary=----cmup7");
        try (OutputStream out = edge.getOutputStream()) {
            out.write(body.toByteArray());
        }
        assertEquals(200, edge.getResponseCode());
        assertEquals(data.length, new File(saveDir, "edge.txt").length());
    }
}
