/*
 * ProgressBar with a Runnable that makes the bar visible if hidden and then applies
 * pendingProgress.
 */
package com.belronix.apps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.android.carl.carllib.util.DownloadManager;
import com.android.carl.carllib.util.TagLogger;

import java.util.LinkedList;

public class DownloadProgressView extends ProgressBar{
	LinkedList<Object> pendingItems = new LinkedList<Object>();
	Object lock = new Object();
	int pendingProgress = 0;
	long delay = 100l;
	
	/**
	 * Touches the view, so it must run on the UI thread.
	 */
	Runnable updateRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(getVisibility() != View.VISIBLE){
				setVisibility(View.VISIBLE);
			}
			
			TagLogger.logDebug(this, "dn set prg called" + pendingProgress);
			
			setProgress(pendingProgress);
		}
	};
	DownloadManager downloader = new DownloadManager();
	public DownloadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	
}
