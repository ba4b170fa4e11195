/*
 * Renders a thumbnail bitmap of a requested size: a white background, the source bitmap fitted and
 * centred, and a stroke border on top, all using paints from the shared icon cache. A new bitmap
 * is allocated only when the recycler reports room for it; otherwise renderFrame returns null.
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
import com.android.carl.Media.thumbnail.FolderItem;
import com.android.carl.carllib.util.ImageUtils;

public class ThumbnailRenderer {

	public ThumbnailRenderer(FolderItem sourceFile) {
		this.source = sourceFile;
		config = FileIconCache.getInstance();
		bitmapPaint = config.getPaint();
	}

	public Bitmap renderFrame(Context ct, Bitmap bitmap, int index, int blur, int n,
			int n2) {
		Point point = config.getViewSize();
		// Because >> binds more loosely than -, this is half of (height - width); a 720 by 1280
		// view gives 280.
		int n3 = point.y - point.x >> 1;
		Bitmap bitmap2;
		// only allocate when the recycler reports enough room for an ARGB_8888 bitmap
		if (!BitmapRecycler.getInstance().hasRoomFor(ct,
				n * n2 * 4, index, config.getFlags(), n3)) {
			bitmap2 = null;
		} else {
			bitmap2 = Bitmap.createBitmap(n, n2, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap2);
			canvas.drawRect(0f, 0f, n, n2, config.getWhitePaint());
			// A null or recycled source still produces a white bitmap with a border.
			if (bitmap != null && !bitmap.isRecycled()) {
				Matrix matrix = new Matrix();
				ImageUtils.applyFitCenter(matrix,
						bitmap.getWidth(), bitmap.getHeight(),
						n, n2, false);
				canvas.drawBitmap(bitmap, matrix, bitmapPaint);
			}
			// The border is drawn last so it lies over the edges of the fitted picture.
			canvas.drawRect(0f, 0f, n, n2, config.getStrokePaint());
		}
		return bitmap2;
	}

	FileIconCache config;
	Paint bitmapPaint;
	FolderItem source;
}
