/*
 * Displays one picture. A data URI in the intent is resolved to a path and shown at once. Without
 * one, a worker thread downloads the file named by the "RM_FL" extra and a loading dialog appears
 * after 100 ms. JPEG files use the layout's PictureViewer, while other files replace the whole
 * content with a CLImageView.
 */
package com.android.carl.Media;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.ui.CLImageView;
import com.android.carl.Media.ui.PictureViewer;
import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.util.CLUriParse;
import com.android.carl.carllib.util.MainThreadCallback;
import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.FadeAnimation;
import com.android.carl.remote.RemoteFileClient;

public class PictureViewerAC extends BaseAC {
	CLImageView imageView;
	FadeAnimation loadingDialog2;

	private void showPicture(String s) {
		// The extension test ignores case. "A.JPG" uses PictureViewer, while "a.png" swaps in a
		// CLImageView, after which the picture_viewer lookup in onBackPressed returns null.
		String lower = s.toLowerCase();
		if (lower.endsWith("jpg") || lower.endsWith("jpeg")) {
			PictureViewer v = (PictureViewer) findViewById(R.id.picture_viewer);
			v.setLoadConfig(false);
			v.setPicture(s);
		}
		else {
			imageView = new CLImageView(this);
			setContentView(imageView);
			imageView.setPicture(s);
		}
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		PackageAuthorizer.init(this);

		setContentView(R.layout.picture_viewer);

		Uri u = getIntent().getData();
		if (u != null) {
			CLUriParse p = new CLUriParse();
			String s = p.getPath(this, u);
			showPicture(s);
		}
		else {
			// No URI means a remote file: the download runs on its own thread while the
			// main-thread handler schedules the dialog.
			Thread t = new Thread(new RmPictureLoadTask(this));
			t.start();
			Handler handler = new Handler();
			handler.postDelayed(new LoadingDialogTask(this), 100);
		}
	}

	/**
	 * Runs on the worker thread. A null name from downloadFile means failure and shows a 1200 ms
	 * toast. Both outcomes reach the UI through runOnUiThread, and the client is closed afterwards
	 * either way.
	 */
	void loadRmPicture() {
		String downloadPath = getIntent().getStringExtra("RM_FL");
		RemoteFileClient rmClient = new RemoteFileClient(this);
		rmClient.connect(FileIconCache.getInstance().downloadPath, FileIconCache.getInstance().state);
		final String name = rmClient.downloadFile(this, downloadPath);
		if (name != null) {
			runOnUiThread(new Runnable() {

				public void run() {
					showPicture(name);
				}
			});
		}
		else {
			runOnUiThread(new Runnable() {

				public void run() {
					DiaDD.showToastRes(PictureViewerAC.this, R.string.txt_open_rm_pic_faile, 1200);
				}
			});

		}
		rmClient.close();
	}

	static class LoadingDialogTask extends MainThreadCallback<PictureViewerAC> implements Runnable {

		public LoadingDialogTask(PictureViewerAC target) {
			super(target);
		}

		@Override
		public void onResult(PictureViewerAC t, Object... args) {
			t.showLoadingDialog();
		}

		public void run() {
			// dispatch leads to onResult, which shows the loading dialog on the held activity.
			dispatch();
		}

	}

	static class RmPictureLoadTask extends MainThreadCallback<PictureViewerAC> implements Runnable {

		public RmPictureLoadTask(PictureViewerAC ac) {
			super(ac);
			setRunOnce();
		}

		@Override
		public void onResult(PictureViewerAC t, Object... args) {
			t.hideLoadingDialog();
		}

		public void run() {
			PictureViewerAC t = getTarget();
			// Loading and dispatch only happen while the target activity is still available. After
			// the download, dispatch leads to hideLoadingDialog.
			if (t != null) {
				t.loadRmPicture();
				dispatch();
			}
		}

	}

	public void showLoadingDialog() {
		this.loadingDialog2 = DiaDD.createProgressDialog(this);
	}

	void hideLoadingDialog() {
		// A failing dismiss is ignored, and the field is cleared in every case.
		try {
			if (this.loadingDialog2 != null) {
				this.loadingDialog2.dismiss();
			}
		}
		catch (Exception e) {
		}
		this.loadingDialog2 = null;
	}

	public void onBackPressed() {
		// Both viewers release their picture before the activity goes back. Either one may be
		// absent.
		PictureViewer v = (PictureViewer) findViewById(R.id.picture_viewer);
		if (v != null) v.release();
		if (imageView != null) imageView.resetPicture();
		super.onBackPressed();
	}

	public void onClick(View v) {

	}
}
