/*
 * An activity that hosts a WebView for the URL passed in the "URL" extra. Usually the WebView
 * loads that URL directly. For URLs containing one specific host string, a background thread
 * fetches the page with HttpURLConnection and fixed headers. readStream then decodes it as UTF-8
 * and posts loadDataWithBaseURL back to the WebView, using the final URL as the base. Link clicks
 * are intercepted: .apk links start an APK download, image links are downloaded on the
 * TaskScheduler, and all other links load in place. Back moves through WebView history before
 * leaving the activity.
 */
package com.android.carl.carllib.offerbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.carl.carllib.R;
import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class WebAC extends BaseAC {

	WebView	webView;

	String	pageUrl;

	/**
	 * Reads the whole stream into one string and returns true once that succeeds. It returns false
	 * when the stream is null or an IOException occurs. The stream is not closed here; fetchPage
	 * closes it.
	 */
	private boolean readStream(InputStream inStream, final String codeInf) throws UnsupportedEncodingException {
		boolean res = false;
		if (inStream != null) {

			InputStreamReader isr = new InputStreamReader(inStream, codeInf);

			char[] buf = new char[1024];
			int len = 0;
			StringBuilder scb = new StringBuilder();

			try {

				while ((len = isr.read(buf)) != -1) {

					scb.append(new String(buf, 0, len));
				}

				final String html = scb.toString();
                scb.setLength(0);
				res = true;
				if (webView != null) {
					// The fetch runs on a background thread, so loading is posted to the WebView's
					// UI thread. pageUrl is read when the post runs, by which time fetchPage has
					// already set it.
					webView.post(new Runnable() {

						@Override
						public void run() {
							webView.loadDataWithBaseURL(pageUrl, html, "text/html", codeInf, null);
						}
					});
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	abstract class UrlLoadTask extends Task {

		String	url;

		public UrlLoadTask(String url) {
			this.url = url;
		}

		@Override
		public boolean isFront() {
			return false;
		}
	}

	private void initWebView() {

		webView = (WebView) findViewById(R.id.help_web_view);

		WebSettings settings = webView.getSettings();
		settings.setSavePassword(true);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);

		settings.setSupportZoom(true);

		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// The help alert is hidden as soon as any page finishes, including in-page
				// navigations.
				findViewById(R.id.help_alert).setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {

				if (url != null) {
					if (url.endsWith(".apk")) {

						// The saved file name is the decoded last path segment of the link.
						ApkDownloadHelper.downloadApkAsync(WebAC.this, url, fileNameFromUrl(url));

					} else if (isImageUrl(url)) {

                        showMessage(R.string.txt_downloading);
                        
						UrlLoadTask task = new UrlLoadTask(url) {

							@Override
							public void onRun() {
								String ext = FileUtil.getFileExtension(url);

								// The download runs on the TaskScheduler, away from this callback,
								// and is saved under 15 random letters with the URL's extension.
								ApkDownloadHelper.downloadFile(WebAC.this.getActivity(), url, FileUtil.randomLetters(15), ext);
							}

							@Override
							public boolean isFront() {
								return false;
							}
						};
						TaskScheduler.getInstance().execute(task);
					} else {
						view.loadUrl(url);
					}
				}

				// Returning true means the WebView never loads the link by itself. That is why the
				// last branch calls loadUrl explicitly.
				return true;
			}
		});
	}

	private boolean isImageUrl(String url) {

		String mUrl = url.toLowerCase();

		// The check is case-insensitive, so "a/B.JPG" matches. The png test has no dot, so any URL
		// ending in png matches.
		return mUrl.endsWith("png") || (mUrl.endsWith(".jpg") || (mUrl.endsWith(".jpeg")));
	}

	private void fetchPage(String url) {
		if (url != null) {
			try {
				URL httpUrl = new URL(url);
				try {
					HttpURLConnection urlConn = (HttpURLConnection) httpUrl.openConnection();
					urlConn.setDoOutput(false);
					urlConn.setDoInput(true);
					urlConn.setUseCaches(false);

					// 设置通用的请求属性
					urlConn.setRequestMethod("GET");
					urlConn.setRequestProperty("Host", httpUrl.getHost());
					urlConn.setRequestProperty("Connection", "keep-alive");

					urlConn.setRequestProperty("Accept",
					                "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");

					urlConn.setRequestProperty("User-Agent",
					                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_3) AppleWebKit/537.22 (KHTML, like Gecko) Maxthon/4.0.4.3000 Chrome/25.0.1364.99 Safari/537.22");
					urlConn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
					urlConn.setRequestProperty("Accept-Charset", "zh-CN,zh;q=0.8");
					urlConn.setRequestProperty("Accept-Language", "GBK,utf-8;q=0.7,*;q=0.3");

					InputStream is = urlConn.getInputStream();
					// The URL is read after getInputStream, so it reflects any redirect followed
					// and becomes the base for the posted HTML.
					pageUrl = urlConn.getURL().toString();

					urlConn.getContentEncoding();
					String codeInf = "UTF-8";

					readStream(is, codeInf);

					if (is != null) {
						is.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	private String fileNameFromUrl(String url) {
		// For ".../My%20App.apk" this gives "My App.apk". With no slash at all, the current time
		// in milliseconds is used as the name.
		url = URLDecoder.decode(url);
		int pos = url.lastIndexOf("/");
		String fileName;
		if (pos != -1) {
			fileName = url.substring(pos + 1);
		} else {
			fileName = "" + System.currentTimeMillis();
		}

		return fileName;
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {

		setContentView(R.layout.web_ac);

		Intent intent = getIntent();

		final String url = intent.getStringExtra("URL");

		initWebView();

		if (url != null) {

			// URLs with this host are fetched by hand on a new thread, because Android does not
			// allow network I/O on the main thread. All other URLs load straight into the WebView.
			if (url.contains("mm.10086.cn")) {

				Thread thread = new Thread() {
					public void run() {
						fetchPage(url);
					}
				};
				thread.start();
			} else {
				webView.loadUrl(url);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes through WebView history first. The activity handles the key normally only when
		// there is no history or the WebView is missing.
		if ((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
