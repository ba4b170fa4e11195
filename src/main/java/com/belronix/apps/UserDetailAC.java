/*
 * Shows a user's profile. The "uid" and "user_name" extras give the id and an early name. Full
 * user info is then fetched on a background task from CLCenterClient, parsed into a UserInfo, and
 * shown on the UI thread with name, description and avatar.
 */
package com.belronix.apps;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.UserInfo;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.view.RoundImageView;

public class UserDetailAC extends BaseAC{
	
	long userId;
	String userName;

	UserInfo userInfo;
	
	TextView nameView;
	TextView descView;
	RoundImageView headerView;
	
	/**
	 * A handle above zero means the connection succeeded. The JSON is fetched and the connection
	 * closed before parsing, and a null reply or failed connect posts the missing-user alert.
	 * userInfo is set on the worker thread and read only in showUserInfo, which runs via
	 * runOnUiThread.
	 */
	private void loadUserInfo() {
		
		TaskScheduler.getInstance().execute(new Task() {
			@Override
			public void onRun() {
				final int h = CLCenterClient.getInstance().connectCLCenter();
				
				if(h > 0) {
					String userInfoJson = CLCenterClient.getInstance().getUserInfo(h, userId);
					CLCenterClient.getInstance().disconnectClCenter(h);
					
					if(userInfoJson == null) {
						postAlert(getString(AppResources.string.txt_er_user_id_none));
					} else {
						userInfo = UserInfo.fromJson(userInfoJson);
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showUserInfo();
							}
						});
					}
					
				} else {
					postAlert(getString(AppResources.string.txt_er_user_id_none));
				}
			}
			
			@Override
			public boolean isFront() {
				return true;
			}
		});
	}
	
	private void showUserInfo() {
		// Without parsed info nothing is changed. A failed avatar load falls back to the
		// unknown-user image.
		if(userInfo != null) {
			nameView.setText(userInfo.name);
			descView.setText(userInfo.description);
			
			String iconUrl = StringHandle.withSchemeAndPort(userInfo.icon, 1, userInfo.providerKey);
			ImageLoader.getInstance().display(headerView, iconUrl,
					new ImageLoader.LoadCallback() {
						@Override
						public void onLoadFailed(
								ImageView view) {
							headerView.setImageResource(AppResources.mipmap.ic_user_unknow);
						}
					});
		}
	}

	@Override
	protected void setupViews(Bundle paras) {
		setContentView(AppResources.layout.ac_detail_info);
		
		ImageLoader.init(this);
		
		userId = getIntent().getLongExtra("uid", 0l);
		userName = getIntent().getStringExtra("user_name");
		// A zero id (the extra's default) raises an alert, but the load below still runs with it.
		if(userId == 0l) {
			postAlert("er:" + getString(AppResources.string.txt_er_user_id_none));
		}
		
		nameView = (TextView) findViewById(AppResources.id.user_ac_name);
		// The passed name is shown at once and is replaced by the fetched name when showUserInfo
		// runs.
		if(userName != null) {
			nameView.setText(userName);
		}
		descView = (TextView) findViewById(AppResources.id.user_ac_desc);
		headerView = (RoundImageView) findViewById(AppResources.id.user_ac_header);
		
		loadUserInfo();
	}
	
	@Override
	public void onClick(View v) {
	}
	
}
