/*
 * Builds a fixed-size thumbnail bitmap from a source bitmap using shared state from the
 * FileIconCache singleton. createThumbnail first asks BitmapRecycler whether there is room for the
 * new bitmap and returns null if not. It then fills an ARGB_8888 canvas with the white paint and
 * draws the source scaled to fit and centered. Last, it calls drawBackground, which paints over
 * the whole canvas, on top of the image already drawn.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.android.carl.Media.bitmap.BitmapRecycler;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.bitmap.MatrixUtil;
import com.android.carl.carllib.util.ImageUtils;

public class PhotoRenderer {
	FileIconCache iconCache = FileIconCache.getInstance();

	public PhotoRenderer(){
	}
	
	/**
	 * Covers the full canvas: the cache's thumbnail is scaled to the canvas size by MatrixUtil,
	 * and when the cache has no thumbnail a rectangle in the stroke paint is drawn instead.
	 */
	private void drawBackground(Canvas canvas){
		Bitmap b = iconCache.getThumbnail();
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();
		if(b == null){
			canvas.drawRect(0, 0, width, height, iconCache.getStrokePaint());
			
		}else{
			Matrix matrix = MatrixUtil.createScaleMatrix(width, height, b.getWidth(), b.getHeight());
			canvas.drawBitmap(b, matrix, iconCache.getPaint());
		}
	}
	

	
	public Bitmap createThumbnail(Context context, Bitmap bitmap, int type, int id, int maxSide, int cols, int cacheFlag){
		Bitmap canvasBitmap = null;
	
		Point point = iconCache.getViewSize();
		// Half the gap between the view's height and width, using a shift; for a 1080x1920 view
		// size, 1920 - 1080 = 840 and 840 >> 1 = 420. A negative gap rounds down.
		int pixels = point.y - point.x;
		int oriH = pixels >> 1;
		
		// The byte estimate is 4 bytes per ARGB_8888 pixel, so a 200 by 300 thumbnail needs 200 *
		// 300 * 4 = 240000 bytes.
		if(BitmapRecycler.getInstance().hasRoomFor(
				context, maxSide * cols * 4, type, iconCache.getFlags(), oriH) == false)
		{
			return null;
		}
		canvasBitmap = Bitmap.createBitmap(maxSide, cols, Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(canvasBitmap);
		Paint p = iconCache.getWhitePaint();
		canvas.drawRect(0, 0, maxSide, cols, p);
		if(canvasBitmap == null){
			return null;
		}
		Matrix matrix = new Matrix();
		ImageUtils.applyFitCenter(matrix, bitmap.getWidth(), bitmap.getHeight(), maxSide, cols, false);
		// Callers passing any cacheFlag other than -1 give up the source bitmap here and must not
		// draw it afterwards.
		canvas.drawBitmap(bitmap, matrix, p);
		// the source bitmap is kept only when the flag is -1
		if(cacheFlag != -1)
			bitmap.recycle();
		
		// draw the background of thumbnail
		drawBackground(canvas);		
		return canvasBitmap;
	}


}
