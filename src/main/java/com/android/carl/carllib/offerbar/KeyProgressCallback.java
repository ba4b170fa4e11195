package com.android.carl.carllib.offerbar;

import com.android.carl.carllib.util.DownloadManager;

public abstract class KeyProgressCallback implements DownloadManager.ProgressListener {

	public int	progress;
	
	public void detach(){
		CLCenterClient.getInstance().removeProgressCallback(this);
	}
	
	public void release(){
		CLCenterClient.getInstance().removeProgressCallback(this);
	}
}
