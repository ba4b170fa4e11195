package com.android.carl.carllib.util.TextReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.carl.carllib.offerbar.DownloadClient;
import com.android.carl.carllib.offerbar.DownloadTask;
import com.android.carl.carllib.util.StringHandle;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a text file: extras file_path and file_len; with ip and port the file is on the remote
 * peer and is downloaded from it first.
 */
public class TextReaderAC extends Activity {

	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textView = new TextView(this);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		textView.setPadding(pad, pad, pad, pad);
		textView.setTextIsSelectable(true);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(textView);
		setContentView(scroll);

		final Intent intent = getIntent();
		final String path = intent.getStringExtra("file_path");
		setTitle(path);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = readText(path, intent.getLongExtra("file_len", 0),
						intent.getStringExtra("ip"), intent.getIntExtra("port", 0));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView.setText(text);
					}
				});
			}
		}).start();
	}

	private String readText(String path, long length, String ip, int port) {
		DownloadClient client = null;
		InputStream in = null;
		try {
			if (ip == null) {
				in = new FileInputStream(path);
				length = Long.MAX_VALUE;
			} else {
				client = new DownloadClient();
				if (!client.connect(ip, port)) {
					return null;
				}
				DownloadTask task = new DownloadTask();
				// a remote path comes as "cl://" + the peer's path
				task.fileName = StringHandle.parseUri(path, new int[2]);
				task.fileLength = length;
				task.blockCount = 1;
				in = client.download(task);
				if (in == null) {
					return null;
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while (out.size() < length && (n = in.read(buf, 0, (int) Math.min(buf.length, length - out.size()))) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (client != null) {
				client.close();
			} else if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
