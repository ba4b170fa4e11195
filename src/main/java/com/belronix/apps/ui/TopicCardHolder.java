/*
 * Base holder for post cards in a list: it binds a Post, offers approve and delete manager
 * buttons, and copies the description to the clipboard on long press. performTopicAction reads the
 * card id and post up front and sends the action code through CLCenterClient inside runAsync. It
 * calls onActionResult only if the holder still shows the same card id, and subclasses override
 * onActionResult and onClick and call the superclass versions. Toasts and refresh requests go
 * through the handler passed in by the owner.
 */
package com.belronix.apps.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.util.BaseViewHolder;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.carllib.view.FadeAnimation;
import com.belronix.apps.AppResources;
import com.belronix.apps.UserSession;
import com.belronix.apps.data.Post;
import com.belronix.apps.player.MusicPlayer;

public class TopicCardHolder extends BaseViewHolder<Post> implements View.OnClickListener{
	
	public TopicCardHolder(View itemView, int requestType, Handler handler) {
		super(itemView, requestType);
		this.handler = handler;
		this.deleteButton = itemView.findViewById(AppResources.id.topic_card_manager_delete);
		this.okButton = itemView.findViewById(AppResources.id.topic_card_manager_ok);
		this.timeText = (TextView)itemView.findViewById(AppResources.id.card_time);

		
		// The delete button is made visible only for sessions at level 15 or above; otherwise it
		// keeps the visibility from the layout.
		if (UserSession.isLevelAtLeast15()) {
			this.deleteButton.setVisibility(View.VISIBLE);
		}
		this.okButton.setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);
		
		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// copy the description text to the clipboard
				if ((item.desc != null) && !"".equals(item.desc)){
					ClipboardManager c = (ClipboardManager) root.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					c.setPrimaryClip(ClipData.newPlainText("text_copy", item.desc));
					showToast(root.getContext().getString(AppResources.string.txt_data_copy_end));
					return true;
				} 
				
				return false;
			}
		});
	}
	
	protected Handler handler;
	protected TextView timeText;
	protected View deleteButton;
	protected View okButton;
	ItemProvider itemProvider;
	
	public interface ItemProvider {
		public MusicPlayer getMusicPlayer();
	}
	
	
	@Override
	public void onClick(View view) {
		
		int id = view.getId();
		// Action code 3 approves the card and 5 deletes it; both play the fade snapshot on the
		// tapped button.
		if (id == AppResources.id.topic_card_manager_ok) {
			performTopicAction(3);
			startCardAnimation(view);
		} else if (id == AppResources.id.topic_card_manager_delete) {
			performTopicAction(5);
			startCardAnimation(view);
		}
	}
	
	protected void onActionResult(int action, boolean success) {
		if (!success) {
			TagLogger.logError(this, "handle action fail " + action);
		} else {
			// action 5 is delete
			if (action == 5) {
				// A successful delete asks the owner through handler to refresh the post list; any
				// failed action is only logged.
				handler.sendEmptyMessage(AppResources.id.cmd_topic_adp_post_refresh);
			}
		}
	}
	
	protected void startCardAnimation(View card) {
		FadeAnimation f = new FadeAnimation(card) {
			@Override
			public void onShownChanged(boolean showing) {
			}
			
			@Override
			public void onAnimationStateChanged(boolean state) {
			}
		};
		f.showSnapshot();
	}
	
	public void setItemProvider(ItemProvider provider) {
		this.itemProvider = provider;
	}
	
	/**
	 * Wraps the runnable in a Task whose isFront returns false and hands it to the shared
	 * TaskScheduler.
	 */
	protected void runAsync(Runnable task) {
		Task t = new Task(task){
			
			@Override
			public void onRun() {
				
			}
			
			@Override
			public boolean isFront() {
				
				return false;
			}
		};
		TaskScheduler.getInstance().execute(t);
	}
	
	protected void showToast(final String str) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				DiaDD.showToastText(root.getContext(), str);
			}
		});
	}
	
	protected void performTopicAction(final int action) {
		// cid and the Post are captured before the task starts, so the request carries the ids of
		// the card that was tapped.
		final long cid = item.cid;
		final Post post = getFeed();
		runAsync(new Runnable() {
			@Override
			public void run() {
				CLCenterClient client = CLCenterClient.getInstance();
				boolean success = client.sendTopicCardAction(post.tid, cid, action);
				// the holder may have been rebound to another card meanwhile
				if (item.cid == cid) {
					onActionResult(action, success);
				} else {
					TagLogger.logError(this, "feed cur cid is not same with request cid");
				}
			}
		});
		
	}
	@Override
	public boolean isSameItem(Post feed, int find) {
		// Expanded posts are never reported as the same item; other posts defer to the base
		// comparison.
		if (feed.expanded) {
			return false;
		}
		
		return super.isSameItem(feed, find);
	}
	public Post getFeed() {
		return (Post) item;
	}
	
	protected void showTip(final int res) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				DiaDD.showToastResource(root.getContext(), res);
			}
		});
	}
	
	@Override
	public Object getItem2() {
		return getFeed();
	}

}
