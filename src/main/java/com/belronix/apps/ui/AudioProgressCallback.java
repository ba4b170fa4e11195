/*
 * Download listener for one audio post, holding its holder weakly plus the holder's key. Each
 * event is posted to the main handler so views are touched on the UI thread. onComplete removes
 * the registry entry, zeroes the view's progress and calls playOrDownload, which now finds the
 * file. release does the same removal and reset; release2 detaches without touching the registry.
 */
package com.belronix.apps.ui;

import android.os.Build;
import android.os.Handler;

import com.android.carl.carllib.offerbar.KeyProgressCallback;
import com.android.carl.carllib.util.serverlog.CLApplication;

import java.lang.ref.WeakReference;

class AudioProgressCallback extends KeyProgressCallback{
	WeakReference<AudioCardHolder> holderRef;
	int holderKey;
	Handler handler;
	
	public AudioProgressCallback(AudioCardHolder holder) {
		holderRef = new WeakReference<AudioCardHolder>(holder);
		holderKey = holder.getKey();
		handler = CLApplication.getMainHandler();
	}
	
	/**
	 * Returns the view only if the holder is alive and the view is attached (isAttachedToWindow
	 * from API 19, a parent check below that); otherwise null, so updates aimed at a gone or
	 * recycled card are dropped.
	 */
	private AudioDurationView currentAudioView(){
		AudioCardHolder holder = holderRef.get();
		AudioDurationView audioView = null;
		if(holder != null){
			audioView = holder.audioView;
			boolean ok = audioView != null;
			
			if(ok){
				if(Build.VERSION.SDK_INT >= 19){
					ok = audioView.isAttachedToWindow();
				}else{
					ok = audioView.getParent() != null;
				}
			}
			if(!ok){
				audioView = null;
			}
		}
		return audioView;
	}

	@Override
	public void onComplete() {
		super.onComplete();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// A zero key means release2 ran or there was no item, so the registry is left
				// alone.
				if(holderKey != 0){
					AudioCardHolder.removeCallback(holderKey);
				}
			}
		});
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AudioDurationView video = currentAudioView();
				if(video != null){
					video.setProgress(0);
					AudioCardHolder holder = holderRef.get();
					if(holder != null){
						holder.playOrDownload();
					}
				}
			}
		});
	}

	@Override
	public void onProgress(final long total, final long done) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AudioDurationView audioView = currentAudioView();
				if(audioView != null && done >= 0){
					// done 512 of total 2048 gives 0.25; a negative done is skipped.
					audioView.setProgress(done* 1.0f/total);
				}
			}
		});
	}

	/**
	 * Lets a recycled holder take over a running download.
	 */
	public void bindHolder(AudioCardHolder holder){
		holderRef = new WeakReference<AudioCardHolder>(holder);
		holderKey = holder.getKey();
	}
	
	@Override
	public void release() {
		super.release();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(holderKey != 0){
					AudioCardHolder.removeCallback(holderKey);
				}
			}
		});
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AudioDurationView audioView = currentAudioView();
				if(audioView != null){
					audioView.setProgress(0);
				}
			}
		});
	}
	
	/**
	 * With the reference cleared and key 0, later events neither update a view nor remove the
	 * registry entry.
	 */
	public void release2(){
		holderRef.clear();
		holderKey = 0;
	}
}
