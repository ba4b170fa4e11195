package com.android.carl.Media.bitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XorFileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aLockedFileReadsBackAsTheOriginal() throws Exception {
        byte[] original = new byte[3000];
        for (int i = 0; i < original.length; i++) {
            original[i] = (byte) (i * 7);
        }
        File picture = folder.newFile("p.jpg");
        Files.write(picture.toPath(), original);

        // Locking as ImageItem does it: the header XORed in place, then the name ends in .carl.
        XorFileUtil util = new XorFileUtil();
        assertTrue(util.xorFileHeader(picture.getPath()));
        File locked = new File(folder.getRoot(), "p.carl");
        assertTrue(picture.renameTo(locked));
        assertFalse(Arrays.equals(original, Files.readAllBytes(locked.toPath())));

        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = util.openDecryptedStream(locked.getPath())) {
            byte[] buffer = new byte[700];
            for (int n; (n = in.read(buffer)) != -1; ) {
                read.write(buffer, 0, n);
            }
        }
        assertArrayEquals(original, read.toByteArray());
    }
}
