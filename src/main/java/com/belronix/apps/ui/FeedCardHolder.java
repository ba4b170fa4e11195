/*
 * Binds a Post to a feed card showing the description, author name and avatar, time, good and bad
 * counters and a comment count group. It builds on the manager buttons and long-press copy that
 * TopicCardHolder provides. Taps on the good and bad counters go through onClick to
 * performTopicAction with codes 1 and 2. The result comes back in onActionResult, which bumps the
 * local counter and posts the new text through handler, or sends a failure message. Tapping the
 * card or the comment group starts CommentAC with the post's ids, and collapse() makes card taps
 * do nothing and stops comment group updates.
 */
package com.belronix.apps.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.view.NumberedTextGroup;
import com.belronix.apps.AppResources;
import com.belronix.apps.CommentAC;

public class FeedCardHolder extends TopicCardHolder {

	public FeedCardHolder(View itemView, int requestType, Handler handler) {
		super(itemView, requestType, handler);
		// Card taps open the detail screen, except after collapse(), when openFeedDetail returns
		// at once.
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openFeedDetail();
			}
		});
		
		descText = (TextView) itemView.findViewById(AppResources.id.card_item_desc);
		shortSubContainer = (View) itemView.findViewById(AppResources.id.card_item_short_sub_cc);
		goodText = (TextView) root.findViewById(AppResources.id.flow_item_good);
		badText = (TextView) root.findViewById(AppResources.id.flow_item_bad);
		
		// Good, bad, avatar and the comment group all use this holder as listener, so their taps
		// reach onClick below, which first lets the superclass check for the manager button ids.
		goodText.setOnClickListener(this);
		badText.setOnClickListener(this);
		
		userNameText = (TextView)itemView.findViewById(AppResources.id.flow_item_user_name);
		
		avatarView  = (ImageView) root.findViewById(AppResources.id.card_item_user_avator);
		
		avatarView.setOnClickListener(this);
		Resources res = itemView.getResources();
		int cmColor = res.getColor(AppResources.color.web_grey_text_color);
		int highlightColor = -0x232324;
		commentGroup = (NumberedTextGroup)itemView.findViewById(AppResources.id.flow_item_comments);
		commentGroup.setTextColors(cmColor, highlightColor);
		commentGroup.setTextSizes(18, 13);
		
		// Starts with the plain comment label; onItemBound swaps in the numbered form once a bound
		// post has comments.
		commentGroup.setText(commentGroup.getResources().getString(AppResources.string.txt_com_comment));
		commentGroup.setOnClickListener(this);
	}

	View shortSubContainer;
	
	TextView goodText;
	TextView badText;
	TextView descText;
	TextView userNameText;
	NumberedTextGroup commentGroup;
	ImageView avatarView;
	boolean collapsed;
	
	/**
	 * Opens the comment screen for the bound post, passing its topic id, card id, author uid and
	 * current comment count as extras.
	 */
	private void openComments() {
		Intent comAC = new Intent();
		comAC.setClass(root.getContext(), CommentAC.class);
 		comAC.putExtra("tid", item.tid);
 		comAC.putExtra("cid", item.cid);
 		comAC.putExtra("feedUid", item.uid);
 		comAC.putExtra("commentCount", item.commentCount);
 		root.getContext().startActivity(comAC);
 		
	}
	/**
	 * Sends the same extras as openComments plus the feed_detail flag, and stores the whole Post
	 * in memory under feed_detail_data before the activity starts.
	 */
	private void openFeedDetail() {
		if (collapsed) {
			return;
		}
		Intent comAC = new Intent();
		comAC.setClass(root.getContext(), CommentAC.class);
 		comAC.putExtra("tid", item.tid);
 		comAC.putExtra("cid", item.cid);
 		comAC.putExtra("feedUid", item.uid);
 		comAC.putExtra("commentCount", item.commentCount);
 		comAC.putExtra("feed_detail", true);
 		PrefsHelper.putMemory("feed_detail_data", item);
 		root.getContext().startActivity(comAC);
	}
	@Override
	protected void onActionResult(int action, boolean success) {
		super.onActionResult(action, success);
		// The count on the Post is incremented at once, but the label is set through handler
		// rather than directly, since this is called from the runnable that performTopicAction
		// passes to runAsync.
		if (success) {
			// action 1 is good, action 2 is bad
			if (action == 1) {
				item.good++;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						goodText.setText("" + item.good);
					}
				});
			} else if (action == 2) {
				item.bad++;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						badText.setText("" + item.bad);
					}
				});
			} 
		} else {
			// On failure the handler gets the fail-toast command with the action code in arg1, in
			// addition to the error the superclass logs.
			Message m = new Message();
			m.what = AppResources.id.cmd_topic_adp_show_fail_tost;
			m.arg1 = action;
			handler.sendMessage(m);
		}
		
	}
	
	/**
	 * Hides the comment group and sets collapsed, so card taps and comment updates in onItemBound
	 * are skipped, and lets the description grow without a height cap.
	 */
	public void collapse() {
		commentGroup.setVisibility(View.GONE);
		collapsed = true;
		descText.setTextSize(20);
		descText.setMaxHeight(Integer.MAX_VALUE);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		int id = view.getId();
		if (id == AppResources.id.flow_item_good) {
			performTopicAction(1);
			startCardAnimation(view);
		} else if (id == AppResources.id.flow_item_bad) {
			performTopicAction(2);
			startCardAnimation(view);
		} else if (id == AppResources.id.flow_item_comments) {
			openComments();
		} else if (id == AppResources.id.card_item_user_avator) {
		
		}
	}
	
	@Override
	public void onItemBound() {
		super.onItemBound();
		
		descText.setText(item.desc);
		goodText.setText("" + item.good);
		
		badText.setText("" + item.bad);
		
		this.timeText.setText(item.timeAgo(this.timeText.getContext()));
		userNameText.setText(this.item.userName);
		// With no icon URL the placeholder image is set, so a recycled holder does not keep the
		// previous author's avatar.
		if (item.userIcon != null) {
			ImageLoader.getInstance().display(avatarView, item.userIcon, null);
		} else {
			avatarView.setImageResource(AppResources.mipmap.ic_user_unknow);
		}
		
		if (!collapsed) {
			if (item.commentCount > 0) {
				// The numbered template is set only while the group still shows zero. For example,
				// a post with 3 comments bound after one with none switches the text and then sets
				// 3, while a post with 0 resets the number and restores the plain label.
				if (commentGroup.getNumber() == 0) {
					commentGroup.setText("有%d条评论");
				}
				commentGroup.setNumber(item.commentCount);
			} else {
				commentGroup.setNumber(0);
				commentGroup.setText(commentGroup.getResources().getString(AppResources.string.txt_com_comment));
			}
		}
	}
}
