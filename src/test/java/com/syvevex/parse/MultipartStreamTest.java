package com.syvevex.parse;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MultipartStreamTest {

    @Test
    public void splitsTwoPartsIntoHeadersAndData() throws IOException {
        String body = "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n"
                + "first file\r\nwith two lines\r\n"
                + "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"b.bin\"\r\n\r\n"
                + "second\r\n"
                + "--XyZ--\r\n";
        final List<String> names = new ArrayList<>();
        final List<String> data = new ArrayList<>();

        new MultipartStream(new ByteArrayInputStream(body.getBytes("UTF-8")), "XyZ") {
            @Override
            protected void onPart(HeaderMap map, MultipartStream in) throws IOException {
                names.add(map.getHeader("Content-Disposition").getParam("filename"));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf, 0, buf.length)) > 0) {
                    out.write(buf, 0, n);
                }
                data.add(out.toString("UTF-8"));
            }
        }.parseStream();

        assertEquals(2, names.size());
        assertEquals("a.txt", names.get(0));
        assertEquals("first file\r\nwith two lines", data.get(0));
        assertEquals("b.bin", names.get(1));
        assertEquals("second", data.get(1));
    }
}
