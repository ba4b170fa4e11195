/*
 * Base activity that counts how often each activity class is resumed and wraps posting work to the
 * main thread, toasts and alerts around a Handler. The resume counts sit in a static map shared by
 * all instances. onCreate runs a fixed sequence: logging and authorization setup, an optional
 * no-title request, screen metrics, and a Handler that forwards messages to handleMessage2. It
 * then calls the hooks onPreCreate, onPreInit and setupViews, runs onDelayedInit 400 ms later and
 * hands onBackgroundReady to the TaskScheduler. A loading counter, tied to window attachment, lets
 * nested loading requests share one progress dialog.
 */
package com.android.carl.carllib.ac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.android.carl.carllib.R;
import com.android.carl.carllib.loader.DiskCache;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.util.MessageHub;
import com.android.carl.carllib.util.NetUtils;
import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.android.carl.carllib.util.serverlog.CrashHandler;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.FadeAnimation;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseAC extends FragmentActivity implements
		View.OnClickListener {
	protected float density;
	protected int screenWidth, screenHeight;
	protected Handler handler = new Handler();
	boolean resumed;
	/**
	 * Keyed by the activity's class name and shared by every instance; both onResume and
	 * onNewIntent add to it.
	 */
	static HashMap<String, Integer> resumeCounts = new HashMap<>();
	HashMap<String, Object> extras = new HashMap<String, Object>();
	MessageHub activityHelper;
	boolean largeScreen;
	/**
	 * Number of outstanding loading requests; the progress dialog is dismissed when it drops back
	 * to exactly zero.
	 */
	int loadingCount;
	FadeAnimation loadingDialog;
	/**
	 * True between onAttachedToWindow and onDetachedFromWindow; incrementLoading checks it before
	 * creating the dialog.
	 */
	boolean attached;

	/** Serializes the per-activity resume counters as a JSON object, or null when empty. */
	public static String getResumeCountsJson() {
		if (resumeCounts.size() == 0)
			return null;
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, Integer>> i = resumeCounts.entrySet().iterator();
		sb.append("{");
		if (i != null) {
			while (i.hasNext()) {
				Map.Entry<String, Integer> entry = i.next();
				sb.append("\"").append(entry.getKey()).append("\":")
						.append(entry.getValue()).append(",");
			}
		}
		// The size check above guarantees at least one entry, so this always drops the trailing
		// comma; e.g. one entry with count 3 gives {"X":3, and then {"X":3}.
		if (sb.length() > 1)
			sb.setLength(sb.length() - 1);
		sb.append("}");
		return sb.toString();
	}

	public static void clearResumeCounts() {
		resumeCounts.clear();
	}

	protected void onBackgroundReady() {

	}

	/**
	 * Because handler is created on the main thread, the toast shows on the main thread even when
	 * this is called from a worker.
	 */
	protected void postShowDialog(final int res) {
		handler.post(new Runnable() {
			public void run() {
				showMessage(res);
			}
		});
	}

	protected abstract void setupViews(Bundle savedInstanceState);

	public void showFadeOut(View v) {
		FadeAnimation d = new FadeAnimation(v) {
			@Override
			public void onShownChanged(boolean isShown) {
			}

			@Override
			public void onAnimationStateChanged(boolean animating) {
			}
		};
		d.setAnimDuration(400);
		d.showSnapshot();
	}

	public void runInBackground(Runnable r) {
		TaskScheduler.getInstance().execute(new Task.RunnableTask(r));
	}

	protected void runDelayed(Runnable r, int delay) {
		handler.postDelayed(r, delay);
	}

	protected void postAlert(final String text) {
		handler.post(new Runnable() {
			public void run() {
				DiaDD.showToastText(BaseAC.this, text);
			}
		});
	}

	public void putExtra(String key, Object val) {
		extras.put(key, val);
	}

	protected boolean handleMessage2(Message msg) {
		return false;
	}

	public void showAlert(int msgId) {
		showAlert(getString(msgId));
	}

	public void postToUi(Runnable r) {
		handler.post(r);
	}

	public void showAlert(String message) {
		DiaDD.showResDialogWithText(this, null, R.string.txt_alert, R.string.txt_ok, null, -1, null, message);
	}

	public void showMessage(int resId) {
		// Shows the toast directly on the main thread; from any other thread it re-posts through
		// the handler via postShowDialog.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			DiaDD.showToastResource(this, resId);
		} else
			postShowDialog(resId);
	}

	public void showMessage(String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			DiaDD.showToastText(this, msg);
		} else
			postAlert(msg);
	}

	protected int dpToPx(int dp) {
		return (int) (density * dp);
	}

	public Object removeExtra(String key) {
		return extras.remove(key);
	}

	protected boolean shouldRequestFeature() {
		return true;
	}

	/**
	 * Reading consumes the value: after putExtra("n", 5) the first call returns 5, and a second
	 * call returns -1. Missing or non-Integer values also give -1.
	 */
	public int getExtraInt(String key) {
		Object v = extras.remove(key);
		return v instanceof Integer ? (Integer) v : -1;
	}

	public InputStream openRawStream(int id) {
		return getResources().openRawResource(id);
	}

	public String readRawText(int id) {
		return NetUtils.readStream(openRawStream(id));
	}

	protected void onDelayedInit() {

	}

	protected void onPreCreate() {
	}

	@Override
	public boolean isDestroyed() {
		return super.isDestroyed();
	}

	public void decrementLoading() {
		// The decrement runs on the UI thread. Two increments followed by two decrements go 2, 1,
		// 0, and the dialog is dismissed only on the second decrement.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingCount--;
				if (loadingDialog != null && loadingCount == 0) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
	}

	public void incrementLoading() {
		// While no dialog exists the count is reset to 1 rather than incremented. Before
		// attachment, repeated calls therefore leave it at 1.
		if (loadingDialog != null) {
			loadingCount++;
		} else {
			// the progress dialog can only be created while attached to a window
			if (attached)
				loadingDialog = DiaDD.createProgressDialog(this);
			loadingCount = 1;
		}
	}

	public Activity getActivity() {
		return this;
	}

	protected Handler getHandler() {
		return handler;
	}

	protected void onPreInit() {

	}

	protected boolean isActivityResumed() {
		return resumed;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		// Loading requested before attachment left a count but no dialog; this call creates the
		// dialog now and sets the count back to 1.
		if (loadingCount > 0 && loadingDialog == null) {
			incrementLoading();
		}
	}

	@Override
	public void onBackPressed() {
		// An open DiaDD dialog takes the back press, so the activity stays open until that dialog
		// is gone.
		DiaDD dialog = DiaDD.getInstance();
		if (dialog != null) {
			dialog.dismiss();
		} else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CLApplication.logCreate(this.getClass().getName());
		PackageAuthorizer.init(this);
		CrashHandler.getInstance();
		onPreCreate();
		// requestFeature must come before content is added, which is why it runs ahead of
		// setupViews.
		if (shouldRequestFeature())
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Subclasses override handleMessage2 to receive messages sent to getHandler(); its boolean
		// result is ignored here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handleMessage2(msg);
			}
		};
		largeScreen = getResources().getBoolean(R.bool.is_large_wd);
		onPreInit();
		setupViews(savedInstanceState);
		// Created after setupViews, so activityHelper is still null while setupViews runs.
		activityHelper = new MessageHub(this);
		MessageHub.setInstance(activityHelper);
		handler.postDelayed(
				new Runnable() {
					public void run() {
						onDelayedInit();
					}
				}, 400);
		TaskScheduler.getInstance().post(new Runnable() {
			public void run() {
				onBackgroundReady();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DiskCache.flushAll();
		extras.clear();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
		// The dialog is dropped without animation and the count reset, so a later attach does not
		// recreate it.
		if (loadingDialog != null) {
			loadingDialog.dismissImmediately();
			loadingDialog = null;
			loadingCount = 0;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Android calls onResume after onNewIntent, so an activity brought back by a new intent
		// gains two counts.
		String key = getClass().getName();
		Integer val = resumeCounts.get(key);
		if (val != null)
			resumeCounts.put(key, (Integer) (val.intValue() + 1));
		else
			resumeCounts.put(key, 1);
	}

	@Override
	public void onResume() {
		String key = getClass().getName();
		Integer val = resumeCounts.get(key);
		if (val != null)
			resumeCounts.put(key, (Integer) (val.intValue() + 1));
		else
			resumeCounts.put(key, 1);
		CLApplication.setCurrentScreen(key);
		resumed = true;
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared in onStop rather than onPause, so isActivityResumed stays true while the
		// activity is paused but still visible.
		resumed = false;
	}
}
