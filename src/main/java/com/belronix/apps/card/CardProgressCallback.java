/*
 * Extends a download progress callback with a target file path and a plugin item. On completion it
 * hands the path to the PathListener before running the parent's completion handling.
 * PluginInstaller sets all three before starting the download.
 */
package com.belronix.apps.card;

import com.android.carl.carllib.offerbar.KeyProgressCallback;
import com.belronix.apps.card.model.PluginItem;

public abstract class CardProgressCallback extends KeyProgressCallback{
	
	PathListener listener;
	
	String filePath;
	PluginItem info;

	@Override
	public void onComplete() {
		
		if( listener != null) {
			listener.onFilePath(filePath);
		}
		super.onComplete();
	}
	
	public interface PathListener {
		public void onFilePath(String path);
	}
	
	public void setInfo(PluginItem info) {
		this.info = info;
	}
	
	public void setListener(PathListener listener) {
		this.listener = listener;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public PluginItem getInfo() {
		return info;
	}
	
}
