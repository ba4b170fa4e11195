/*
 * Builds the settings screen into a given container. show inflates the layout once, wires five
 * entries to the caller's click listener, and binds the transfer radio group to starting and
 * stopping ShareServer. It also binds the clean-on-quit radio group to a stored boolean and sets
 * up a column stepper. The column value is written only by release, under the landscape or normal
 * key chosen by FileIconCache.isSelecting. show must run before release, which reads the stepper.
 */
package com.android.carl.Media.ui.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.ColumnSettingKeys;
import com.android.carl.Media.bitmap.DonateAmountWatcher;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.carllib.util.ResultCallback;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.android.carl.carllib.view.CLRadioGroup;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.server.ShareServer;

public class SettingsPanel{
	Activity activity;
	View.OnClickListener clickListener;
	ViewGroup container;
	ShareServer transferService;
	View panelView;
	DonateAmountWatcher columnsSetting;
	/**
	 * Column count loaded by show; setColumns compares against it so an unchanged value writes
	 * nothing.
	 */
	int savedCols;

	public SettingsPanel(Activity activity, ViewGroup container, View.OnClickListener listener){
		this.activity  = activity;
		this.clickListener = listener;
		this.container = container;
		this.transferService = ShareServer.getInstance();
	}
	
	private void setColumns(int columns) {
		
		// For example, loaded 4 and stepper at 4 does nothing; stepper at 5 stores 5, shows the
		// alert and sets savedCols to 5.
		if(columns != savedCols){
			// The same isSelecting test picks the key pair in show, so reads and writes use one
			// pair while that flag is unchanged.
			if(FileIconCache.getInstance().isSelecting()){
				CarlRecordStore.putInt2(getActivity(), ColumnSettingKeys.columnsLandKey, columns);				
			}else{
				CarlRecordStore.putInt2(getActivity(), ColumnSettingKeys.columnsKey, columns);								
			}
			DiaDD.showResDialog(
					getActivity(), null, R.string.txt_alert, R.string.txt_ok, null,
					R.string.txt_setting_file_cols);
			savedCols = columns;
		}
	}

	private void bindTransferSwitch(CLRadioGroup group){
		if(ShareServer.getInstance().isRunning() == true){
			// The initial selection mirrors the server: 1 when running, 0 when stopped.
			group.setSelection(1);
		}else{
			group.setSelection(0);
		}
		group.setCallBack(new ResultCallback(){
			@Override
			public int onResult(int[] index, String[] res, Object data){
				// Index 0 stops a running server, and any other index starts a stopped one; the
				// matching toast is shown even when nothing changed.
				if(index[0] == 0){
					if(transferService.isRunning() == false)
						;
					else					
						transferService.stop();
					DiaDD.showToastResource(CLApplication.getAppContext(), R.string.txt_file_transfer_state_off);
				}else{
					if(transferService.isRunning() == false)
						transferService.start(SettingsPanel.this.activity);
					DiaDD.showToastResource(CLApplication.getAppContext(), R.string.txt_file_transfer_state_open);
				}
				return 0;
			}});
	}
	
	private Activity getActivity() {
		return activity;
	}

	private LayoutInflater getInflater(){
		return activity.getLayoutInflater();
	}
	
	public void show(){

		// init widgets
		if(panelView == null){
			// Inflated once with no parent; later calls reuse the same view and rewire its
			// listeners.
			panelView = (View) getInflater().inflate(R.layout.main_setting, null);
		}
		View panel = panelView;
		panel.findViewById(R.id.main_setting_pswd).setOnClickListener(clickListener);
		panel.findViewById(R.id.main_setting_cache).setOnClickListener(clickListener);
		panel.findViewById(R.id.main_setting_award_info).setOnClickListener(clickListener);
		panel.findViewById(R.id.main_setting_responce_info).setOnClickListener(clickListener);
		panel.findViewById(R.id.main_setting_update_info).setOnClickListener(clickListener);
		CLRadioGroup group = (CLRadioGroup) panel.findViewById(R.id.main_setting_clean_mm);
		CLRadioGroup group2 = (CLRadioGroup) panel.findViewById(R.id.main_setting_transer_switch);

		// load columns setting.
		columnsSetting = new DonateAmountWatcher(panel.findViewById(R.id.main_setting_cols));
		int defaultCols;
		int settedCols;
		if(FileIconCache.getInstance().isSelecting()){
			defaultCols = CarlRecordStore.getIntDefault(getActivity(), ColumnSettingKeys.defaultColumnsLandKey);
			// -1 marks a count that was never stored.
			settedCols = CarlRecordStore.getInt2(getActivity(), ColumnSettingKeys.columnsLandKey, -1);			
		}else{
			defaultCols = CarlRecordStore.getIntDefault(getActivity(), ColumnSettingKeys.defaultColumnsKey);
			settedCols = CarlRecordStore.getInt2(getActivity(), ColumnSettingKeys.columnsKey, -1);
		}
		
		bindTransferSwitch(group2);
		
		// For example, default 4 with nothing stored gives value 4; 4 - 5 = -1 is raised to 2, so
		// the range is 2 to 9.
		if(settedCols < 0)settedCols = defaultCols;
		columnsSetting.setValue(settedCols);
		int delta = 5;
		int min = defaultCols - delta;
		int max = defaultCols + delta;
		min = min < 2 ? 2 : min;
		columnsSetting.setRange(min, max);
		// Typing is disabled, so the value changes only through the stepper within the range.
		columnsSetting.setInputEnabled(false);
		savedCols = settedCols;
		
		// clean up when quitting or not?
		boolean setting = CarlRecordStore.getBooleanRes(getActivity(), R.string.sps_clean_mm_when_quit);
		// true maps to index 1 and false to index 0, matching the callback below.
		group.setSelection(setting == true ? 1 : 0);
		group.setCallBack(new ResultCallback(){
			
			@Override
			public int onResult(int[] index, String[] res, Object data){
				if(index[0] == 0){
					CarlRecordStore.putBooleanRes(getActivity(), R.string.sps_clean_mm_when_quit, false);
				}else{
					CarlRecordStore.putBooleanRes(getActivity(), R.string.sps_clean_mm_when_quit, true);					
				}
				return 0;
			}});
		container.addView(panel);
	}
	
	public void release(){
		// Must follow show; a second call without another show finds columnsSetting null.
		setColumns(columnsSetting.getValue());
		columnsSetting = null;
	}


	

}
