/*
 * Shown while use is prohibited. It displays the reason passed in the intent, replaced by an
 * unofficial-version warning and an optional download button when the B flag is set. It loads the
 * stored carl file list on a background task and hides the uncode button when that list is empty.
 * Pressing the button binds every item to the button. Each OfferManager result and the delayed
 * init re-check the rules, and once nothing prohibits use the screen opens MainActivity and
 * finishes.
 */
package com.android.carl.Media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.carl.Media.bitmap.ImageLoader;
import com.android.carl.Media.bitmap.SortedMediaList;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.ApkDownloadHelper;
import com.android.carl.carllib.offerbar.OfferManager;
import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.carllib.util.PrefKeys;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.ResultCallback;
import com.android.carl.carllib.util.StringHandle;
import com.app.cache.KeyComparator;
import com.belronix.apps.player.SimpleUploadTask;

public class ProhibitAC extends BaseAC implements ResultCallback {
	TextView reasonView;
	Button uncodeButton;
	String reason;
	String downloadUrl;
	/**
	 * goToMain proceeds only while this is false.
	 */
	boolean skipCheck;
	/**
	 * Filled by the background task started in setupViews.
	 */
	SortedMediaList itemList;
	String prohibitedReason;
	
	private void hideUncodeButton() {
		// Posted to the UI thread because background tasks call this.
		postToUi(new Runnable() {
			public void run() {
				uncodeButton.setVisibility(View.GONE);
			}
		});
		
	}

	private void bindItems() {
		if (itemList.size() > 0) {
			// Each non-null item gets the button as its view and then getMargin(true). The
			// callback always returns 0.
			itemList.forEach(new KeyComparator<MediaItem>() {
				public int compare(Object key, MediaItem value) {
					if (value != null) {
						value.setView(uncodeButton);
						value.getMargin(true);
					}

					return 0;
				}
			});
		}

	}

	/**
	 * Same rules as LoadingAC.isProhibited, storing the reason in prohibitedReason.
	 */
	private boolean checkProhibited() {
		prohibitedReason = null;
		if (PrefsHelper.getBoolean2(this, PrefKeys.spsStpSvsBKey)) {
			return true;
		}
		int cl = PrefsHelper.getIntDefault(this, PrefKeys.spsStpSvsClKey);
		if (cl == 1) {
			prohibitedReason = PrefsHelper.getString2(this, PrefKeys.spsStpSvsClRsKey);
			return true;
		}
		else if (cl == 2) {
			return false;
		}
		else {
			if (PrefsHelper.getBoolean2(this, PrefKeys.spsStpSvsAKey)) {
				prohibitedReason = PrefsHelper.getString2(this, PrefKeys.spsStpSvsRsKey);
				return true;
			}
			else {
				return false;
			}
		}
	}

	private void goToMain() {
		// MainActivity opens with setIncludeCarl(false), and this screen finishes.
		if (checkProhibited() == false && !skipCheck) {
			Intent it = new Intent();
			it.setClass(this, MainActivity.class);
			it.putExtra("PSWD_LOGIN", System.currentTimeMillis());
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ImageLoader.getInstance().setIncludeCarl(false);
			startActivity(it);
			finish();
		}
	}

	@Override
	public int onResult(int[] params, String[] values, Object ex) {
		goToMain();
		return 0;
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.prohibit_ac);
		OfferManager om = OfferManager.getInstance((Context) this);
		om.setListener((ResultCallback) this);
		findViewById(R.id.ac_prohibit_uncode).setOnClickListener(this);
		reasonView = (TextView) findViewById(R.id.ac_prohibit_resone);
		uncodeButton = (Button)findViewById(R.id.ac_prohibit_uncode);
		reason = getIntent().getStringExtra("prohibit_reason");

		// The B flag overrides the intent's reason. The download button is shown only when a
		// non-empty URL is stored.
		if (PrefsHelper.getBoolean2(this, PrefKeys.spsStpSvsBKey)) {
			reason = getString(R.string.txt_unofficial_version_warning);
			this.downloadUrl = PrefsHelper.getString2(this, PrefKeys.spsStpSvsBUrlKey);
			if (!StringHandle.isEmpty(downloadUrl)) {
				View v = findViewById(R.id.ac_prohibit_download);
				v.setOnClickListener(this);
				v.setVisibility(View.VISIBLE);
			}
		}
		if (reason != null) {
			reasonView.setText(reason);
		}
		
		TaskScheduler.getInstance().post(new Task() {
			public boolean isFront() {
				return false;
			}

			public void onRun() {
				itemList = new SortedMediaList();
				FileTypeClassifier fc = new FileTypeClassifier(FileTypeClassifier.UNKNOWN);
				CarlRecordStore.loadCarlFiles(getActivity(), itemList, fc);
				// An empty list leaves nothing to bind, so the uncode button is hidden.
				if (itemList.size() == 0) {
					hideUncodeButton();
				}
			}
		});
	}

	@Override
	public void onDelayedInit() {
		super.onDelayedInit();
		goToMain();
	}

	public void onClick(View v) {
			if(v.getId() == R.id.ac_prohibit_uncode){
				// The message is shown at once. The binding, the success dialog and hiding the
				// button follow on a background task.
				showMessage(R.string.txt_start_uncoding);
				TaskScheduler.getInstance().post(
						new Task() {
							public void onRun() {
								bindItems();
								postShowDialog(R.string.txt_decro_succ);
								
								hideUncodeButton();
							}
							public boolean isFront() {
								return false;
							}
						});
			}
			else if (v.getId() == R.id.ac_prohibit_download) {
				ApkDownloadHelper.openUrl(this, downloadUrl);
			}
			
	}

	public void finish() {
		super.finish();
	}
}
