/*
 * Fills the three regions of a DrawerAC screen for the user's own info: a title bar with an edit
 * button, a main top area and a drawer sub-layout. Each is inflated with attachToRoot false, so
 * DrawerAC adds it to its container itself. setupViews lets the base class build first, then pins
 * the drawer header and sets the title view.
 */
package com.belronix.apps;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.carl.carllib.ac.DrawerAC;

public class MyUserInfo extends DrawerAC {

	@Override
	public View createTopView(ViewGroup top) {
		View title = getLayoutInflater().inflate(AppResources.layout.my_userinfo_title, top, false);
		// Clicks on the edit button are handled by this activity's onClick.
		title.findViewById(AppResources.id.my_userinfo_edit_user).setOnClickListener(this);
		return title;
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);
		getDrawerView().pinHeader();
		getDrawerView().setTitleView(AppResources.id.user_ac_top_sepa_3);
	}

	@Override
	public View createMainView(ViewGroup mainContainer) {
		View mainView  = getLayoutInflater().inflate(AppResources.layout.my_userinfo_top, mainContainer, false);
		return mainView;
	}

	@Override
	public View createDrawerView(ViewGroup behindContainer) {
		View sub = getLayoutInflater().inflate(AppResources.layout.my_user_sub_lay, behindContainer, false);
		return sub;
	}

	@Override
	public void onClick(View v) {
	}
}
