/*
 * Stages a block of RGB pixels as a bitmap and later turns it into a GL texture through the Sprite
 * base. uploadPixels builds the bitmap from a shared pixel array, sets uploading and requests a
 * redraw. flushBitmap, called with a GL context, loads the texture, recycles the bitmap and clears
 * the flag. releaseTexture deletes the texture and drops any bitmap that is still staged.
 */
package com.android.carl.Media.ui;

import android.graphics.Bitmap;

import com.android.carl.carllib.sprite.Sprite;
import com.android.carl.carllib.util.TagLogger;

import javax.microedition.khronos.opengles.GL10;

public class GLBitmapTexture extends Sprite {
	public GLBitmapTexture(int w, int h) {
		width2 = w;
		height2 = h;
	}

	public int uploadPixels(GL10 g, int[] pixels, int offset) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// The array is read row by row with a stride of width2, starting at offset; RGB_565 keeps
		// no alpha.
		bitmap = Bitmap.createBitmap(pixels, offset, width2, width2, height2, Bitmap.Config.RGB_565);
		int pixel = bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1);
		TagLogger.logDebug(this, bitmap.getWidth() + "  " + bitmap.getHeight() + "  "
				+ Integer.toHexString(pixel));
		// lock is static, so every tile shares one monitor for its uploading flag.
		synchronized (lock) {
			uploading = true;
			requestRedraw();
		}
		// offset of the next frame in the pixel buffer
		int i = width2 * height2 + offset;
		// Example: a 64 by 32 tile read from offset 0 returns 2048.
		return i;
	}

	public void setViewport(int x, int y, int w, int h, Fraction aspect) {
	}

	@Override
	public void onSurfaceReady(GL10 gl) {
		super.onSurfaceReady(gl);
		created = true;
	}

	public boolean isValid() {
		boolean valid = textureId != -1;
		return valid;
	}

	public void flushBitmap(GL10 gl) {
		// This needs a bitmap staged by uploadPixels; afterwards that bitmap is recycled, so
		// hasBitmap is false until the next upload.
		loadTexture(gl, bitmap);
		bitmap.recycle();
		synchronized (lock) {
			uploading = false;
			TagLogger.logError(this, "i called notify");
		}
	}

	/** Deletes this tile's texture and drops a bitmap still waiting to load. */
	public void releaseTexture(GL10 gl) {
		if (textureId != -1) {
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
			// -1 marks "no texture", which is what isValid checks.
			textureId = -1;
		}
		if (hasBitmap()) {
			bitmap.recycle();
		}
	}

	public boolean hasBitmap() {
		boolean valid = bitmap != null && !bitmap.isRecycled();
		return valid;
	}

	int width2, height2;
	Bitmap bitmap;
	boolean uploading;
	boolean created;
	static Object lock = new Object();

	@Override
	public int getTextureId() {
		return textureId;
	}
}
