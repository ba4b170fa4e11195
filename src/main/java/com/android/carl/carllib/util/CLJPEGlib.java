package com.android.carl.carllib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * JPEG helpers on Android's decoders: crop a region to a file, scale a picture into a box, and
 * decode a large picture band by band. The int results are 0 on success, -1 on failure.
 */
public class CLJPEGlib {

	public interface PixelsListener {
		/**
		 * One band of the picture: xCount tiles one after another in pixels, each packed at its
		 * own width. w and h are the picture's size, yStep the height of a full band, xStep the
		 * width of the last tile of a row (w less the other tiles).
		 */
		void onPixels(int[] pixels, int w, int h, int xStep, int yStep, int xCount);
	}

	public int cropePicture(String src, String dst, int left, int top, int w, int h) {
		try {
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(src, false);
			Bitmap region = decoder.decodeRegion(new Rect(left, top, left + w, top + h), null);
			decoder.recycle();
			return save(region, dst);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int scaledAround(String src, String dst, int maxW, int maxH) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return -1;
		}
		float scale = Math.min(1f, Math.min((float) maxW / bounds.outWidth, (float) maxH / bounds.outHeight));
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap == null) {
			return -1;
		}
		int w = Math.max(1, Math.round(bounds.outWidth * scale));
		int h = Math.max(1, Math.round(bounds.outHeight * scale));
		if (w != bitmap.getWidth() || h != bitmap.getHeight()) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			bitmap.recycle();
			bitmap = scaled;
		}
		return save(bitmap, dst);
	}

	/**
	 * Tiles are at most maxTileWidth wide; a band holds at most maxBandPixels pixels.
	 */
	public int loadLargeImage(String path, int maxTileWidth, int maxBandPixels, PixelsListener listener) {
		try {
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
			int w = decoder.getWidth();
			int h = decoder.getHeight();
			int tileWidth = Math.min(w, maxTileWidth);
			int xCount = (w + tileWidth - 1) / tileWidth;
			int yStep = Math.max(1, Math.min(h, maxBandPixels / w));
			int lastWidth = w - (xCount - 1) * tileWidth;
			for (int top = 0; top < h; top += yStep) {
				int bandHeight = Math.min(yStep, h - top);
				int[] pixels = new int[w * bandHeight];
				int offset = 0;
				for (int left = 0; left < w; left += tileWidth) {
					int tw = Math.min(tileWidth, w - left);
					Bitmap tile = decoder.decodeRegion(new Rect(left, top, left + tw, top + bandHeight), null);
					tile.getPixels(pixels, offset, tw, 0, 0, tw, bandHeight);
					tile.recycle();
					offset += tw * bandHeight;
				}
				listener.onPixels(pixels, w, h, lastWidth, yStep, xCount);
			}
			decoder.recycle();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private int save(Bitmap bitmap, String dst) {
		try (FileOutputStream out = new FileOutputStream(dst)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			bitmap.recycle();
		}
	}
}
