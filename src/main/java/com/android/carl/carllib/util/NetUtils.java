/*
 * Network helpers: static methods for the local IPv4 address, connectivity, Wi-Fi SSID and stream
 * or file copying, plus instance methods that download a URL to a file, fetch it as text, and
 * serve fetched text from a disk cache. The instance methods go through the inner HttpClient,
 * which keeps its connection in the outer connection field, so each NetUtils instance holds just
 * its latest connection. fetchCachedContent builds on fetchText and keeps a fetch time and a cache
 * file path in preferences keyed by the URL.
 */
package com.android.carl.carllib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class NetUtils {

	/**
	 * Non-static so it can read and write the outer connection field. open must run before
	 * getResponseCode or getStream, which otherwise return -1 and null.
	 */
	class HttpClient {

		public int getResponseCode() throws IOException {
			return connection == null ? -1 : connection.getResponseCode();
		}

		public void open(String urlString, String method) throws IOException {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(!"GET".equals(method));
			connection.setDoInput(true);
			connection.setRequestMethod(method);
			connection.setUseCaches(false);
			connection.setConnectTimeout(6000);
		}

		public InputStream getStream() throws IOException {
			return connection == null ? null : connection.getInputStream();
		}

	}

	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in enumeration order, or null when there
			// is none or listing the interfaces fails.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads in to its end and decodes it with the platform default charset; the stream is not
	 * closed here. Null input gives null, and a read error returns whatever was read before it.
	 */
	public static String readStream(InputStream in) {

		String responseContent = null;

		if (in != null) {
			byte[] buffer = new byte[4096];
			int bytesRead;

			ByteArrayOutputStream content = new ByteArrayOutputStream();
			try {
				while ((bytesRead = in.read(buffer)) != -1) {
					content.write(buffer, 0, bytesRead);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			responseContent = content.toString();
		}

		return responseContent;

	}


	/**
	 * Does nothing when the file is null or missing or out is null. Only the file stream is
	 * closed; out stays open for the caller.
	 */
	public static void copyFileToStream(File file, OutputStream out) throws IOException {
		if (file != null && file.exists() && out != null) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				int bufLen;
				byte[] data = new byte[4096];
				while ((bufLen = fis.read(data)) > 0) {
					out.write(data, 0, bufLen);
				}
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fis != null)
					fis.close();
			}
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// True when the active network is connected, or when the telephony network type is UMTS
		// whatever the active network is.
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED)
				|| mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS;
	}

	public static String getWifiSsid(Context ctx) {

		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		return wifiInfo != null ? wifiInfo.getSSID().replaceAll("\"", "") : "";

	}

	HttpURLConnection connection;





	public static interface DownloadListener {
		public void onFailed(int errorCode, Object... args);
	}

	/**
	 * Failure codes passed to the listener are -1 for a null path or a failed create on an
	 * existing path, -2 for a failed mkdirs or create under a new parent, and otherwise the HTTP
	 * status. An IOException during the transfer returns false without calling the listener.
	 * Exceptions from closing the streams propagate.
	 */
	public boolean downloadFile(String url, String filePath,
			DownloadListener downloadListener, boolean appendDateIfConflicted)
			throws IOException {

		if (filePath == null) {
			if (downloadListener != null) {
				downloadListener.onFailed(-1);
			}
			return false;
		}

		File out = new File(filePath);

		// An existing regular file without appendDateIfConflicted stays the target and is
		// overwritten by the FileOutputStream.
		if (out.exists()) {
			if (out.isDirectory()) {
				filePath = TempFiles.createTempFile(filePath, null)
						.getAbsolutePath();
				out = new File(filePath);
				if (!out.createNewFile()) {
					if (downloadListener != null)
						downloadListener.onFailed(-1, "create file fail");
					return false;
				}
			} else if (appendDateIfConflicted) {
				UniquePathHelper uphp = new UniquePathHelper();
				filePath = uphp.getUniquePath(filePath);
				out = new File(filePath);
				if (!out.createNewFile()) {
					if (downloadListener != null)
						downloadListener.onFailed(-1, "create file fail");
					return false;
				}
			}
		} else {
			File parent = out.getParentFile();

			// When the parent already exists the file is not created here; opening the
			// FileOutputStream creates it.
			if (!parent.exists()) {
				if (!parent.mkdirs()) {
					if (downloadListener != null)
						downloadListener.onFailed(-2, "create new file fail");
					return false;
				}
				if (!out.createNewFile()) {
					if (downloadListener != null)
						downloadListener.onFailed(-2, "create new file fail");
					return false;
				}
			}
		}

		FileOutputStream fos = null;

		InputStream in = null;
		HttpClient client = new HttpClient();
		try {
			client.open(url, "GET");
			int code = client.getResponseCode();
			// Only 2xx passes: 204/100 is 2, but 304/100 is 3 and 404/100 is 4.
			if (code / 100 != 2) {
				if (downloadListener != null)
					downloadListener.onFailed(code);
				return false;
			}
			fos = new FileOutputStream(out);
			in = client.getStream();


			int bufLen;
			byte[] data = new byte[4096];
			while ((bufLen = in.read(data)) != -1) {
				fos.write(data, 0, bufLen);
			}
			fos.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				in.close();
			if (fos != null)
				fos.close();
		}

		return false;
	}

	/**
	 * Returns the whole body as text, or null on any IOException. data is set only after the full
	 * read, so a failure midway still yields null.
	 */
	public String fetchText(String url) {
		String data = null;
		InputStream in = null;
		HttpClient client = new HttpClient();
		try {
			client.open(url, "GET");
			in = client.getStream();
			byte[] buffer = new byte[4096];
			int bytesRead;

			ByteArrayOutputStream content = new ByteArrayOutputStream();
			while ((bytesRead = in.read(buffer)) != -1) {
				content.write(buffer, 0, bytesRead);
			}
			data = content.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	public String fetchCachedContent(Context context, String url) {

		// The fetch time is stored under the URL itself and the cache file path under the URL plus
		// "file". Because of Math.abs, a stored time up to 480,000 ms in the future also counts as
		// fresh.
		long lastUpdatedTs = PrefsHelper.getLong2(context, url);
		// the cached copy is reused for up to 8 minutes after the last fetch
		boolean cacheUsable = Math.abs((System.currentTimeMillis() - lastUpdatedTs)) <= 8 * 60 * 1000;
		if (cacheUsable) {
			String content = null;
			String fileKey = url + "file";
			FileUtil futil = new FileUtil();
			String cacheFile = PrefsHelper.getString2(context, fileKey);
			if (cacheFile != null && (new File(cacheFile)).exists()) {
				content = futil.readFileText(cacheFile);
				if (content != null)
					return content;

			}
		}

		final String content = fetchText(url);
		if (!StringHandle.isEmpty(content)) {
			// The timestamp is updated before the file write below. That write runs later as a
			// scheduled task, so this call returns the fetched text without waiting for it.
			PrefsHelper.putLong2(context, url, System.currentTimeMillis());
			String fileKey = url + "file";
			String fn = PrefsHelper.getString2(context, fileKey);
			FileUtil futil = new FileUtil();
			// A new cache file is created and its path recorded only when no recorded path exists
			// on disk.
			if (fn == null || !(new File(fn)).exists()) {
				fn = FileUtil.createTimestampFile(context, "clutil" + url.hashCode() + FileUtil.randomLetters(4), null);
				PrefsHelper.putString2(context, fileKey, fn);
			}
			final String filepath = fn;
			TaskScheduler.getInstance().execute(new Task() {
				@Override
				public void onRun() {
					FileUtil futil = new FileUtil();
					futil.writeText(filepath, content);
				}

				@Override
				public boolean isFront() {
					return false;
				}
			});
		} else {
			// An empty or failed fetch falls back to the cached file whatever its age. With no
			// file, the empty or null result is returned.
			String fileKey = url + "file";
			String fn = null;
			FileUtil futil = new FileUtil();
			fn = PrefsHelper.getString2(context, fileKey);
			if (fn != null && (new File(fn)).exists()) {
				return futil.readFileText(fn);
			}
		}
		return content;
	}




}
