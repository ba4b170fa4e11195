/*
 * Shows one image in a full-screen CollageView overlay attached over a given view, decoding it on
 * TaskScheduler tasks. load picks the source: an existing local file is decoded directly, a path
 * already mapped in TempFileCache is decoded from its cached copy, and anything else is downloaded
 * to a fresh temp path first. Each successful decode records the source-to-file mapping, so the
 * next load of the same path skips the download. Dismissing the overlay clears collageView and
 * recycles the shown bitmap, and bitmaps that arrive after that are recycled instead of shown.
 */
package com.belronix.apps.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.android.carl.carllib.loader.Task;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.NetUtils;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.TempFileCache;
import com.android.carl.carllib.view.FadeAnimation;
import com.belronix.apps.collage.CollageView;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class BitmapLoader {

	private BitmapLoader() {
		super();
	}

	List<String> loadingPaths = new LinkedList<String>();

	/**
	 * Returns a new instance on each call, so loading paths and the overlay are not shared between
	 * callers.
	 */
	public synchronized static BitmapLoader getInstance() {
		return new BitmapLoader();
	}
	
	final int maxWidth=1200;
	final int maxHeight = 1200;
	Bitmap currentBitmap;
	CollageView collageView;
	Object lock = new Object();
	/**
	 * Once the overlay has been dismissed the decoded bitmap has no owner and is recycled here;
	 * otherwise it becomes currentBitmap so dismissal can recycle it.
	 */
	private void applyBitmap(final Bitmap bitmap,final String path){
		if(collageView!=null){
			currentBitmap=bitmap;
			collageView.setBitmap(bitmap);
		}else if(bitmap!=null){
			//recycle bitmap
			bitmap.recycle();
		}
	}

	private void attachView(View view){
		attachTo(view.getContext(), view);
	}
	
	private void showLocalImage(View view, final String path){
		attachView(view);
		TaskScheduler.getInstance().execute(new Task() {
			@Override
			public void onRun() {
				decodeAndApply(path,path);
			}
			@Override
			public boolean isFront() {
				return true;
			}
		});
	}

	private void downloadAndShow(View view, final String path, final int mode,
			final String dest) {

		// A path already being downloaded is rejected before any overlay is attached, so a
		// repeated request opens no second view.
		if (loadingPaths.contains(path)) {
			TagLogger.logError(this,
					"this path is on loading..., duplicated request");
			return;
		}
		attachView(view);
		loadingPaths.add(path);
		TaskScheduler.getInstance().execute(new Task() {

			@Override
			public void onRun() {
				int[]extra={0,0};
				// parseUri returns the address and fills extra; extra[0] picks the downloader and
				// extra[1] is passed on to CLCenterClient, while any other extra[0] downloads
				// nothing.
				String outUri=StringHandle.parseUri(path, extra);
				if(extra[0]==2){
					boolean suc = false;
					try {
						suc = new NetUtils().downloadFile(outUri, dest, null, false);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(suc){
						decodeAndApply(dest, path);
					}else{
						TagLogger.logError(this, "failed to download file");
					}
				}else if(extra[0]==1){
					int connection = CLCenterClient.getInstance()
							.connectCLCenter();
					if (connection > 0) {
						String downloadPath = CLCenterClient.getInstance()
								.downloadFile(connection, outUri, dest, extra[1]);
						if (downloadPath != null) {
							TagLogger.logDebug(this, "download file success");
							decodeAndApply(downloadPath, path);
						}
						CLCenterClient.getInstance().disconnectClCenter(
								connection);
					}
				}
				// Runs after every branch, so the path can be requested again once this attempt
				// ends, with or without success.
				loadingPaths.remove(path);
			}

			@Override
			public boolean isFront() {
				return true;
			}
		});
	}
	/**
	 * Decodes within a 1200 by 1200 bound; for local images imgPath and srcPath are the same, so
	 * the cache maps the path to itself.
	 */
	private void decodeAndApply(String imgPath,String srcPath){
		Bitmap bitmap = ImageUtils.decodeSampled(imgPath, maxWidth,
				maxHeight, 0.8f, false, false,null);
		
		if(bitmap!=null){
			TempFileCache.getInstance().putValue(srcPath, imgPath);
		}
		applyBitmap(bitmap, srcPath);
	}

	public void attachTo(Context context,View root){
		
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-1, -1);
		collageView = new CollageView(context);
		// Captured separately because collageView is nulled when the overlay hides, while
		// canDismiss still needs this view.
		final CollageView shownView = collageView;
		collageView.setLayoutParams(params);
		collageView.attachView(root);
		FadeAnimation fa=new FadeAnimation(collageView) {
			
			@Override
			public void onShownChanged(boolean shown) {
				if(shown){
					return;
				}
				collageView=null;
				if(currentBitmap!=null){
					TagLogger.logDebug(this, "large bitmap recycled");
					currentBitmap.recycle();
					currentBitmap=null;
				}
			}
			
			@Override
			public void onAnimationStateChanged(boolean animating) {
			}
			@Override
			public boolean canDismiss() {
				shownView.dismiss(this);
				return true;
			}
		};
		// Zero duration shows and hides the overlay instantly, and the back key dismisses it.
		fa.setAnimDuration(0);
		fa.setCancelOnBack(true);
		fa.show(root);
	}
	
	public interface BitmapSource{
		public Bitmap provide();
	}

	public void showBitmapFrom(View view,final BitmapSource source){

		attachView(view);
		TaskScheduler.getInstance().execute(new Task() {
			@Override
			public void onRun() {
				Bitmap bitmap=source.provide();
				applyBitmap(bitmap, null);
			}
			@Override
			public boolean isFront() {
				return true;
			}
		});
	}
	
	public void load(View view,String path,int mode) {
		if(new File(path).exists()){
			showLocalImage(view, path);
		}else{
			String localPath = TempFileCache.getInstance().getValue(path);
			if (localPath != null) {
				showLocalImage(view, localPath);
			} else {
				downloadAndShow(view, path, mode, TempFileCache.getInstance()
						.createTempPath(view.getContext(), path));
			}
		}

	}

}
