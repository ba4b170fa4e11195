/*
 * Shows the card list of one topic. The topic comes either as a serialized "topic_info" extra or
 * is built from "tid" and "name" extras. Its id is handed to a TopicListAdapter bound to the list
 * and its pull-to-refresh layout. Tapping the name opens the topic's info screen, and tapping add
 * opens the card-add screen with request code 1; a RESULT_OK reply starts a refresh. On resume, a
 * pending comment-count change held in PrefsHelper memory is applied when it belongs to this
 * topic.
 */
package com.belronix.apps;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.PullRefreshLayout;
import com.belronix.apps.data.Topic;
import com.belronix.apps.flow.TopicListAdapter;

public class TopicFlowAC extends BaseAC{
	
	/**
	 * Fallback id used when the intent carries neither a Topic nor a "tid" extra.
	 */
	int topicId = 1;

	final int firstPage = 1;
	
	TopicListAdapter adapter;
	PullRefreshLayout refreshLayout;
	ListView listView;

	Topic topicInfo;
	String fromSource;
	ImageView topicIcon;

	@Override
	protected void setupViews(Bundle paras) {
		setContentView(AppResources.layout.ac_topic_flow);
		
		listView = ((ListView) findViewById(AppResources.id.apps_flow_list));
		refreshLayout = ((PullRefreshLayout) findViewById(AppResources.id.apps_flow_refresh));

		ImageLoader.init(this);
		
		fromSource = getIntent().getStringExtra("from_ac");
		
		topicIcon = (ImageView) findViewById(AppResources.id.topic_flow_icon);
		topicInfo = (Topic) getIntent().getSerializableExtra("topic_info");
		TextView topicNameView = ((TextView) findViewById(AppResources.id.apps_flow_top_name));
		// Without a serialized Topic, one is built from the extras so topicInfo is non-null for
		// the icon check and for the QZInfoAC launch in onClick.
		if (topicInfo == null) {
			topicId = getIntent().getIntExtra("tid", 1);
			topicId = getIntent().getIntExtra("tid", 1);
			String topicName = getIntent().getStringExtra("name");
			topicNameView.setText(topicName == null ? "" : topicName);
			topicInfo = new Topic();
			topicInfo.tid = topicId;
			topicInfo.name = topicName;
		} else {
			topicId = topicInfo.tid;
			String topicName = topicInfo.name;
			if (topicName == null) {
				topicName = "";
			}
			topicNameView.setText(topicName);
		}
		
		// The icon view is hidden both when no icon is set and when loading fails, so the header
		// shows no empty image slot.
		if(topicInfo.icon != null) {
			String topImage = StringHandle.withSchemeAndPort(topicInfo.icon, 1, topicInfo.providerKey);
			ImageLoader.getInstance().display(topicIcon, topImage,
					new ImageLoader.LoadCallback() {
						@Override
						public void onLoadFailed(ImageView view) {
							topicIcon.setVisibility(View.GONE);
						}
					});
		} else {
			topicIcon.setVisibility(View.GONE);
		}
		
		// Created only after topicId is resolved from either intent shape, because the adapter is
		// bound to that id.
		adapter = new TopicListAdapter(this, false, topicId);
		listView.setAdapter(adapter);
		adapter.setRefreshLayout(refreshLayout, listView);

		findViewById(AppResources.id.apps_flow_top_add).setOnClickListener(this);

		findViewById(AppResources.id.apps_flow_top_name).setOnClickListener(this);
		
		IntentFilter offScreenFilter = new IntentFilter();
        offScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
        offScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        offScreenFilter.addAction(Intent.ACTION_USER_PRESENT);
	}
	
	@Override
	public void finish() {
		super.finish();
		// The guard skips the reset when no adapter was created.
		if(adapter != null) {
			adapter.onReset();
		}
	}
	
	@Override
	protected void onPreInit() {
		super.onPreInit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the card-add launch in onClick; only a successful reply refreshes
		// the list so the new card appears.
		if(requestCode == 1) {
			if(resultCode == RESULT_OK) {
				refreshLayout.setRefreshing(true, true);
			} else {
				TagLogger.logError(this, "release card back , fail");
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only a known source other than PromotedCardsAC leads back to PromotedCardsAC; with no
		// "from_ac" extra, back just closes this screen.
		if(fromSource != null && !fromSource.equals("PromotedCardsAC")) {
			Intent intent = new Intent();
			intent.setClass(this, PromotedCardsAC.class);
			intent.putExtra("title_name",
					getString(AppResources.string.txt_promoted_circle));
			intent.putExtra("hide_user_log_out", true);
			this.startActivity(intent);
		}
	}
	@Override
	public void onClick(View v) {
		final int vid = v.getId();
		if (vid == AppResources.id.apps_flow_top_name) {
			Intent intent = new Intent(this, QZInfoAC.class);
			intent.putExtra("topic_info", topicInfo);
			this.startActivity(intent);
		} else if (vid == AppResources.id.apps_flow_top_add) {
			Intent intent = new Intent(this, TopicCardAddAC.class);
			intent.putExtra("tid", topicId);
			this.startActivityForResult(intent, 1);
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A pending change is read from three memory keys. Example: delta 2, tid 5 and topicId 5
		// call updateTopicStatus(cid, 2); tid 7 leaves this list as is, and delta 0 skips reading
		// tid and cid.
		int delta = PrefsHelper.removeMemoryInt("cmt_new_delta");
		if (delta >0) {
			int tid = PrefsHelper.removeMemoryInt("cmt_new_tid");
			long cid = PrefsHelper.removeMemoryLong("cmt_new_cid");
			if(tid == topicId) {
				adapter.updateTopicStatus(cid, delta);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
