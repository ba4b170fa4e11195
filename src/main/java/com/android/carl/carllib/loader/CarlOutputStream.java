/*
 * Writes a file and scrambles its leading bytes with XorUtils when the target name ends in .carl,
 * in any letter case. Every array write funnels through write(byte[], int, int), which picks the
 * scrambled or plain route. `written` carries progress across calls, so the 1024-byte limit spans
 * several writes.
 */
package com.android.carl.carllib.loader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CarlOutputStream extends FileOutputStream {
    boolean encrypted;
    /**
     * Counts only scrambled bytes and stops at 1024, so it is not a total of bytes written.
     */
    int written = 0;

    public CarlOutputStream(File file) throws FileNotFoundException {
        super(file);
        if (file.getName().toLowerCase().endsWith(".carl")) {
            encrypted = true;
        }
    }

    // only the first 1024 bytes of a .carl file are scrambled
    private void writeEncrypted(byte[] buffer, int offset, int count) {
        try {
            if (written < 1024) {
                if (written + count > 1024) {
                    // Example: with written 1000 and count 100, only 24 bytes are xored, written
                    // becomes 1024, and all 100 bytes are still written.
                    int size = 1024 - written;
                    // The caller's buffer is xored in place, so it holds scrambled bytes after the
                    // call.
                    XorUtils.xor(buffer, offset, offset + size);
                    written += size;
                } else {
                    XorUtils.xor(buffer, offset, offset + count);
                    written += count;
                }
            }
            super.write(buffer, offset, count);
        } catch (IOException e) {
            e.printStackTrace();
            // IOException is rethrown unchecked because the overriding write(byte[], int, int)
            // declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    private void writeRaw(byte[] buffer, int offset, int count) {
        try {
            super.write(buffer, offset, count);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) {
        if (encrypted) {
            writeEncrypted(buffer, offset, count);
        } else {
            writeRaw(buffer, offset, count);
        }
    }
}
