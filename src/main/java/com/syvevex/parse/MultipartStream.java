/*
 * Reads a multipart body from input and serves each part's content through this stream's own read
 * methods. parseStream checks the opening boundary line, reads each part's header lines into a
 * HeaderMap, and passes them to onPart with this stream. Reads then return body bytes until a line
 * break followed by the boundary, and return -1 after that. Bytes fetched past or around a
 * boundary are kept in buffer between bufferPos and bufferLimit, and readByte and readBuffered
 * serve them before any new input.
 */
package com.syvevex.parse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public abstract class MultipartStream extends InputStream {
	char[] charBuf = new char[2048];
	byte[] lineBuf = new byte[512];
	
	StringBuffer headerBuffer;
	/**
	 * buffer[bufferPos..bufferLimit) holds the unread pushed-back bytes.
	 */
	int charCount, lastByte, bufferPos, bufferLimit;
	/**
	 * boundaryFound keeps read returning -1 until parseStream clears it for the next part; eof
	 * marks that the closing boundary was seen.
	 */
	boolean boundaryFound, eof;
	
	InputStream input;
	String boundaryString;
	byte[] boundaryBytes, buffer, chunk;
	int boundaryLength;  

	public MultipartStream(InputStream fileStream, String boundary) {
		input = fileStream;
		boundaryString = "--" + boundary;
		boundaryBytes = boundaryString.getBytes();
		boundaryLength = boundaryBytes.length;
		// buffer starts at the boundary length plus two and grows on demand.
		buffer = new byte[boundaryLength + 2];
		chunk = new byte[1024];
	}
    
	/**
	 * Serves buffered bytes first, then tops up with one input.read. If the buffer was empty,
	 * input's result, possibly -1, is passed straight through.
	 */
	private int readBuffered(byte[] bytes, int off, int n) throws IOException {
		int len = 0;
		if (bufferPos < bufferLimit) {
			int num = bufferLimit - bufferPos;
			len = n > num ? num : n;
			for (int i = 0; i < len; ++i) {
				bytes[off++] = buffer[bufferPos + i];
			}
			bufferPos += len;
			n -= len;
			if (n > 0) {
				int bytesRead = input.read(bytes, off, n);
				if (bytesRead > 0) len += bytesRead;
			}
		} else {
			len = input.read(bytes, off, n);
		}

		return len;
    }

	private void appendChar(int c) {
		if (charCount == 2048) {
			headerBuffer.append(charBuf);
			charCount = 0;
		}
		charBuf[charCount++] = (char) c;
	}
	
	// Counts how far the bytes at index match the boundary; a line break restarts the match.
	private int matchBoundary(byte[] bytes, int index, int max) throws IOException {
		// A mismatch on a byte other than a line break returns matchedLength + 1, the number of
		// bytes the caller skips. After a line break len grows by one, so a full boundary length
		// is still compared.
		int matchedLength = 0;
		int len = index + boundaryLength >= max ? max : index + boundaryLength;
		for (int i = index; i < len; ++i) {
			if (bytes[i] != boundaryBytes[matchedLength]) {
				if (bytes[i] != '\n') return matchedLength + 1;
				matchedLength = 0;
				if (++len > max) len = max;
			} else {
				++matchedLength;
			}
		}

		// When bytes ran out mid-match, the missing tail is compared in buffer, reading from input
		// to fill it; a short read means no match. Example: boundary length 10 with 3 matched
		// checks 7 bytes at buffer[bufferPos].
		if (matchedLength < boundaryLength) {
			int available = boundaryLength - matchedLength;
			if (bufferPos < bufferLimit) compactBuffer();
			int num = bufferLimit - bufferPos;
			if (num <= available) {
				int bytesToRead = available - num;
				if (buffer.length - bufferLimit < bytesToRead) {
					growBuffer(bytesToRead - (buffer.length - bufferLimit));
				}
				int bytesRead = input.read(buffer, bufferLimit, bytesToRead);
				if (bytesRead > 0) bufferLimit += bytesRead;
				if (bytesRead < bytesToRead) return matchedLength;
			}
			int i = 0;
			while (i < available && buffer[bufferPos + i] == boundaryBytes[matchedLength]) {
				++i;
				++matchedLength;
			}
			return matchedLength;
		}
		return matchedLength;
    }

	private final void growBuffer(int bytesToRead) {
		// The new capacity is the old length plus twice the shortfall, and unread bytes move to
		// index 0.
		byte[] array = new byte[buffer.length + (bytesToRead << 1)];
		int available = bufferLimit - bufferPos;
		System.arraycopy(buffer, bufferPos, array, 0, bufferLimit - bufferPos);
		buffer = array;
		bufferPos = 0;
		bufferLimit = available;
    }

	/**
	 * Scans through readByte, with no preceding line break required; a mismatch restarts at the
	 * first boundary byte. Returns false at end of input.
	 */
	private boolean findBoundary() throws IOException {
		boolean hit = false;
		int matchedLength = 0;
		do {
			int c = readByte();
			if (c == -1) {
				hit = false;break;
			}
			if (c == boundaryBytes[matchedLength++]) {
				if (matchedLength == boundaryLength) {
					boundaryFound = true;
					break;
				}
			} else {
				matchedLength = 0;
			}
		} while (true);

		if (boundaryFound) {
			skipLineRest();
			hit = true;
		}

		return hit;
    }

	private final void compactBuffer() {
		for (int i = 0; i < bufferLimit - bufferPos; ++i)
			buffer[i] = buffer[bufferPos + i];
		bufferLimit -= bufferPos;
		bufferPos = 0;
	}

	// Skips to the end of the line; a '-' marks the closing boundary.
	private final void skipLineRest() throws IOException {
		do {
			lastByte = readByte();
			if (lastByte == 45)
				eof = true;
		} while (lastByte != 10 && lastByte != -1);
	}
    
	/**
	 * Discards pushed-back bytes and consumes input to its end.
	 */
	private void drainInput() throws IOException {
		bufferLimit = 0;
		bufferPos = 0;
		while (input.read() != -1);
	}

	private int readByte() throws IOException {
		int b;
		if (bufferPos < bufferLimit) {
			b = buffer[bufferPos++] & 0xFF;
		} else {
			b = input.read();
		}
		return b;
	}
	
	/**
	 * Stops at the blank line that ends a part's headers, or at end of input.
	 */
	private HeaderMap readHeaders() throws IOException {
		HeaderMap map = new HeaderMap(); 
		do {
			String line = readLine();
			if(line == null || "".equals(line)) break;
			map.addHeaderLine(line);
		} while(true);
		return map;
	}
	
	/**
	 * LF ends a line and one trailing CR is removed. lineBuf doubles when full and is reused
	 * across calls; bytes decode with the platform default charset.
	 */
	private String readLine() throws IOException {
		int i = 0, b;
		do {
			b = readByte();
			if (b != -1) {
				if (b == 10) {
					if (i > 0 && lineBuf[i - 1] == 13) --i;
					break;
				}
				if (i == lineBuf.length) {
					lineBuf = Arrays.copyOf(lineBuf, lineBuf.length << 1);
				}
				lineBuf[i++] = (byte) b;
			} else {
				break;
			}
		} while (true);
		return new String(lineBuf, 0, i);
	}
	
    /**
     * Reading `in` until -1 consumes exactly the part body; if onPart stops early, parseStream
     * scans forward to the next boundary.
     */
    protected abstract void onPart(HeaderMap map, MultipartStream in) throws IOException;
    
	/**
	 * The first line must equal the boundary string exactly, with CR LF stripped, or the method
	 * throws. After each part it either continues from a boundary already consumed or searches for
	 * one, and throws if none is found.
	 */
	public void parseStream() throws IOException {
		for (;;) {
			if (eof) {
				drainInput();
				break;
			} else if (boundaryFound) {
				boundaryFound = false;
				onPart(readHeaders(), this);
				if (boundaryFound || findBoundary()) continue;
				throw new IOException("no boundary been found, for a second time");
			} else if (boundaryString.equals(readTextLine())) {
				onPart(readHeaders(), this);
				if (boundaryFound || findBoundary()) continue;
				throw new IOException("no boundary been found, for a second time");
			} else
				throw new IOException("no boundary been found");
		}
	}
    

	/**
	 * Only CR LF ends a line; a lone CR followed by another byte keeps both. Each byte becomes the
	 * char with the same code 0..255. Returns null at end of input, dropping any partial line.
	 */
	public String readTextLine() throws IOException {
		boolean eol = false;
		boolean sawCR = false;
		charCount = 0;
		headerBuffer = new StringBuffer();
		String line = null;
		int c;
		while (!eol) {
			c = readByte();
			if (c == -1) {
				return null;
			}
			if (sawCR) {
				if (c == 10) {
					eol = true;
				} else {
					appendChar(13);
					appendChar(c);
					sawCR = false;
				}
			} else if (c == 13) {
				sawCR = true;
			} else {
				appendChar(c);
			}
		}

		headerBuffer.append(charBuf, 0, charCount);
		line = new String(headerBuffer);
		return line;
	}
	
	@Override
	public int read() throws IOException {
		// The & 0xFF mask keeps bytes above 127 from becoming negative and reading as end of
		// stream.
		return read(chunk, 0, 1) > 0 ? chunk[0] & 0xFF : -1;
	}
	
    @Override
	public int read(byte[] bytes, int pos, int n) throws IOException {
		int totalRead = 0;
		if (boundaryFound) {
			totalRead = -1;
		} else {
			int bytesRead = readBuffered(bytes, pos, n);
			totalRead = bytesRead;
			if (bytesRead > 0) {
				int index = pos;
				for (int max = pos + bytesRead, i = pos; i < max; ++i) {
					if (bytes[i] == '\n') {
						// matchBoundary may read into buffer to finish the comparison, so a match
						// can end beyond max.
						int num = matchBoundary(bytes, i + 1, max);
						if (num == boundaryLength) {
							if (i > pos && bytes[i - 1] == 13)
								totalRead = i - 1 - pos;
							else
								totalRead = i - pos;
							boundaryFound = true;
							// index is where data after the boundary begins, and j = max - index
							// counts those bytes already copied into bytes.
							index = i + 1 + boundaryLength;
							// push the bytes after the boundary back into the buffer
							int j = max - index;
							if (j > 0) {
								// If the bytes fit before bufferPos, bufferPos steps back and they
								// land in front of the unread ones.
								if (j < bufferPos) {
									bufferPos -= j;
									System.arraycopy(bytes, index, buffer,
											bufferPos, j);
								} else {
									// Otherwise the unread bytes shift to start at j, copied
									// top-down because sum >= 0, and the new bytes go to index 0.
									// If the total won't fit, they go into a new array of size +
									// 10 instead.
									int num2 = bufferLimit - bufferPos;
									int size = num2 + j;
									if (size < buffer.length) {
										int sum = j - bufferPos;
										for (int k = bufferLimit - 1; k >= bufferPos; --k) {
											buffer[k + sum] = buffer[k];
										}
										System.arraycopy(bytes, index, buffer, 0,
												j);
										bufferPos = 0;
										bufferLimit = size;
									} else {
										byte[] array = new byte[size + 10];
										System.arraycopy(bytes, index, array, 0,
												j);
										System.arraycopy(buffer, bufferPos, array,
												j, num2);
										bufferPos = 0;
										bufferLimit = size;
										buffer = array;
									}
								}
							} else {
								// A negative j means the boundary's tail was in buffer;
								// subtracting j advances past it. Example: length 10 with 3 bytes
								// in bytes gives j = -7, so bufferPos moves forward by 7.
								bufferPos -= j;
							}
							// Reads the rest of the boundary line; a '-' there sets eof.
							skipLineRest();
							break;
						}
						// Skips the bytes matchBoundary already examined.
						i += num;
					}
				}
			}
			return totalRead;
		}

		return totalRead;
	}
}
