/*
 * Shows one feed post and its comments in a list. setupViews uses a Post left in shared memory
 * under "feed_detail_data" if one is there; otherwise it reads tid and cid from the intent and,
 * 100 ms later, runs loadFeedFromNetwork on a background task. That task sends command 17,
 * sub-command 9 with both ids, parses the first JSON item into a Post, and hands it to
 * bindFeedDetail on the UI thread, which builds the CommentListAdapter. Missing ids or an unusable
 * response close the screen, while a failed connection only shows a dialog.
 */
package com.belronix.apps;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.CLCenterClient.Responce;
import com.android.carl.carllib.util.PrefsHelper;
import com.app.cache.JsonArray;
import com.app.cache.JsonBlockParser;
import com.app.cache.JsonObject;
import com.belronix.apps.flow.CommentListAdapter;
import com.belronix.apps.data.Post;

public class FeedDetailAC extends BaseAC {
	ListView commentList;
	CommentListAdapter adapter;
	Post feedData;
	/**
	 * Set only on the network path, where they carry the ids the request sends.
	 */
	int tid;
	long cid;

	private void loadFeedFromNetwork() {
		TaskScheduler.getInstance().execute(new Task() {

			@Override
			public void onRun() {
				CLCenterClient client = CLCenterClient.getInstance();
				int socket = client.connectCLCenter();
				if (socket > 0) {
					client.writeInt(socket, 17);
					client.writeInt(socket, 9);
					client.writeArgInt(socket, 1, tid);
					client.writeArgLong(socket, 2, cid);
					client.writeChar(socket, '\0');
					Responce res = client.getResponce(socket);
					client.disconnectClCenter(socket);
					// An unsuccessful response, null JSON or an empty array all fall through to
					// the alert and finish below.
					if (res.isSuccess()) {
						String jsonData = res.getString(1);
						int commentCount = res.getInt(2);
						if (jsonData != null) {
							JsonBlockParser parser = new JsonBlockParser();
							JsonArray array = parser.parse(jsonData);
							if (array != null && array.getSize() > 0) {
								JsonObject obj = array.getItem(0);
								feedData = new Post(obj);
								feedData.commentCount = commentCount;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										bindFeedDetail();

									}
								});
								// Returning here skips the failure alert, which runs only when no
								// post was parsed.
								return;
							}
						}
					}
					postAlert("获取详情数据失败");
					finish();
				} else
					postShowDialog(AppResources.string.txt_network_fail);
			}

			@Override
			public boolean isFront() {
				return true;
			}
		});
	}

	private void bindFeedDetail() {
		// Needs feedData to be non-null; both callers set it first.
		adapter = new CommentListAdapter(getActivity(), feedData.tid, feedData.cid, true);
		adapter.setTopic(feedData);
		commentList.setAdapter(adapter);
	}

	@Override
	protected void setupViews(Bundle savedInstances) {

		setContentView(AppResources.layout.msg_info_ac);
		((TextView) findViewById(AppResources.id.title_bar_name)).setText(AppResources.string.txt_msg_detail);
		commentList = (ListView) findViewById(AppResources.id.msg_ac_list);
		Object feedObj = PrefsHelper.removeMemory("feed_detail_data");
		if (feedObj != null) { // data passed in memory
			feedData = (Post) feedObj;
		}
		if (feedData == null) {// get data with network
			// These locals shadow the fields and are copied into them only when both are non-zero.
			int tid = getIntent().getIntExtra("tid", 0);
			long cid = getIntent().getLongExtra("cid", 0);
			if (tid == 0 || cid == 0) {
				postShowDialog(AppResources.string.txt_data_fail);
				finish();
			} else {
				this.tid = tid;
				this.cid = cid;
				getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						loadFeedFromNetwork();
					}
				}, 100);

			}
		} else { // already have feed data
			bindFeedDetail();
		}
	}

	@Override
	protected void onPreInit() {
		super.onPreInit();
	}

	@Override
	public void onClick(View v) {

	}

}
