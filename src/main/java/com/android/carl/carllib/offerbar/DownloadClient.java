/*
 * Speaks a binary request/response protocol over one TCP socket to request a file, then hands back
 * the socket's input stream so the caller can read the file bytes. Ints and longs travel
 * big-endian, and strings go out as an int length followed by StringHandle-encoded bytes. Each
 * reply starts with a status int that checkResponse checks. connect must succeed before download;
 * until then every write returns false and every read returns -1 or null. close sends a final int
 * and drops the socket and both streams.
 */
package com.android.carl.carllib.offerbar;

import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.android.carl.carllib.view.DiaDD;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;

public class DownloadClient {
	/** Connection socket */
	protected Socket socket;

	protected InputStream inputStream;

	protected OutputStream outputStream;

	/**
	 * Milliseconds allowed for socket.connect; set once in the constructor.
	 */
	final int connectTimeout;

	/**
	 * Socket read timeout in milliseconds; a read that blocks longer throws, and the read helpers
	 * then return -1.
	 */
	final int readTimeout;

	/**
	 * Upper bound for lengths accepted by readPrefixedString: 1024 * 1024 = 1048576 bytes.
	 */
	long maxStringLength;

	public DownloadClient() {
		connectTimeout = 4500;
		readTimeout = 6000;
		maxStringLength = 1024 * 1024;
	}

	/**
	 * Reads the server's reply to a file request. Any non-zero status is passed to task.onError
	 * and yields null. On 0, one long is consumed and the same inputStream is returned, positioned
	 * at the bytes that follow it.
	 */
	private InputStream prepareStream(DownloadTask task) {
		int status = checkResponse();
		if (status != 0) {
			TagLogger.logError(this, "dn file state erro, failed" + status);
			task.onError(status);
			return null;
		} else {
			long len = readLong();
			if (task.fileLength != 0 && len != len) {
				TagLogger.logError(this, "erro:download data not match");
			}

			return inputStream;
		}
	}

	/**
	 * Returns null for a null task, a zero fileLength, a null fileName, or a negative key from the
	 * server. Without a connection readInt gives -1, so the key check also returns null. Two
	 * exchanges run in order: the first obtains the key, and the second echoes it with the
	 * position, length and block fields.
	 */
	public InputStream download(DownloadTask task) {
		if (task == null) {
			return null;
		}

		if (task.fileLength == 0 || task.fileName == null) {
			TagLogger.logError(this, "dn task file len is 0, abort loading ");
			return null;
		}

		// ask for key
		writeInt(11);
		writeString(task.fileName);
		writeByte(1);
		writeInt(5);
		writeByte(0);
		int key = readInt();
		if (key < 0) {
			TagLogger.logError(this, "erro: create loading key failed on server");
			return null;
		}

		// make a request for file
		writeInt(5);
		writeString(task.fileName);
		writeByte(1);
		writeLong(task.position);
		writeByte(2);
		writeLong(task.fileLength);
		writeByte(3);
		writeInt(key);
		writeByte(4);
		// writeByte sends only the low 8 bits, so a blockIndex of 300 goes out as 44; the same
		// holds for blockCount below.
		writeByte(task.blockIndex);
		writeByte(11);
		writeByte(6);
		// A blockCount of 0 is sent as 1.
		writeByte(task.blockCount != 0 ? task.blockCount : 1);
		writeByte(0);

		return prepareStream(task);
	}

	/**
	 * Does nothing when never connected. The int 8 is written before the socket closes; afterwards
	 * all writes return false and isConnected is false.
	 */
	public void close() {
		if (socket == null) {
			return;
		}
		try {
			writeInt(8);
			socket.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
		outputStream = null;
		inputStream = null;
		socket = null;
	}

	/**
	 * Big-endian: 258L becomes 00 00 00 00 00 00 01 02. Returns false when not connected or when
	 * the write throws.
	 */
	public boolean writeLong(long longVal) {
		if (outputStream == null) {
			return false;
		}

		byte[] buf = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		buf[0] = (byte) ((longVal >> 56) & 0xff);
		buf[1] = (byte) ((longVal >> 48) & 0xff);
		buf[2] = (byte) ((longVal >> 40) & 0xff);
		buf[3] = (byte) ((longVal >> 32) & 0xff);
		buf[4] = (byte) ((longVal >> 24) & 0xff);
		buf[5] = (byte) ((longVal >> 16) & 0xff);
		buf[6] = (byte) ((longVal >> 8) & 0xff);
		buf[7] = (byte) ((longVal) & 0xff);
		boolean can_work = true;
		try {
			outputStream.write(buf);
		}catch (IOException e) {
			can_work = false;
			e.printStackTrace();
		}
		return can_work;
	}

	/**
	 * Example: a string that encodes to 3 bytes is sent as 00 00 00 03 followed by those 3 bytes.
	 */
	public boolean writeString(String str) {
		if (outputStream == null) {
			return false;
		}
		boolean can_work = true;
		byte[] buf = StringHandle.encode(str);
		try {
			writeInt(buf.length);
			outputStream.write(buf);
		}catch (IOException e) {
			can_work = false;
			e.printStackTrace();
		}
		return can_work;
	}

	/**
	 * Returns false if the host cannot be resolved, the connect exceeds connectTimeout, or the
	 * streams cannot be obtained. The read timeout set here applies to every later read.
	 */
	public boolean connect(String ip, int port) {
		TagLogger.logError(this, "connect is called " + ip + "  " + port);
		boolean is_connect = true;
		try {
			socket = new Socket();
			InetAddress addr = InetAddress.getByName(ip);
			InetSocketAddress address = new InetSocketAddress(addr, port);
			socket.connect(address, connectTimeout);
			socket.setSoTimeout(readTimeout);
		}catch (UnknownHostException e1) {
			e1.printStackTrace();
			return false;
		}catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}

		try {
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			TagLogger.logDebug(this, "connected " + (outputStream != null));
		}catch (IOException e) {
			e.printStackTrace();
			is_connect = false;
		}
		return is_connect;
	}

	/**
	 * Checks the streams rather than the socket, so it turns false after close.
	 */
	public boolean isConnected() {
		return inputStream != null && outputStream != null;
	}

	/**
	 * OutputStream.write(int) keeps only the low 8 bits of code.
	 */
	public boolean writeByte(int code) {
		boolean can_work = false;
		if (outputStream != null) {
			try {
				outputStream.write(code);
				can_work = true;
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		return can_work;
	}

	/**
	 * Written only while both streams exist; otherwise nothing is sent.
	 */
	public void sendEndMark() {
		if (isConnected()) {
			writeInt(10);
		}
	}

	public boolean writeInt(int code) {
		if (outputStream == null) {
			return false;
		}
		boolean can_work = true;
		byte[] buf = new byte[] { 0, 0, 0, 0 };
		buf[0] = (byte) ((code >> 24) & 0xff);
		buf[1] = (byte) ((code >> 16) & 0xff);
		buf[2] = (byte) ((code >> 8) & 0xff);
		buf[3] = (byte) (code & 0xff);
		try {
			outputStream.write(buf);
		}catch (IOException e) {
			can_work = false;
			e.printStackTrace();
		}

		return can_work;
	}

	// take a byte
	public int readByte() {
		// Java bytes are signed, so a received 0xFF returns -1, the same value used for end of
		// stream, an exception or a missing connection.
		int can_work = -1;
		if (inputStream != null) {
			try {
				byte[] buf = new byte[1];
				int n = inputStream.read(buf, 0, 1);
				if (n < 1) {
					TagLogger.logError(this, "read int failed ");
					can_work = -1;
				}else {
					can_work = buf[0];
				}
			}catch (IOException e) {
				can_work = -1;
				e.printStackTrace();
			}
		}
		return can_work;
	}

	/**
	 * Loops until len bytes have arrived, the stream ends or a read throws. Returns null when len
	 * is not positive or no byte was read; otherwise the buffer is decoded with
	 * CLCenterClient.decodeString.
	 */
	public String readString(int len) {
		String result = null;
		if (len > 0) {
			byte[] buf = new byte[len];
			int n = 1;
			int offset = 0;
			while (n > 0 && len > 0) {
				try {
					n = inputStream.read(buf, offset, len);
					// end of stream leaves the counters untouched
					if (n > 0) {
						len -= n;
						offset += n;
					}
				}catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
			if (offset == 0) {
				result = null;
			}else {
				result = CLCenterClient.decodeString(buf);
			}
		}
		return result;
	}

	public int readInt() {
		int can_work = -1;
		if (inputStream != null) {
			try {
				byte[] buf = new byte[4];
				int n = 0;
				int r;
				// Loops because one read may return fewer bytes than asked for.
				while (n < 4 && (r = inputStream.read(buf, n, 4 - n)) > 0) {
					n += r;
				}
				// Fewer than 4 bytes before end of stream counts as failure.
				if (n < 4) {
					TagLogger.logError(this, "read int failed ");
					can_work = -1;
				}else {
					// ByteBuffer defaults to big-endian, so bytes 00 00 01 02 give 258.
					ByteBuffer converter = ByteBuffer.allocate(4);
					IntBuffer intC = converter.asIntBuffer();
					converter.put(buf);
					can_work = intC.get(0);

				}
			}catch (IOException e) {
				can_work = -1;
				e.printStackTrace();
			}
		}
		return can_work;
	}

	public long readLong() {
		long can_work = -1;
		if (inputStream != null) {
			try {
				byte[] buf = new byte[8];
				int n = 0;
				int r;
				while (n < 8 && (r = inputStream.read(buf, n, 8 - n)) > 0) {
					n += r;
				}
				// Fewer than 8 bytes before end of stream counts as failure, as in readInt.
				if (n < 8) {
					TagLogger.logError(this, "read int failed ");
					can_work = -1;
				}else {
					ByteBuffer converter = ByteBuffer.allocate(8);
					LongBuffer longC = converter.asLongBuffer();
					converter.put(buf);
					can_work = (long) longC.get(0);

					TagLogger.logError(this, "len is");
				}
			}catch (IOException e) {
				can_work = -1;
				e.printStackTrace();
			}
		}
		return can_work;
	}

	/**
	 * read a int as length, then string follows, if reached eof,return null.
	 */
	public String readPrefixedString() {
		// readInt's failure value -1 passes the size check and reaches readString, which returns
		// null for any length below 1. A length above maxStringLength closes the input stream and
		// returns null without consuming the string body.
		int len = readInt();
		String result;
		if (len > maxStringLength) {
			TagLogger.logError(this, "string is too large");
			if (inputStream != null) {
				try {
					inputStream.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
			result = null;
		}else {
			result = readString(len);
		}

		return result;
	}

	/**
	 * Status 0 must be followed by the bytes 13 and 10, or -1 is returned. A positive status is
	 * followed by a length-prefixed message, which is logged and shown as a toast, and the code
	 * itself is returned. A negative status, including a read failure, is returned without reading
	 * more.
	 */
	protected int checkResponse() {
		int errorCode = readInt();
		if (errorCode == 0) {
			if (readByte() != 13 || readByte() != 10) {
				errorCode = -1;
			}
		}else {
			if (errorCode > 0) {
				String error = readPrefixedString();
				TagLogger.logError(this, "er code: " + errorCode);
				TagLogger.logError(this, "net read er: " + error);
				if (error != null) {
					DiaDD.showToast(CLApplication.getAppContext(), error);
				}
			}
		}

		return errorCode;
	}
}
