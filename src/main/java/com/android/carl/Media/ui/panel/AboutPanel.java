/*
 * Panel that shows the app's version. createView inflates the layout and keeps the version text
 * view. onViewReady fills that view with the application's version name. The panel supplies no
 * content data.
 */
package com.android.carl.Media.ui.panel;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.carl.Media.R;
import com.android.carl.carllib.panel.Panel;
import com.android.carl.carllib.util.DisplayUtils;
import com.android.carl.carllib.util.serverlog.CLApplication;

public class AboutPanel extends Panel {
	TextView versionView;
	
	public AboutPanel(Activity context, int height) {
		super(context, height);
		int orientation = DisplayUtils.getOrientation(context);
		int stackId;
		// Orientation is read once at construction, so a later rotation does not change the stack
		// id.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			stackId = 5;
		}else{
			stackId = Gravity.BOTTOM;
		}
		setStackId(stackId);
	}

	@Override
	public View createView(ViewGroup parent) {
		View view = LayoutInflater.from(getActivity())
				.inflate(R.layout.main_amount_app_panel, parent, false);
		versionView = (TextView) view.findViewById(R.id.main_about_app_version);
		return view;
	}
	
	@Override
	public void onViewReady(View view){
		super.onViewReady(view);
		String version = CLApplication.getVersionName();
		// With no version name, the layout's own text stays in place.
		if(version != null){
			versionView.setText(version);
		}
	}
	

	@Override
	public Object getContent() {
		// Clears the panel data and returns null, so there is nothing to load.
		setData(null);
		return null;
	}

}
