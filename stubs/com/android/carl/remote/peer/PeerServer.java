package com.android.carl.remote.peer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the remote peer: the transfer app on another device that RemoteFileClient talks
 * to. It serves one folder on loopback through the client's binary protocol: 3 lists a folder, 5 downloads a file or a range of it, 9 downloads a picture (sent as it is), 11
 * hands out a transfer key, 4 receives a part of an upload, 8 and 10 end. Ints and longs are big
 * endian, strings are an int byte count and UTF-8, and a request's parameters are tagged values
 * ended by tag 0. Start it with
 * {@code java -cp target/classes com.android.carl.remote.peer.PeerServer FOLDER PORT}.
 */
public class PeerServer implements Runnable {
	final File root;
	final ServerSocket socket;
	final java.util.concurrent.atomic.AtomicInteger nextKey = new java.util.concurrent.atomic.AtomicInteger(1);

	public PeerServer(File root, int port) throws IOException {
		this.root = root;
		this.socket = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(this, "peer-server");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		socket.close();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				// each connection on its own thread: the app keeps several open at once
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try (Socket c = client) {
							serve(new DataInputStream(c.getInputStream()),
									new DataOutputStream(c.getOutputStream()));
						} catch (IOException e) {
							// the client went away
						}
					}
				}, "peer-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed; the loop ends
			}
		}
	}

	static String readString(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	static void writeString(DataOutputStream out, String s) throws IOException {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	static void ok(DataOutputStream out) throws IOException {
		out.writeInt(0);
		out.write(13);
		out.write(10);
	}

	static void fail(DataOutputStream out, String message) throws IOException {
		out.writeInt(1);
		writeString(out, message);
	}

	/** A path from the client, kept inside the served folder. */
	File resolve(String path) throws IOException {
		File file = new File(root, path == null ? "" : path).getCanonicalFile();
		return file.getPath().startsWith(root.getCanonicalPath()) ? file : root;
	}

	void serve(DataInputStream in, DataOutputStream out) throws IOException {
		while (true) {
			int command;
			try {
				command = in.readInt();
			} catch (EOFException e) {
				return;
			}
			if (command == 8 || command == 10) {
				return;
			}
			// Parameters: tag -> value, by command and tag.
			String path = command == 3 ? null : readString(in);
			long offset = 0, length = -1, fileLength = -1;
			for (int tag = in.read(); tag > 0; tag = in.read()) {
				if (command == 3) {
					if (tag == 2) in.read();
					else if (tag == 1) path = readString(in);
					else readString(in);
				} else if (command == 9 || command == 11 && tag == 1) {
					in.readInt();
				} else if (tag == 1) {
					offset = in.readLong();
				} else if (tag == 2) {
					length = in.readLong();
				} else if (tag == 3) {
					in.readInt();
				} else if (tag == 7) {
					fileLength = in.readLong();
				} else if (tag == 11) {
					// a flag without a value (DownloadClient's block request)
				} else {
					in.read();
				}
			}
			switch (command) {
			case 3:
				list(out, path);
				break;
			case 5:
			case 9:
				send(out, resolve(path), offset, length);
				break;
			case 11:
				out.writeInt(nextKey.getAndIncrement());
				break;
			case 4:
				out.writeInt(0);
				out.flush();
				receive(in, resolve(path), offset, length, fileLength);
				ok(out);
				break;
			default:
				fail(out, "unknown command " + command);
			}
			out.flush();
		}
	}

	/** The binary list: the folder, then per file its name, length, entry count for folders, and 0 255 0. */
	void list(DataOutputStream out, String path) throws IOException {
		File[] files = resolve(path).listFiles();
		if (files == null) {
			fail(out, "not a folder");
			return;
		}
		ok(out);
		out.writeInt(0);
		writeString(out, path == null || path.isEmpty() ? "/" : path);
		out.writeInt(files.length);
		for (File file : files) {
			out.write(2);
			writeString(out, file.getName());
			out.write(3);
			out.writeLong(file.length());
			if (file.isDirectory()) {
				String[] entries = file.list();
				out.write(1);
				out.writeInt(entries == null ? 0 : entries.length);
			}
			out.write(0);
			out.write(255);
			out.write(0);
		}
	}

	void send(DataOutputStream out, File file, long offset, long length) throws IOException {
		if (!file.isFile()) {
			fail(out, "file not found");
			return;
		}
		try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
			long count = length < 0 ? data.length() - offset : Math.min(length, data.length() - offset);
			ok(out);
			out.writeLong(count);
			data.seek(offset);
			byte[] buffer = new byte[4096];
			while (count > 0) {
				int n = data.read(buffer, 0, (int) Math.min(buffer.length, count));
				out.write(buffer, 0, n);
				count -= n;
			}
		}
	}

	void receive(DataInputStream in, File file, long offset, long length, long fileLength)
			throws IOException {
		try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
			if (fileLength >= 0) {
				data.setLength(fileLength);
			}
			data.seek(offset);
			byte[] buffer = new byte[4096];
			while (length > 0) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
				if (n < 0) {
					throw new EOFException();
				}
				data.write(buffer, 0, n);
				length -= n;
			}
		}
	}

	public static void main(String[] args) throws IOException {
		PeerServer server = new PeerServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("serving " + args[0] + " on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
