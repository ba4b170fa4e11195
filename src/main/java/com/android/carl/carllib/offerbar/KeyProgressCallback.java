/*
 * A base download-progress listener with a public progress field and empty onStart, onComplete and
 * onFail hooks that subclasses override. detach and release do the same thing: they unregister
 * this listener from the CLCenterClient singleton.
 */
package com.android.carl.carllib.offerbar;

import com.android.carl.carllib.util.DownloadManager;

public abstract class KeyProgressCallback implements DownloadManager.ProgressListener {

	public int	progress;

	/** Called when the download starts, ends, or fails; nothing by default. */
	public void onStart(){
	}

	public void onComplete(){
	}

	public void onFail(){
	}

	public void detach(){
		CLCenterClient.getInstance().removeProgressCallback(this);
	}
	
	public void release(){
		CLCenterClient.getInstance().removeProgressCallback(this);
	}
}
