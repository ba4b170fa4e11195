package com.belronix.apps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.CLCenterClient.Responce;
import com.android.carl.carllib.offerbar.UserInfo;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.view.NumberedTextGroup;
import com.android.carl.carllib.view.PullRefreshLayout;
import com.app.cache.JsonArray;
import com.app.cache.JsonBlockParser;
import com.app.cache.JsonObject;
import com.belronix.apps.flow.CommentListAdapter;
import com.belronix.apps.data.Comment;
import com.belronix.apps.data.Post;

public class CommentAC extends BaseAC {
	ListView commentList;
	CommentListAdapter adapter;
	int topicId = 1;
	long contentId = 1, replyCmid, replyUid, feedOwnerUid = 0;
	EditText inputBox;
	boolean submitting;
	Post feedData;
	boolean isFeedDetail;
	PullRefreshLayout refreshLayout;
	NumberedTextGroup commentCountView;
	TextView replyHint;
	int commentTotal, initialCommentCount;
	float density4;
	final int commandId = 18, commandSubId = 2, defaultLimit = 6;

	private void showReplyHint(long replyCmid, String userName) {
		replyHint.setText("回复 " + userName + ":");
		replyHint.setVisibility(View.VISIBLE);
		this.replyCmid = replyCmid;

		inputBox.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputBox, 0);
	}

	private void bindAdapterCallbacks() {
		adapter.setRefreshLayout(refreshLayout);
		adapter.setCountListener(new CommentListAdapter.CountListener() {

			@Override
			public void onCountChanged(int count) {
				if (count > commentTotal) {
					commentTotal = count;
					commentCountView.setNumber(commentTotal);

				}
			}
		});
	}

	private void initFeedDetail() {
		((TextView) findViewById(AppResources.id.commnets_flow_top_name)).setText(AppResources.string.txt_msg_detail);
		Object feedObj = PrefsHelper.removeMemory("feed_detail_data");
		if (feedObj != null) { // data passed in memory
			feedData = (Post) feedObj;
		}
		if (feedData == null) {// get data with network
			int tid = getIntent().getIntExtra("tid", 0);
			long cid = getIntent().getLongExtra("cid", 0);
			feedOwnerUid = getIntent().getLongExtra("feedUid", 0);
			initialCommentCount = getIntent().getIntExtra("commentCount", 0);
			commentTotal = initialCommentCount;
			if (tid == 0 || cid == 0) {
				postShowDialog(AppResources.string.txt_data_fail);
				setResult(RESULT_CANCELED);
				finish();
			} else {
				this.topicId = tid;
				this.contentId = cid;
				getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						fetchFeedDetail();
					}
				}, 100);

			}
		} else { // already have feed data
			bindFeedDetail(null);
		}
	}

	private void initCommentList() {
		topicId = getIntent().getIntExtra("tid", 0);
		contentId = getIntent().getLongExtra("cid", 0);
		feedOwnerUid = getIntent().getLongExtra("feedUid", 0);
		initialCommentCount = getIntent().getIntExtra("commentCount", 0);
		commentTotal = initialCommentCount;
		if (contentId == 0) {
			TagLogger.logError(this, "no cid got");
			contentId = 1;
		}
		if (topicId == 0) {
			TagLogger.logError(this, "no tid got");
			topicId = 1;
		}
		commentCountView.setNumber(commentTotal);
		adapter = new CommentListAdapter(this, topicId, contentId, false);
		bindAdapterCallbacks();
		commentList.setAdapter(adapter);

	}

	private void bindFeedDetail(String commentsData) {
		if (feedData != null) {
			topicId = feedData.tid;
			contentId = feedData.cid;
			feedOwnerUid = feedData.uid;
			initialCommentCount = feedData.commentCount;
			commentTotal = initialCommentCount;
		}
		commentCountView.setNumber(commentTotal);
		adapter = new CommentListAdapter(getActivity(), feedData.tid, feedData.cid, true);
		bindAdapterCallbacks();
		feedOwnerUid = feedData.uid;
		adapter.setTopic(feedData);
		if (commentsData != null)
			adapter.parseComments(commentsData, 0);
		commentList.setAdapter(adapter);

	}

	private void submitComment() {
		final String data = inputBox.getText().toString();
		if (data == null || "".equals(data)) {
			showMessage(AppResources.string.txt_commnet_null);
			submitting = false;
			return;
		}
		TaskScheduler.getInstance().execute(new Task() {

			@Override
			public void onRun() {
				CLCenterClient client = CLCenterClient.getInstance();
				int socket = client.connectCLCenter();
				if (socket > 0) {
					client.writeInt(socket, commandId);
					client.writeInt(socket, commandSubId);
					final UserInfo userInfo = UserInfo.getCurrentUser(CommentAC.this.getActivity());
					client.writeChar(socket, '\n');
					client.writeLongVerified(socket, userInfo.uid);

					client.writeChar(socket, '\u000b');
					client.writeLongVerified(socket, contentId);
					client.writeChar(socket, '\f');
					client.writeIntVerified(socket, topicId);
					client.writeChar(socket, '\r');
					client.writeStringVerified(socket, data);
					client.writeChar(socket, '\u000E');
					client.writeLongVerified(socket, replyCmid);
					client.writeChar(socket, '\u000F');
					client.writeStringVerified(socket, userInfo.name);
					client.writeArgLong(socket, 17, feedOwnerUid);
					client.writeArgLong(socket, 18, replyUid);
					client.writeChar(socket, '\u0000');

					Responce res = client.getResponce(socket);
					if (res.isSuccess()) {
						final Comment comment = new Comment();
						comment.time = res.getLong(2);
						comment.data = data;
						comment.userName = userInfo.name;
						comment.uid = userInfo.uid;
						comment.cmid = res.getLong(1);
						comment.replyTo = replyCmid;
						replyCmid = 0;
						replyUid = 0;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								inputBox.setText("");
								adapter.addCommentAtTop(comment);
								commentTotal += 1;
								commentCountView.setNumber(commentTotal);

							}
						});
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								inputBox.getWindowToken(), 0);

					}else{
						CommentAC.this.postAlert(res.getMessage());
					}
				} else
					postShowDialog(AppResources.string.txt_connect_down);
				submitting = false;
			}

			@Override
			public boolean isFront() {
				return true;
			}
		});
	}

	private void clearReplyTarget() {
		replyCmid = 0;
		replyUid = 0;
		replyHint.setVisibility(View.GONE);
	}

	private void fetchFeedDetail() {
		TaskScheduler.getInstance().execute(new Task() {

			@Override
			public void onRun() {
				CLCenterClient client = CLCenterClient.getInstance();
				int socket = client.connectCLCenter();
				if (socket > 0) {
					client.writeInt(socket, 17);
					client.writeInt(socket, 9);
					client.writeArgInt(socket, 1, topicId);
					client.writeArgLong(socket, 2, contentId);
					client.writeChar(socket, '\0');
					Responce res = client.getResponce(socket);
					client.disconnectClCenter(socket);
					String commentsData = null;
					if (res.isSuccess()) {
						String jsonData = res.getString(1);
						int commentCount = res.getInt(2);
						commentsData = res.getString(3);
						if (jsonData != null) {
							JsonBlockParser parser = new JsonBlockParser();
							JsonArray array = parser.parse(jsonData);
							if (array != null && array.getSize() > 0) {
								JsonObject obj = array.getItem(0);
								feedData = new Post(obj);
								feedData.commentCount = commentCount;
								final String cmtShadow = commentsData;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										bindFeedDetail(cmtShadow);

									}
								});
								return;
							}
						}
					}
					postAlert("获取详情数据失败" + res.getMessage());
					setResult(RESULT_CANCELED);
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

	@Override
	protected void setupViews(Bundle savedInstances) {
		setContentView(AppResources.layout.ac_commnets_flow);
		commentList = (ListView) findViewById(AppResources.id.comments_flow_list);
		refreshLayout = (PullRefreshLayout) findViewById(AppResources.id.apps_flow_refresh);
		inputBox = (EditText) findViewById(AppResources.id.input_bar_data_box);
		replyHint = (TextView) findViewById(AppResources.id.comment_submit_reply);
		density4 = getResources().getDisplayMetrics().density;
		commentCountView = (NumberedTextGroup) findViewById(AppResources.id.comments_flow_total);
		commentCountView.setText("共有%d条评论");
		commentCountView.setTextColors(getResources().getColor(AppResources.color.google_red), getResources().getColor(AppResources.color.black));
		commentCountView.setTextSizes(18, 12);
		findViewById(AppResources.id.input_bar_submit_btn).setOnClickListener(this);

		findViewById(AppResources.id.commnets_flow_input_bar).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {

				if (bottom - oldBottom > 100 * density4)
					clearReplyTarget();
			}
		});
		isFeedDetail = getIntent().getBooleanExtra("feed_detail", false);
		if (isFeedDetail)
			initFeedDetail();
		else
			initCommentList();
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				int index = pos;
				if (isFeedDetail)
					index--;
				Object posObj = adapter.getItem(index);

				if (posObj != null) { // Data could be null when add header
										// view in detail ac
					Comment cmt = (Comment) posObj;
					replyUid = cmt.uid;
					showReplyHint(cmt.cmid, cmt.userName);
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onBackPressed() {
		if(commentTotal!=initialCommentCount){
			PrefsHelper.putMemory("cmt_new_delta", commentTotal);
			PrefsHelper.putMemory("cmt_new_cid", contentId);
			PrefsHelper.putMemory("cmt_new_tid", topicId);
		}
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View clickView) {
		switch (clickView.getId()) {
		case AppResources.id.input_bar_submit_btn:
			if (submitting)
				break;
			submitting = true;
			submitComment();
			break;
		}
	}

	@Override
	public void onStop() {

		super.onStop();
	}

}
