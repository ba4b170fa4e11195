package com.android.carl.Media.bitmap;

import com.android.carl.carllib.loader.XorUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The locked (.carl) file format: the first 1024 bytes are XORed as XorUtils does, the rest is
 * the original file.
 */
public class XorFileUtil {

	static final int HEADER = 1024;

	/** Reads a .carl file as the original; other files as they are. Null when it cannot be opened. */
	public FileInputStream openDecryptedStream(String path) {
		try {
			if (path.toLowerCase().endsWith(".carl")) {
				return new DecryptedStream(new File(path));
			}
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** XORs the file's header in place, which locks a file and unlocks a locked one. */
	public boolean xorFileHeader(String path) {
		try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
			byte[] header = new byte[(int) Math.min(HEADER, file.length())];
			file.readFully(header);
			XorUtils.xor(header, 0, header.length);
			file.seek(0);
			file.write(header);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	static class DecryptedStream extends FileInputStream {
		long position;

		DecryptedStream(File file) throws FileNotFoundException {
			super(file);
		}

		@Override
		public int read() throws IOException {
			int b = super.read();
			if (b >= 0 && position++ < HEADER) {
				b = (b ^ 0xf) & 0xff;
			}
			return b;
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			return read(buffer, 0, buffer.length);
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			int n = super.read(buffer, offset, count);
			if (n > 0 && position < HEADER) {
				XorUtils.xor(buffer, offset, offset + (int) Math.min(n, HEADER - position));
			}
			if (n > 0) {
				position += n;
			}
			return n;
		}

		@Override
		public long skip(long n) throws IOException {
			long skipped = super.skip(n);
			position += skipped;
			return skipped;
		}
	}
}
