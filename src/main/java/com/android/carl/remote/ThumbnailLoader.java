/*
 * Process-wide singleton that fetches scaled thumbnails on TransferWorker's handler thread and
 * remembers, for each remote path, the local file it was saved to. loadThumbnail hands its work to
 * the handler, checks the shared cache, downloads on a miss, and reports the local path or null
 * through LoadCallback. releaseResources deletes the temp files and empties the cache together, so
 * no entry points to a deleted file.
 */
package com.android.carl.remote;

import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TempFiles;
import com.app.cache.AvlTree;

public class ThumbnailLoader extends TransferWorker {
	private static ThumbnailLoader instance;
	public static synchronized ThumbnailLoader getInstance() {
		if (instance == null) {
			instance = new ThumbnailLoader();
		}
		return instance;
	}
	private ThumbnailLoader(){
		
	}

	/**
	 *  缩略图缓存：远端路径到本地文件路径；
	 */
	static AvlTree<String, String> thumbCache = new AvlTree<String, String>() {
		@Override
		public int compare2(String o1, String o2) {
			return StringHandle.compareStrings(o1, o2, true);
		}
	};

	/** 可被任意线程调用；
	 */
	public void loadThumbnail(final String path,final int width,final int height,final LoadCallback callback ){
		// Without a handler the callback gets null at once, on the caller's thread.
		if(handler==null){
			if(callback!=null){
				callback.onLoaded(null);
			}
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				String cachePath=null;
				// Cache lookups and downloads run only on the handler thread, so the client is
				// used from one thread.
				if(connected){
					cachePath= thumbCache.get(path);
					if(cachePath==null){
						cachePath= client.downloadScaled(context,path,width, height);
						thumbCache.put(path, cachePath);
					}
				}
				//调用回调代码；
				if(callback!=null){
					callback.onLoaded(cachePath);
				}
			}});
	}
	

	/**
	 * 通知thumb执行清理
	 */
	@Override
	public void releaseResources() {
		TempFiles.deleteTempFiles();
		thumbCache.clear();
	}
	
	public interface LoadCallback{
		
		public void onLoaded(String path);
	}
}
