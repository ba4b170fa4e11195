/*
 * Runs the password screen at launch. When no password is stored it asks for a new one twice and
 * saves it once both entries match. Otherwise the keyboard checks the entry against the stored
 * password. A correct entry waits 600 ms and then opens either ProhibitAC or MainActivity,
 * depending on the stored prohibition preferences. The screen also shows the current coin count,
 * offers a password reset that wipes all records, shows a one-time help prompt, and loads file
 * icons on a background task. When the file-column setting differs from its recorded value, a
 * cleanup task runs once the window attaches.
 */
package com.android.carl.Media;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.carl.Media.bitmap.BitmapRecycler;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.bitmap.ImageLoader;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.loader.BasicTask;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.util.AboutBadge;
import com.android.carl.carllib.util.AdOfferBar;
import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.carllib.util.HelpWindow;
import com.android.carl.carllib.util.PrefKeys;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.KeyboardView;
import com.android.carl.carllib.view.SlideView;
import com.android.carl.coins.CoinsAC;
import com.android.carl.coins.CoinsManager;
import com.belronix.apps.PromotedCardsAC;
import com.lib.coins.api.CoinsCallback;

import java.io.File;

public class LoadingAC extends BaseAC implements View.OnClickListener, CoinsCallback {
	/**
	 * Step of new-password entry: 0 while the first entry is awaited, 1 while its confirmation is
	 * awaited. A mismatch puts it back to 0.
	 */
	int pswdStep;
	/**
	 * Set by isProhibited and passed to ProhibitAC as the "prohibit_reason" extra when it is not
	 * null.
	 */
	String prohibitReason = null;
	/**
	 * Held as a field so onPasswordChecked can remove a pending post of it before posting a new
	 * one.
	 */
	Runnable openMainRunnable = new Runnable() {
		public void run() {
			openNextScreen();
		}
	};
	Runnable showWrongPswdRunnable = new Runnable() {
		public void run() {
			DiaDD
					.showToast(LoadingAC.this, getString(R.string.txt_pswd_wrong));
		}
	};
	/**
	 * Set by checkFileColsSetting when the two column settings differ. onAttachedToWindow consumes
	 * it once.
	 */
	boolean reloadPending;
	/**
	 * Column value read at startup. saveStateAndCleanup writes it back as the recorded real value,
	 * so the next launch finds both keys equal.
	 */
	int savedFileCols;

	private void checkFileColsSetting() {

		// Integer.MIN_VALUE marks a real value that has never been recorded. On that first run
		// both keys are seeded with 0 and no reload is scheduled. Example: real 0 and setting 3
		// give savedFileCols 3 and reloadPending true.
		int realCols = CarlRecordStore.getIntPrefOr(this, R.string.sps_real_file_cols_setting, Integer.MIN_VALUE);
		if (realCols == Integer.MIN_VALUE) {
			CarlRecordStore.putIntRes(this, R.string.sps_real_file_cols_setting, 0);
			CarlRecordStore.putIntRes(this, R.string.sps_setting_file_cols, 0);
		} else {
			savedFileCols = CarlRecordStore.getIntPrefOr(this, R.string.sps_setting_file_cols, 0);
			if (savedFileCols != realCols) {
				reloadPending = true;
			}
		}
	}

	private void showPswdPrompt() {
		HelpWindow help = new HelpWindow(this);
		// The listener handles only step 0: it shows the enter-password toast for 3200 ms and
		// closes the window. Other steps do nothing here.
		help.setListener(new HelpWindow.HelpWindowListener() {

			public void onStep(HelpWindow hw, int step) {
				switch (step) {
				case 0:
					DiaDD.showToastDuration(LoadingAC.this,
							getString(R.string.txt_input_pswd), 3200);
					hw.dismiss();
					break;
				}

			}
		});
		help.advance();
	}

	/**
	 * 密码验证通过后进入主界面，若被禁止则进入禁止页面
	 */
	private void openNextScreen() {
		// isProhibited also resets and refills prohibitReason, so it must run before the reason is
		// read below.
		if (isProhibited()) {
			Intent it = new Intent();
			it.setClass(this, ProhibitAC.class);
			if (prohibitReason != null) {
				it.putExtra("prohibit_reason", prohibitReason);
			}
			startActivity(it);
		}
		else {

			// 启动另外一个界面页面，本页面销毁
			DiaDD di = DiaDD.getInstance();
			// Any dialog held by DiaDD is dismissed before leaving, because this activity finishes
			// right after starting MainActivity.
			if (di != null) {
				di.dismiss();
			}
			Intent it = new Intent();
			it.setClass(this, MainActivity.class);
			it.putExtra("PSWD_LOGIN", System.currentTimeMillis());
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SlideView sv = (SlideView) findViewById(R.id.load_switch_cc);
			// setupViews disables this switch. While it is disabled, or while position 1 is
			// selected, MainActivity gets the UNKNOWN type filter and ImageLoader gets
			// setIncludeCarl(true). Otherwise it gets setIncludeCarl(false).
			if (sv.getSelection() == 1 || !sv.isEnabled()) {
				it.putExtra("Type_Filter", FileTypeClassifier.UNKNOWN);
				ImageLoader.getInstance().setIncludeCarl(true);
			}
			else {
				ImageLoader.getInstance().setIncludeCarl(false);
			}
			startActivity(it);
			finish();
		}
	}

	private void showCoins(final int coins) {
		final TextView text = (TextView) findViewById(R.id.my_current_coins);
		// The text change is posted to the view, so it runs on the UI thread whichever thread
		// calls showCoins.
		text.post(new Runnable() {

			public void run() {
				text.setText("" + coins);
			}
		});
	}

	private void setupKeyboard() {
		String pswd = CarlRecordStore.getStringRes(this, R.string.key_clpp_pswd);

		final TextView display = (TextView) findViewById(R.id.keyboard_display);
		final KeyboardView keyBoard = (KeyboardView) findViewById(R.id.keyboard_keboard);

		// A null stored password means none is set. The bottom button is shown for two-step entry,
		// and the keyboard has nothing to check against.
		if (pswd == null) {
			keyBoard.setPSWD(null);
			findViewById(R.id.keyboard_btm).setVisibility(View.VISIBLE);
			display.setHint(getString(R.string.txt_loading_seti_pswd_hint));
			findViewById(R.id.keyboard_btm).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The first press keeps the typed text as firstPswd and clears the input for
					// the confirmation entry.
					if (pswdStep == 0) {
						pswdStep = 1;
						firstPswd = display.getText().toString();
						if (firstPswd == null) firstPswd = "";
						DiaDD.showToast(LoadingAC.this, getString(R.string.txt_input_pswd_again));
						keyBoard.clearInput();
						display.setText("");
					}
					else {
						String second = display.getText().toString();
						if (second == null) second = "";
						// On a match the password is saved and shown in a dialog with a reminder
						// text. The dialog's OK button calls openNextScreen.
						if (second.equals(firstPswd)) {
							CarlRecordStore.putStringRes(LoadingAC.this, R.string.key_clpp_pswd, second);

							String mm = second.toString();
							mm += "\n" + getString(R.string.txt_pswd_remenber);
							TextView txt = new TextView(LoadingAC.this);
							txt.setText(mm);
							txt.setTextColor(Color.BLACK);
							txt.setTextSize(25);
							Runnable runBt = new Runnable() {

								public void run() {
									openNextScreen();
								}
							};
							DiaDD.showResDialogWithViewOnly(LoadingAC.this, handler, R.string.txt_alert, -1, null,
									R.string.txt_ok, runBt, txt);
						}
						else {
							// On a mismatch entry restarts from the first step, with a 5000 ms
							// toast.
							pswdStep = 0;
							DiaDD.showToastRes(LoadingAC.this, R.string.txt_pswd_not_match, 5000);
							keyBoard.clearInput();
							display.setText("");
						}
					}
				}
			});
		}
		else {
			// With a stored password the keyboard compares input itself and reports through
			// onPasswordChecked.
			keyBoard.setPSWD(pswd);
		}
		keyBoard.setOnKeyBoardListener(new KeyboardView.KeyboardListener() {

			public void onKeyPressed(int key, String value) {
				display.setText(value);
			}

			public void onPasswordChecked(boolean succ) {
				if (succ) {
					// Both branches first remove any pending open or wrong-password post, so only
					// the latest result fires after 600 ms. Example: a wrong entry followed by a
					// right one within 600 ms only opens the next screen.
					Handler handler = getHandler();
					handler.removeCallbacks(openMainRunnable);
					handler.removeCallbacks(showWrongPswdRunnable);
					handler.postDelayed(openMainRunnable, 600);
				}
				else {
					Handler handler = getHandler();
					handler.removeCallbacks(openMainRunnable);
					handler.removeCallbacks(showWrongPswdRunnable);
					handler.postDelayed(showWrongPswdRunnable, 600);
				}
			}
		});

	}

	private void showResetPswdDialog() {
		// Removes the password key, clears every record and releases cached bitmaps. setupKeyboard
		// then rebuilds the keyboard in new-password mode, because the stored password is now
		// null.
		Runnable rm = new Runnable() {

			public void run() {
				CarlRecordStore.remove2(LoadingAC.this, getString(R.string.key_clpp_pswd));

				CarlRecordStore.clearAll(LoadingAC.this);
				BitmapRecycler recycler = BitmapRecycler.getInstance();
				if (recycler != null) recycler.release(LoadingAC.this);
				setupKeyboard();
				DiaDD.showToastDuration(LoadingAC.this, getString(R.string.txt_reset_pswd_success), 8000);
			}
		};
		// OK runs the reset. Cancel has no action attached.
		DiaDD.showResDialogWithRunnable(this, handler, R.string.txt_reset_pswd_title, R.string.txt_ok, rm,
				R.string.txt_cancel, null, R.string.txt_reset_pswd_token);
	}

	private void refreshCoins() {
		CoinsManager cm = CoinsManager.getInstance((Context) this);
		// The screen shows the count returned now. This activity is also passed as the
		// CoinsCallback.
		int cv = cm.getCoins(this, this);
		showCoins(cv);
	}

	@Override
	public void onBackgroundReady() {
		super.onBackgroundReady();
	}

	@Override
	public void setupViews(Bundle icicle) {
		// The window feature is requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int dir = getResources().getConfiguration().orientation;
		if (dir == Configuration.ORIENTATION_LANDSCAPE) setContentView(R.layout.loading_ac_land);
		else setContentView(R.layout.loading_ac);

		SlideView sv = (SlideView) findViewById(R.id.load_switch_cc);
		sv.setEnabled(false);

		// The loading count is raised before the task is posted and lowered inside it once the
		// icons have loaded.
		incrementLoading();
		TaskScheduler.getInstance().post(new BasicTask() {

			public void onRun() {
				FileIconCache.getInstance().loadResources(getActivity());
				decrementLoading();
			}
		});

		setupKeyboard();

		TextView tv = (TextView) findViewById(R.id.my_ad_offer_bar);
		tv.setText(AdOfferBar.getText(this));

		// add click listener
		findViewById(R.id.landing_pswd_forget).setOnClickListener(this);
		findViewById(R.id.show_coins_detail).setOnClickListener(this);
		findViewById(R.id.loading_ac_circle).setOnClickListener(this);

		// sps_loading_help becomes true once the prompt has shown. On that first launch the prompt
		// appears after 300 ms and checkFileColsSetting is skipped.
		boolean showHelpPrompt = !CarlRecordStore.getBooleanRes(this, R.string.sps_loading_help);

		if (showHelpPrompt) {
			View v = findViewById(R.id.load_switch_cc);
			v.postDelayed(new Runnable() {

				public void run() {
					showPswdPrompt();
					CarlRecordStore.putBooleanRes(LoadingAC.this, R.string.sps_loading_help, true);
				}
			}, 300);
		}
		else {
			checkFileColsSetting();
		}
		AboutBadge badge = new AboutBadge();
		badge.showBadge(this, 2);
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag is cleared before reloadData, so a later attach does not start the cleanup
		// again.
		if (reloadPending) {
			reloadPending = false;
			reloadData();
		}
	}

	public void onBackPressed() {
		DiaDD di = DiaDD.getInstance();
		if (di != null) di.dismiss();
		super.onBackPressed();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.landing_pswd_forget:
			showResetPswdDialog();
			break;
		case R.id.show_coins_detail:
			Intent it = new Intent();
			it.setClass(this, CoinsAC.class);
			// Opens the coin details with request code 1 and a slide animation pair.
			startActivityForResult(it, 1);
			this.overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
			break;
		case R.id.loading_ac_circle:
			Intent i2 = new Intent();
			i2.setClass(this, PromotedCardsAC.class);
			i2.putExtra("title_name", getString(R.string.txt_promoted_circle));
			i2.putExtra("hide_user_log_out", true);
			startActivity(i2);
			break;
		}
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TagLogger.logError(this, "on new intent is called");
		CoinsManager.getInstance((Context) this);
	}

	public void onResume() {
		super.onResume();
		// Coins are read again on every resume, so the count reflects changes made in CoinsAC.
		refreshCoins();
	}

	private void clearCacheDir() {
		// Deletes only the direct entries of the external cache directory. File.delete fails on
		// non-empty subdirectories, so those remain. A null cache directory or a null listing does
		// nothing.
		File cacheDir = getExternalCacheDir();
		String str = cacheDir != null ? cacheDir.toString() : null;
		if (str != null) {
			File file = new File(str);
			if (file.exists() && file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File fe : files) {
						fe.delete();
					}
				}
			}
		}

	}

	/**
	 * Runs on the scheduler's thread through reloadData. It clears the cache, releases bitmaps,
	 * and finally records savedFileCols as the real column value.
	 */
	private void saveStateAndCleanup() {
		clearCacheDir();
		BitmapRecycler reycler = BitmapRecycler.getInstance();
		if (reycler != null) {
			reycler.release(LoadingAC.this);
		}
		CarlRecordStore.putIntRes(this, R.string.sps_real_file_cols_setting, savedFileCols);
	}

	private void reloadData() {
		incrementLoading();
		TaskScheduler t = TaskScheduler.getInstance();
		t.execute(new com.android.carl.carllib.loader.Task() {

			public void onRun() {
				saveStateAndCleanup();
				decrementLoading();
			}

			// isFront returns false for this task.
			public boolean isFront() {
				return false;
			}

		});
	}

	String firstPswd;

	// 检查是否禁止使用，并记录禁止原因
	private boolean isProhibited() {
		// Order of rules: the B flag prohibits without a reason. Otherwise cl 1 prohibits with the
		// Cl reason and cl 2 allows. For any other cl value the A flag decides, with the Rs
		// reason. Example: cl 2 with the A flag true returns false.
		prohibitReason = null;
		if (PrefsHelper.getBoolean2(this, PrefKeys.spsStpSvsBKey)) {
			return true;
		}
		int cl = PrefsHelper.getIntDefault(this, PrefKeys.spsStpSvsClKey);
		if (cl == 1) {
			prohibitReason = PrefsHelper.getString2(this, PrefKeys.spsStpSvsClRsKey);
			return true;
		}
		else if (cl == 2) {
			return false;
		}
		else {
			if (PrefsHelper.getBoolean2(this, PrefKeys.spsStpSvsAKey)) {
				prohibitReason = PrefsHelper.getString2(this, PrefKeys.spsStpSvsRsKey);
				return true;
			}
			else {
				return false;
			}
		}
	}

}
