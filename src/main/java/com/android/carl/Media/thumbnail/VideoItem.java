/*
 * Video entry that draws a thumbnail or, until one exists, a fitted file icon, and builds
 * thumbnails itself from MediaStore or ThumbnailUtils, fitted onto a black canvas. Thumbnails live
 * in BitmapRecycler under thumbnailKey and in LocalBitmapCache, and both are moved when getIndent
 * or getMargin changes the file. getIndent renames the file to .carlv and drops its MediaStore
 * record, and getMargin restores the name kept by CarlRecordStore. Each updates path last, after
 * the cache moves and, in getIndent, after deleteFile, which reads path.
 */
package com.android.carl.Media.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.BitmapLoader;
import com.android.carl.Media.bitmap.BitmapRecycler;
import com.android.carl.Media.bitmap.FileHelper;
import com.android.carl.Media.bitmap.ImageTankView;
import com.android.carl.Media.bitmap.LocalBitmapCache;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.Media.ui.CFileItemImage;
import com.android.carl.carllib.loader.AbstractLoader;
import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.loader.BitmapLoader.DecodeResult;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;

import java.io.File;

public class VideoItem extends MediaItem {
	
	TagLogger logger =new TagLogger("Video:"); 
	
	public VideoItem(Context context, String path) {
		super(context,path);
	}
	

	/**
	 * Returns a width x height bitmap, RGB_565 or ARGB_8888 if that fails. It is filled black, or
	 * carries the MediaStore thumbnail, else a ThumbnailUtils frame, fitted by
	 * ImageUtils.applyFitMatrix. Returns null when neither allocation succeeds. The result is also
	 * stored in the bitmap field.
	 */
	private Bitmap createPlaceholder(Context ctx,int width,int height) {
		Bitmap bmMediaThumbnail = null;
		ContentResolver cr = ctx.getContentResolver();
		bmMediaThumbnail = getMediaThumbnail(cr, path);
		if (bmMediaThumbnail == null) {
			bmMediaThumbnail = createVideoThumbnail(path, width, height,
					MediaStore.Video.Thumbnails.MICRO_KIND);
		}
		try{
			bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.RGB_565);
		}catch (Throwable e) {
			try {
				bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
			} catch (Throwable ex) {
				return null;
			}
		}
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		p.setColor(0xFF000000);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL_AND_STROKE);

		if (bmMediaThumbnail == null) {
			canvas.drawColor(0xFF000000);
		} else {
			Matrix matrix = new Matrix();
			ImageUtils.applyFitMatrix(matrix, width, height,
					bmMediaThumbnail.getWidth(),
					bmMediaThumbnail.getHeight(), 0, 0, 0);
			canvas.drawBitmap(bmMediaThumbnail, matrix, p);
		}
		return bitmap;
	}
	
	/**
	 * Moves cached thumbnails to the new path's keys so a rename does not force a re-decode.
	 * In-memory entries move only when animating and a recycler exists, and the disk cache always.
	 */
	private void renameMedia(boolean animation,String oldPath,String newPath) {
		Context ctx = getContext();
		String oldCacheKey = thumbnailKey(oldPath);
		String newCacheKey = thumbnailKey(newPath);
		if (animation && cache != null) {
			// Kind 2 matches the kind that put and getBitmap use for thumbnailKey entries in this
			// class.
			cache.rename(oldCacheKey, newCacheKey, 2);
			cache.rename(ImageTankView.cacheKey2(oldPath), ImageTankView.cacheKey2(newPath),
					1);
		}
		LocalBitmapCache.renameCache(ctx, oldCacheKey, newCacheKey);
	}

	/**
	 * OPTIONS_RECYCLE_INPUT frees the full frame once it is scaled; if scaling throws, the
	 * unscaled frame is returned instead.
	 */
	private Bitmap createVideoThumbnail(String filePath, int width, int height, int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		try{
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}catch(Throwable tr){
			
		}
		return bitmap;
	}
	
	private String thumbnailKey(String path){
		return "d" + path;
	}
	
	/**
	 * Uses path, so getIndent calls it before replacing path. Removes the stored video thumbnail
	 * file and the MediaStore row whose _data equals path.
	 */
	private void deleteFile() {
		Context context = getContext();
		String thumbnail = ImageUtils.findVideoThumbnail(context, path);
		File file = null;
		if(thumbnail != null){
			file = new File(thumbnail);
			if(file != null){
				file.delete();
			}
		}
		if(context != null){
			ContentResolver cr = context.getContentResolver();
			cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data" + "=?",
					new String[] { String.valueOf(path) });			
		}
	}
	
	@Override
	public int getIndent(boolean animation) {
		if(path.toLowerCase().endsWith(".carlv")){
			return 7;
		}
		badgeCount = 1;
		String newPath = renameFile(new File(path), ".carlv");
		renameMedia(animation,path,newPath);
		deleteFile();
		path = null;
		path = newPath;
		return 6;
	}

	/**
	 * Looks up the MediaStore id whose DATA column equals path and returns its MICRO_KIND
	 * thumbnail; no row gives null. The cursor is closed before the thumbnail is fetched.
	 */
	public Bitmap getMediaThumbnail(ContentResolver cr, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		String where =MediaStore.Video.Media.DATA  + "=?";
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID }, where,
				new String[] { String.valueOf(path) }, null);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
		cursor.moveToFirst();
		Bitmap bitmap = null;
		String video_id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
		cursor.close();
		if(video_id != null){
			long videoId = Long.parseLong(video_id);
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId,MediaStore.Video.Thumbnails.MICRO_KIND, options);
		}
		return bitmap;
	}
	@Override
	public MediaItem copy() {
		// Only the path carries over, and no context is passed.
		return new VideoItem(null,path);
	}

	/**
	 * Built once, from the bounds and icon of the first item drawn without a bitmap, then reused
	 * by every VideoItem; matrixLock makes that first build happen once across threads.
	 */
	static Matrix sharedMatrix;
	static Object matrixLock = new Object();
	@Override
	public void draw(Canvas canvas, Paint paint, Context ctx, int viewState) {
		if(bounds == null || bounds.width() == 0 || bounds.height() == 0) return;
		int top = bounds.top;
		int left = bounds.left;
		
		// viewState scales the offset as a fraction of 1024: offsetX 300 at viewState 256 adds 75.
		if(offsetX != 0){
			left += offsetX*viewState>>10;
		}
		if(offsetY != 0){
			top += offsetY*viewState>> 10;
		}
		if(bitmap!= null && !bitmap.isRecycled()){
			loaded = false;//display latest bitmap queue
			canvas.drawBitmap(bitmap,left,top, paint);
		}else{
			bitmap = null;
			Bitmap loading = imageResources.getFileIcon(6);
			if(sharedMatrix == null){
				synchronized (matrixLock) {
					if(sharedMatrix == null){
						sharedMatrix = new Matrix();
						ImageUtils.applyFitMatrix(sharedMatrix, bounds.width(),computeBitmapHeight(),
								loading.getWidth(), loading.getHeight(), 0, 0,0);
					}
				}
			}
			// The shared matrix holds only the fit, so the canvas is moved to the item's corner
			// and restored afterwards.
			canvas.save();
			canvas.translate(left, top);
			canvas.drawBitmap(loading, sharedMatrix, paint);
			canvas.restore();
			
			// loaded stays true once a request is accepted, so later draws do not queue another
			// load.
			if(!loaded){
				logger.error("  request to load " + flags + "--------------");
				loaded = BitmapLoader.getInstance().requestLoad(this, bounds.width(),
						computeBitmapHeight(), path, flags,0);
				logger.debug("my added" + loaded + "  "+ flags);
			}
		}
		drawBadge(canvas,left,top,paint);
		drawAt(canvas,left,top);
		drawViewIcon(canvas,left,top,paint);
	}
	
	BitmapRecycler cache = BitmapRecycler.getInstance();
	@Override
	public boolean loadFromCache(String flexString,int flag) {

		Bitmap bitmap = cache.getBitmap(thumbnailKey(flexString),
				2,flags);
		// A hit replaces the bitmap and refreshes the view; a miss leaves it unchanged.
		if (bitmap != null && !bitmap.isRecycled()) {
				this.bitmap = bitmap;
				refresh();
				return true;
		}
		return false;
	
	}
	@Override
	public boolean canPrefetch(String path,int screenWidth ,int screenHeight,int viewState) {
		TagLogger.logDebug(this,"laod on my own thread  "+ (Looper.myLooper() == Looper.getMainLooper()));
		// loaded is set first so draw does not request a load meanwhile. A stored bitmap is cached
		// as it is. Otherwise a screen-sized bitmap is drawn from the MediaStore or extracted
		// frame with file icon 6 on top, and it is cached only when a frame existed, so a black
		// placeholder is rebuilt next time. Returns false only when badgeCount is 1 and
		// CarlRecordStore has no original name.
		loaded = true;
		Context context = getContext();
		bitmap = BitmapLoader.getInstance().loadBitmap(context, this.thumbnailKey(path));
		if (bitmap != null && !bitmap.isRecycled()) {
				cache.put(thumbnailKey(path),flags, bitmap,
						2, 0);
		} else {
			if (badgeCount == 1 && CarlRecordStore.findOrigName(context, FileHelper.getFileName(path)) == null) {
				return false;
			}
			Bitmap thumbnail = getMediaThumbnail(context.getContentResolver(), path);
			if (thumbnail == null) {
				thumbnail = createVideoThumbnail(path, screenWidth, screenHeight,MediaStore.Video.Thumbnails.MICRO_KIND);
			}
			try{
				bitmap = Bitmap.createBitmap(screenWidth, screenHeight,Bitmap.Config.RGB_565);
			}catch (Throwable e) {
				 bitmap = Bitmap.createBitmap(screenWidth, 
						 screenHeight,Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(0xFF000000);
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.FILL_AND_STROKE);

			if (thumbnail == null) {
				canvas.drawColor(0xFF000000);
			} else {
				Matrix matrix = new Matrix();
				ImageUtils.applyFitMatrix(matrix, screenWidth, screenHeight,
						thumbnail.getWidth(),
						thumbnail.getHeight(), 0, 0, 0);
				canvas.drawBitmap(thumbnail, matrix, p);
			}
			
			Bitmap loading = imageResources.getFileIcon(6);
			Matrix matrix = new Matrix();
			ImageUtils.applyFitMatrix(matrix, screenWidth,screenHeight,
					loading.getWidth(), loading.getHeight(), 0, 0,0);
			canvas.drawBitmap(loading, matrix, p);
		
			if(thumbnail != null){
				cache.put(thumbnailKey(path),flags, bitmap,2, 1);
				// The frame has already been drawn into bitmap, so its own memory is freed here.
				thumbnail.recycle();				
			}
			refresh();
		}
		return true;
	}
	@Override
	public int getPreferredHeight() {
		return 300;
	}
	@Override
	public int getMargin(boolean animated) {
		// Reverses getIndent: paths not ending in .carlv return 4 and a missing record returns 1.
		// Otherwise the file moves back to its recorded name in the same folder, the caches
		// follow, badgeCount becomes 0, and 3 is returned.
		if(!path.toLowerCase().endsWith(".carlv")){	
			return 4;
		}
		File encryptedFile = new File(path);
		String origName = CarlRecordStore.findOrigName(getContext(),encryptedFile.getName());
		if(origName == null)
			return 1;
		origName = FileHelper.getFileName(origName);
		String decryptedPath = encryptedFile.getParentFile().getAbsolutePath() + "/" + origName;
		badgeCount = 0;
		String newPath = FolderItem.moveFile(path,decryptedPath);
		renameMedia(animated, path, newPath);
		path = null;
		path = newPath;
		return 3;
	}

	@Override
	public void refreshBitmap(){
		CFileItemImage itemIv = (CFileItemImage)host.getBgImage();
		itemIv.setForgeGround(getContext().getResources().getDrawable(R.drawable.ic_movie));
		String normalizedPath = StringHandle.withScheme(path, 4);
		// The loader calls decode with the target size. It builds the placeholder at that size and
		// reports sample size 4, or returns null once the host or its context is gone.
		ImageLoader.getInstance().display(itemIv, normalizedPath,new AbstractLoader() {
			@Override
			public DecodeResult decode(String str, int tw, int th) {
				if(host == null || host.getContext() == null) return null;
				TagLogger.logDebug(this, " is main thread ?"+ (Looper.getMainLooper() == Looper.myLooper()));
				bitmap = createPlaceholder(host.getContext(), tw, th);
				DecodeResult result = new DecodeResult(bitmap,tw,th);
				result.sampleSize = 4;
				return result;
			}

			@Override
			public void onLoadFailed(ImageView v) {
				
			}
		});
	}


	@Override
	public void prepareView() {
		// Crops the image to fill the view and shows the overlay view for this video entry.
		CFileItemImage itemIv = (CFileItemImage)host.getBgImage();
		itemIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		host.getOverlayView().setVisibility(View.VISIBLE);		
	}
}
