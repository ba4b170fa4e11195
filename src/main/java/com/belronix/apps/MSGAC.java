/*
 * Lists the unread comment and reply notifications held in memory under "unreadMSG". Tapping one
 * opens the comment screen in feed-detail mode for that record. A RESULT_OK return marks the
 * record read and redraws the list. When the screen finishes, the ids of every read record are
 * sent to the server on a background task as one comma-separated string.
 */
package com.belronix.apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.CLCenterClient.Responce;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.EndMarkerAdapter;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.BaseViewHolder;
import com.belronix.apps.data.UpdateRecord;

public class MSGAC extends BaseAC {
	ListView messageList;
	MessageAdapter messageAdapter;
	UpdateRecord[] unreadMessages;
	final int requestDetail=10;
	/**
	 * Index of the record whose detail screen is open. It is -1 until a row is tapped.
	 */
	int pendingPosition=-1;
	public class MessageAdapter extends EndMarkerAdapter {

		public MessageAdapter(Context context) {
			super(context);
		}
		/**
		 * Type 0 is a comment on the user's post: the text is left-aligned and the unread dot sits
		 * on the left. Any other type is a reply, with right-aligned text and the dot on the
		 * right. A count of 0 or 1 names the single user, while a higher count shows the number of
		 * people instead. A null record leaves the view unchanged.
		 */
		private void bindMessageText(UpdateRecord record,TextView tText){
			if(record!=null){
				if(record.type==0){
					tText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					if(record.read)
						tText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					else
						tText.setCompoundDrawablesWithIntrinsicBounds(AppResources.drawable.round_red, 0, 0, 0);
					if(record.count<=1)
						tText.setText(record.userName+"评论了你的动态");
					else
						tText.setText("有"+record.count+"人评论了你的动态");
				}else{
					if(record.read)
						tText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					else
						tText.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.drawable.round_red, 0);
					tText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					if(record.count<=1)
						tText.setText(record.userName+"回复了你的评论");
					else
						tText.setText("有"+record.count+"人评论了你的评论");
				}
				
			}
		}
		@Override
		protected int getDataCount() {
			return unreadMessages==null?0:unreadMessages.length;
		}
		@Override
		protected View newItemView(int position, int viewType, Context context, ViewGroup parent) {

			// Rows are plain TextViews 40dp tall, with side padding and drawable padding of one
			// fifth of that height.
			TextView tText = new TextView(context);
			tText.setTextSize(15);
			int height = MSGAC.this.dpToPx(40);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
			int padding = height / 5;
			tText.setPadding(padding, 0, padding, 0);
			tText.setLayoutParams(lp);
			tText.setCompoundDrawablePadding(padding);
			tText.setTextColor(Color.BLACK);
			return tText;
		}
		@Override
		protected void bindItem(int position, int viewType, View itemView) {
			UpdateRecord record=(UpdateRecord) getItem(position);
			bindMessageText(record, (TextView)itemView);
			
		}
		@Override
		protected int getItemType(int position) {
			// Every row reports the same view type.
			return 4;
		}
		@Override
		protected boolean isItemReusable(int type, int position, View convertView) {
			// A recycled view is kept only if the base check passes and its holder still holds
			// this very record (compared by reference). In that case a read record also swaps its
			// marker to the white dot on the side matching its type.
			if(super.isItemReusable(type, position, convertView)){
				
			}else
				return false;
			Object data  = getItem(position);
			if(data!=null){
				UpdateRecord record= (UpdateRecord) data;
				Object holderTag = convertView.getTag();
				BaseViewHolder holder = (BaseViewHolder) holderTag;
				if (record == holder.getItem2()) {
					TextView tText =(TextView)convertView;
					if(record.read){
						if(record.type==0)
							tText.setCompoundDrawablesWithIntrinsicBounds(AppResources.drawable.round_white, 0, 0, 0);
						else
							tText.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.drawable.round_white, 0);
					}
					return true;
				}
			}
			return false;
			
		}
		@Override
		public Object getItem(int position) {
			if(unreadMessages!=null){
				if(position<unreadMessages.length)
					return unreadMessages[position];
				TagLogger.logStackTrace(this, "get item  out of bounds"+position+" tt:  "+unreadMessages.length);
			}
			return null;
		}
		
	}
	/**
	 * The tapped position is stored first so onActivityResult can find the record. The record's
	 * taskId and categoryId travel as "tid" and "cid", and "feed_detail" puts CommentAC into its
	 * detail mode.
	 */
	private void openDetail(int position){
		if (unreadMessages != null && position < unreadMessages.length) {
			pendingPosition=position;
			Intent intent = new Intent();
			intent.setClass(MSGAC.this, CommentAC.class);
			UpdateRecord record = unreadMessages[position];
			intent.putExtra("tid", record.taskId);
			intent.putExtra("cid", record.categoryId);
			intent.putExtra("feed_detail", true);
			startActivityForResult(intent, requestDetail);
		}else{
			postShowDialog(AppResources.string.txt_data_fail);
			TagLogger.logDebug(this, "data fail when jump 2 detail");
		}
	}
	/**
	 * Blocking network call, so it runs only from the background task in finish. A failed response
	 * is only logged, and the connection is closed either way.
	 */
	private void markRead(final String recordIds){
		CLCenterClient client = CLCenterClient.getInstance();
		int socket = client.connectCLCenter();
		if (socket > 0) {
			client.writeInt(socket, 19);
			client.writeInt(socket, 4);
			client.writeArgString(socket,1,recordIds);
			client.writeEndVar(socket);
			Responce res = client.getResponce(socket);
			if(!res.isSuccess())
				TagLogger.logError(this, "set read fail:"+res.getMessage());
			client.disconnectClCenter(socket);
		}
	}
	@Override
	protected void setupViews(Bundle savedInstances) {
		setContentView(AppResources.layout.msg_info_ac);
		messageList = (ListView) findViewById(AppResources.id.msg_ac_list);
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		Object unreadMsgObj = PrefsHelper.getMemory("unreadMSG");
		if (unreadMsgObj != null)
			unreadMessages = (UpdateRecord[]) unreadMsgObj;
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				openDetail(position);
			}
		});
	}
	@Override
	public void finish() {
		// Only records already flagged read are collected. For example, if records 5 and 7 are
		// read, the trailing comma is trimmed and "5,7" is sent.
		super.finish();
		if (unreadMessages != null) {
			StringBuilder builder = new StringBuilder();
			for(UpdateRecord record:unreadMessages){
				if(record!=null&&record.read){// read records are submitted
					builder.append(record.recordId).append(",");
				}
			}
			final String recordIds;
			if(builder.length()>0){
				builder.setLength(builder.length()-1);
			}
			recordIds=builder.toString();
			TaskScheduler.getInstance().execute(new Task() {

				@Override
				public void onRun() {
					markRead(recordIds);
				}

				@Override
				public boolean isFront() {
					// Returning false here, unlike the detail-loading tasks, lets the task run
					// after this activity has gone.
					return false;
				}
			});
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CommentAC sets RESULT_OK when it is left with back, so returning that way marks the
		// opened record read. The bounds check guards against the array having changed while the
		// other screen was open.
		if(requestCode==requestDetail&&resultCode==RESULT_OK&&pendingPosition>=0){
			if (unreadMessages != null && pendingPosition < unreadMessages.length) {
				unreadMessages[pendingPosition].read=true;
				messageAdapter.notifyDataSetChanged();
			}else{
				postShowDialog(AppResources.string.txt_data_fail);
				TagLogger.logDebug(this, "data fail when jump 2 detail");
			}
		}
	}
	@Override
	public void onClick(View v) {
		
	}
}
