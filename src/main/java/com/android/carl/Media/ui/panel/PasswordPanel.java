/*
 * Password panel built on KeyboardView. When a password is stored, the keyboard checks the input,
 * and the outcome is posted 600 ms later: either a success callback with dismissal, or a toast.
 * With no stored password, a confirm button runs a two-step set flow: the second entry must match
 * the first, then the password is saved and a dialog's OK finishes with success. The "forgot" link
 * opens a reset dialog that wipes stored data and rebuilds the keyboard in set mode. setupKeyboard
 * needs the inflated view, so it runs from onViewReady.
 */
package com.android.carl.Media.ui.panel;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.BitmapRecycler;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.carllib.panel.Panel;
import com.android.carl.carllib.util.DisplayUtils;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.KeyboardView;

/**
 * A panel with a password keyboard.
 *
 */
public class PasswordPanel extends Panel{
	Context context;
	KeyboardView keyboard;
	TextView displayView;
	
	/**
	 * First entry of the set flow, compared with the second entry.
	 */
	String firstInput;
	/**
	 * 0 while waiting for the first entry, 1 while waiting for the confirmation; it starts at 0.
	 */
	int step;
	/**
	 * Set through setFrame and cleared by destroy.
	 */
	Listener listener2;
	
	/**
	 * Kept as fixed instances so removeCallbacks can cancel a pending post before a new one is
	 * queued.
	 */
	Runnable onPasswordOk = new Runnable(){
		@Override
		public void run(){
			finishWithSuccess();
			}};
	
	Runnable onPasswordWrong = new Runnable(){
		@Override
		public void run(){
			DiaDD.showToast(getActivity(), getString(R.string.txt_pswd_wrong));
		}};

	public PasswordPanel(Activity activity, int height) {
		super(activity, height);
		this.context = activity;
		int orientation = DisplayUtils.getOrientation(activity);
		int stackId;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			stackId = 5;
		}else{
			stackId = Gravity.BOTTOM;
		}
		setStackId(stackId);
	}
	
	/**
	 * Null-checked because destroy clears the listener; the panel is dismissed either way.
	 */
	private void finishWithSuccess(){
		if(listener2 != null)
			listener2.onResult(1);
		dismiss();
	}
	private void showResetDialog(){
		Runnable callback = new Runnable(){
			@Override
			public void run(){
				Activity activity = getActivity();
				if(activity != null){
					// Removes the stored password, clears all stored records and releases the
					// recycler's bitmaps, then starts an empty one. With no saved password,
					// setupKeyboard then enters set-password mode.
					CarlRecordStore.remove2(activity, getString(R.string.key_clpp_pswd));
					CarlRecordStore.clearAll(activity);
					BitmapRecycler recycler = BitmapRecycler.getInstance();
					if(recycler != null){
						recycler.release(activity);
						BitmapRecycler.init(activity);
					}
					setupKeyboard();		
					DiaDD.showToastDuration(activity,
							getString(R.string.txt_reset_pswd_success),
							8000);
				}
			}};
		// The cancel button has no callback, so cancelling leaves everything stored.
		Activity activity = getActivity();
		DiaDD.showResDialogWithRunnable(
				activity,
				new Handler(),
				R.string.txt_reset_pswd_title,
				R.string.txt_ok,
				callback ,
				R.string.txt_cancel,
				null,
				R.string.txt_reset_pswd_token);
	}
	
	/**
	 * Only valid once the view exists, after createView.
	 */
	private View findView(int id){
		return getView().findViewById(id);
	}
	/**
	 * Use the saved password to construct the keyboardView, or create a new password.
	 */
	private void setupKeyboard(){
		String saved = CarlRecordStore.getStringRes(getActivity(), R.string.key_clpp_pswd);
		displayView = (TextView)findView(R.id.keyboard_display);
		keyboard = (KeyboardView)findView(R.id.keyboard_keboard);
		// No stored password: set mode allows at most 4 characters and shows the confirm button,
		// which drives onKeyConfirm.
		if(saved == null){
			keyboard.setPSWD(null);
			keyboard.setMaxPasswordLength(4);
			findView(R.id.keyboard_btm).setVisibility(View.VISIBLE);
			displayView.setHint(getString(R.string.txt_loading_seti_pswd_hint));
			findView(R.id.keyboard_btm).setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							onKeyConfirm();
						}});
		}else{
			keyboard.setPSWD(saved);
		}
		keyboard.setOnKeyBoardListener(new KeyboardView.KeyboardListener(){
			@Override
			public void onKeyPressed(int keyCode, String display) {
				displayView.setText(display);
			}

			@Override
			public void onPasswordChecked(boolean iscorrect) {
				if(iscorrect){
					Handler h = getHandler();
					// Both pending results are removed first, so quick repeated checks leave only
					// the latest outcome, acting 600 ms later.
					h.removeCallbacks(onPasswordOk);
					h.removeCallbacks(onPasswordWrong);
					h.postDelayed(onPasswordOk, 600);
				}else{
					Handler h = getHandler();
					h.removeCallbacks(onPasswordOk);
					h.removeCallbacks(onPasswordWrong);
					h.postDelayed(onPasswordWrong, 600);
				}
			}});
	}

	private void onKeyConfirm() {
		/** two step to set password. */
		if(step == 0){
			// The first entry is kept, then the keyboard and display are cleared for the repeat.
			step = 1;
			firstInput = displayView.getText().toString();
			if(firstInput == null)firstInput = "";
			// prepare for the next password
			DiaDD.showToast(getActivity(), getString(R.string.txt_input_pswd_again));
			keyboard.clearInput();
			displayView.setText("");
		}else{
			String curr = displayView.getText().toString();
			if(curr == null)curr = "";
			// For example, "1234" then "1234" saves the password; "1234" then "1243" sets step
			// back to 0 and clears both, so the whole flow restarts.
			if(curr.equals(firstInput)){
				CarlRecordStore.putStringRes(getActivity(),
						R.string.key_clpp_pswd, curr);
				String print = curr + "\n" + getString(R.string.txt_pswd_remenber);
				TextView view = new TextView(getActivity());
				view.setText(print);
				view.setTextColor(Color.BLACK);
				view.setTextSize(25);
				Runnable task = new Runnable(){

					@Override
					public void run() {	
						finishWithSuccess();
					}};
				// The -1 and null mean the dialog has no second button; its OK runs
				// finishWithSuccess.
				DiaDD.showResDialogWithViewOnly(getActivity(),
						getHandler(),
						R.string.txt_alert,
						-1, null, R.string.txt_ok, task, view);
			}else{
				step = 0;
				DiaDD.showToastRes(getActivity(), R.string.txt_pswd_not_match, 5000);
				keyboard.clearInput();
				displayView.setText("");
			}
		}
	}

	@Override
	public View createView(ViewGroup parent) {
		View view = inflate2(R.layout.pswd_login, parent, false);
		// The "forgot" link is wired at inflation time and is available in both check and set
		// modes.
		view.findViewById(R.id.landing_pswd_forget).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showResetDialog();
					}});
		return view;
	}
	
	@Override
	public void onViewReady(View view){
		super.onViewReady(view);
		setupKeyboard();
	}

	public void setFrame(Listener listener2){
		this.listener2 = listener2;
	}

	@Override
	public Object getContent() {
		setData(null);
		return null;
	}
	
	@Override
	public void destroy(){
		// Dropping the listener means a success posted after destroy dismisses without calling
		// back.
		super.destroy();
		context = null;
		listener2 = null;
	}

	/**
	 * This panel only ever sends 1.
	 */
	public interface Listener{
		/**
		 * @param result : 1 is success.
		 */
		public void onResult(int result);
	}
	
}
