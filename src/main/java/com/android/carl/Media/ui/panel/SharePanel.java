/*
 * Bottom chooser with two share options. A click on either option records that view's id and
 * dismisses the panel. Callers then read isSharedByClm or isSharedByOthers to learn the choice.
 */
package com.android.carl.Media.ui.panel;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.android.carl.Media.R;
import com.android.carl.carllib.panel.Panel;

/**
 * file sharing chooser
 */
public class SharePanel extends Panel implements View.OnClickListener{
	/**
	 * 0 until an option is clicked, and 0 matches neither check, because resource ids are never 0.
	 */
	int selectedId;

	public SharePanel(Activity activity) {
		super(activity, activity.getResources().
				getDimensionPixelSize(R.dimen.panel_vert_ht));
		setStackId(Gravity.BOTTOM);
	}

	@Override
	public View createView(ViewGroup parent) {
		return getInflater().inflate(R.layout.panle_main_share_chooser, parent, false);
	}
	
	@Override
	public void onViewReady(View view){
		super.onViewReady(view);
		view.findViewById(R.id.main_panel_share_by_clm).setOnClickListener(this);
		view.findViewById(R.id.main_panel_share_by_others).setOnClickListener(this);
	}

	@Override
	public Object getContent() {
		// The chooser loads no content.
		return null;
	}
	
	public boolean isSharedByClm(){
		return selectedId == R.id.main_panel_share_by_clm;
	}

	public boolean isSharedByOthers(){
		return selectedId == R.id.main_panel_share_by_others;
	}

	@Override
	public void onClick(View view) {
		selectedId = view.getId();
		dismiss();
	}
	
}
