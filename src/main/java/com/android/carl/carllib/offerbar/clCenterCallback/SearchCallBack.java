package com.android.carl.carllib.offerbar.clCenterCallback;

import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.util.ListenerTask;
import com.android.carl.carllib.util.MainThreadCallback;

/**
 * A topic search: the keyword, and the listener that gets the server's answer on the main thread.
 */
public class SearchCallBack extends MainThreadCallback<SearchCallBack.ResultListener> implements ListenerTask.TaskListener {

	public interface ResultListener {
		void onResponse(CLCenterClient.Responce response);
	}

	public String keyword;

	public SearchCallBack(ResultListener listener, String keyword) {
		super(listener);
		this.keyword = keyword;
	}

	/** args[0] is the server's Responce. */
	public void notifyResponse(Object[] args) {
		dispatch(args);
	}

	@Override
	public void onResult(ResultListener listener, Object... args) {
		listener.onResponse((CLCenterClient.Responce) args[0]);
	}

	@Override
	public void onStart(Object data) {
	}

	@Override
	public void onSuccess(Object data) {
	}

	@Override
	public void onFailure(Object data) {
	}
}
