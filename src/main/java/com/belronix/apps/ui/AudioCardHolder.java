/*
 * Feed card holder for audio posts: it shows the post's length on an AudioDurationView and, on
 * tap, plays the cached file or downloads it first. Download progress goes to
 * AudioProgressCallback objects kept in a static SparseArray keyed by the post's hashCode, so a
 * recycled holder can reattach to a download still running for the item it is now bound to.
 * onItemBound restores either the player's progress or such a callback. playOrDownload is reached
 * from a click and again from the callback once a download completes.
 */
package com.belronix.apps.ui;

import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import com.android.carl.carllib.util.ClickDebouncer;
import com.android.carl.carllib.util.DownloadManager;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.belronix.apps.AppResources;
import com.belronix.apps.data.AppRegistry;
import com.belronix.apps.data.Post;
import com.belronix.apps.player.MusicPlayer;

import java.io.File;
import java.io.IOException;

public class AudioCardHolder extends FeedCardHolder{
	AudioDurationView audioView;
	/**
	 * Shared by every holder and created by the first constructor call that finds it null.
	 */
	static DownloadManager downloader;
	/**
	 * Keyed by item.hashCode(); entries outlive any one holder and leave only through
	 * removeCallback.
	 */
	static SparseArray<AudioProgressCallback> callbacksByKey = new SparseArray<AudioProgressCallback>();
	AudioProgressCallback callback;
	
	public AudioCardHolder(View root, int type,Handler handler) {
		super(root, type,handler);
		audioView = (AudioDurationView) root.findViewById(AppResources.id.card_item_audio);
		audioView.setOnClickListener(this);
		
		if(downloader == null){
			downloader = new DownloadManager();
		}
	}
	
	/**
	 * Takes milliseconds: 125000 ms becomes 125 s, which is over 60, giving 2'5"; exactly 60 s is
	 * not over 60, so it shows as 60".
	 */
	private String formatDuration(long length){
		length = length/1000;//convert to second;
		String txt = null;
		if(length > 60){
			long min = length / 60;
			long se = length % 60;
			txt = min + "'"+se +"\"";
		}else{
			txt = length +"\"";
		}
		
		return txt;
	}
	
	public static void removeCallback(int k){
		callbacksByKey.remove(k);
	}
	
	private void startDownload(String path){
		String u = StringHandle.toClOrUrl(item.url, item.providerKey);
		showTip(AppResources.string.txt_downloading);
		AudioProgressCallback cb = getOrCreateCallback();
		downloader.downloadFile(u, path, cb);
	}
	
	/**
	 * With no download registered for the current item, the old callback is detached and the
	 * view's playback reset; otherwise the old callback is detached and the found one is rebound,
	 * so its progress now reaches this holder's view.
	 */
	private void bindCallback(){
		AudioProgressCallback callback = findCallback();
		if(callback == null){
			TagLogger.logDebug(this, "reset ::recover downlaod state is call "+item.desc+"  "+item.hashCode());
			if(this.callback != null){
				this.callback.release2();
			}
			audioView.stopPlayback();
		}else{
			TagLogger.logDebug(this, "binded downlaod state is call "+item.desc +" "+item.hashCode());
			if(this.callback != null){
				this.callback.release2();
			}
			this.callback = callback;
			this.callback.bindHolder(this);
		}
	}
	
	private String cachePath(){
		// Joins the audio directory, tid, "-", cid and the raw url into one path.
		return AppRegistry.audioDir(root.getContext()) + item.tid +"-"+ item.cid + item.url;
	}
	
	/**
	 * Canonical paths resolve ".." segments and links before comparing, and the trailing separator
	 * stops a sibling such as "audio2" matching the prefix "audio". Any IOException counts as
	 * outside.
	 */
	private boolean isInAudioDir(String path){
		try{
			String base = new File(AppRegistry.audioDir(root.getContext())).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return new File(path).getCanonicalPath().startsWith(prefix);
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * An existing callback is returned as is, so repeated taps share one download listener; only a
	 * newly created callback is stored in this holder's field.
	 */
	private AudioProgressCallback getOrCreateCallback(){
		if(item == null){
			return null;
		}
		AudioProgressCallback rv = callbacksByKey.get(item.hashCode());
		if(rv ==  null){
			rv = new AudioProgressCallback(this);
			callbacksByKey.put(item.hashCode(), rv);
			callback = rv;
		}
		
		return rv;
	}
	
	private AudioProgressCallback findCallback(){
		return item==null ? null : callbacksByKey.get(item.hashCode());
	}
	
	public void playOrDownload(){
		// A detached view means the holder no longer shows a card, so nothing is played or
		// fetched.
		if(audioView == null || audioView.getParent() == null)return;
		final String path = cachePath();
		if(!isInAudioDir(path))return;
		File file = new File(path);
		if(file.exists()){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					itemProvider.getMusicPlayer().play(path, (Animatable) audioView.getBackground());
				}
			});
		}else{
			startDownload(path);
		}
	}
	
	@Override
	public boolean bind(Post post,int position){
		return super.bind(post, position);
	}

	public Animatable getAnimatable(){
		return (Animatable) audioView.getBackground();
	}
	
	/**
	 * 0 stands for "no item"; AudioProgressCallback skips registry removal when its key is 0.
	 */
	public int getKey(){
		return item != null ? item.hashCode() : 0;
	}
	
	@Override
	public void onItemBound() {
		super.onItemBound();
		audioView.setText(formatDuration(item.length));
		if(itemProvider!= null){
			MusicPlayer mp = itemProvider.getMusicPlayer();
			// When the player is already on this item's file, the animation resumes from the
			// player's progress instead of download state.
			if(mp.isCurrentPath(cachePath())){
				float p = mp.getProgress((Animatable) audioView.getBackground());
				audioView.resetIcon();
				audioView.playFrom(p);
			}else{
				bindCallback();
			}
		}else{
			bindCallback();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		new ClickDebouncer(handler, v);
		int id = v.getId();
		if(id == AppResources.id.card_item_audio){
			playOrDownload();
		}
	}
}
