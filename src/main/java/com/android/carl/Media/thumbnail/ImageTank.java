/*
 * Holds one full-size bitmap with its on-screen rectangle, scale and EXIF rotation, and paints it
 * through a matrix built from them. setSource reads the rotation. loadBitmap, switchBitmap and
 * replaceBitmap then install a bitmap and either fit it to the current rectangle or match it
 * against it, with prepareRotation keeping rotateMatrix in step. showPending promotes nextImage,
 * and recycle frees what the tank holds according to loaded and keepLarge.
 */
package com.android.carl.Media.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import com.android.carl.Media.bitmap.ImageTankView;
import com.android.carl.Media.bitmap.XorFileUtil;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.TagLogger;

public class ImageTank extends Bounds{
	Matrix drawMatrix;
	/**
	 * Rotation by rotation2 plus the shift back to positive coordinates; prepareRotation creates
	 * it on first use, and draw reads it whenever rotation2 is not 0.
	 */
	Matrix rotateMatrix;
	private String source;
	private int rotation2;
	public Bitmap image;
	public boolean keepLarge;
	/**
	 * Set once a replacement is installed; after that needsReload and showPending report no
	 * further work, and recycle frees image only while this is set.
	 */
	public boolean loaded;
	public boolean showMark;
	public Bitmap nextImage;
	
	public ImageTank(int sceenWidth,int sceenHeight){
		super(sceenWidth,sceenHeight);
		drawMatrix = new Matrix();
	}
	
	/**
	 * A rotation2 of 90 or 270 swaps the sides, so these return the size as shown; null gives 0.
	 */
	private int orientedWidth(Bitmap bm){
		if(bm == null) return 0;
		return rotation2%180 == 0?bm.getWidth():bm.getHeight();
	}
	private int orientedHeight(Bitmap bm){
		if(bm == null) return 0;
		return rotation2%180 == 0?bm.getHeight():bm.getWidth();
	}
	
	
	public void loadBitmap(Bitmap bm) {
		Log.d("LPImageTank","-------load bitmap" + source);
	    if(bm == null || bm.isRecycled()) return;
	    image = bm;
		fitBitmap(image,1);
	}
	
	public void draw(Canvas canvas,Paint paint){
		TagLogger.logError(this, "draw called " + left +"  "+ top+ "  "+ scale +"  ::"+key);
		if(image != null && !image.isRecycled()){
			// Each post step applies after the previous one: rotate and shift into place, then
			// scale, then move to left and top.
			drawMatrix.reset();
			if(rotation2 == 0){
				drawMatrix.setScale(scale, scale);
			}else{
				drawMatrix.set(rotateMatrix);
				drawMatrix.postScale(scale, scale);				
			}
			drawMatrix.postTranslate(left, top);
			canvas.drawBitmap(image, drawMatrix, paint);
		}
		if(showMark){
			canvas.drawBitmap(ImageTankView.placeholderBitmap,ImageTankView.swipeThreshold,2, paint);
		}
	}
	
	/**
	 * Writes a cover layout into another Bounds without changing this one; the factor is capped at
	 * 1.5 and the result is centred, so offsets go negative when it overflows. Example: screen
	 * 1080x1920 and image 1000x1000 give 1.92, capped to 1.5, so the result is 1500x1500 at left
	 * -210, top 210.
	 */
	public void layoutInto(Bounds another,int screenWidth,int screenHeight){
		if(image == null) return;
		int width = orientedWidth(image);
		int height = orientedHeight(image);
		float ratioW = 1.0f*screenWidth/width;
		float ratioH = 1.0f*screenHeight/height;
		// take the larger ratio so the image fills the screen
		if(!(ratioW < ratioH)){
			ratioH = ratioW;
		}
		final float maximumScale = 1.5f;
		if(ratioH > maximumScale) ratioH = maximumScale;
		
		width *= ratioH;
		height *= ratioH;
		
		int left = screenWidth - width >> 1;
		int top = screenHeight - height >> 1;
		
		another.setRect(left, top, width + left, height  + top);
		another.scale = ratioH;
		another.rotation = rotation;
	}
	
	/**
	 * Call before installing a bitmap, since rotation2 feeds prepareRotation and every oriented
	 * size.
	 */
	public void setSource(String source){
		this.source = source;
		rotation2 = ImageUtils.readExifRotation(this.source);
	}
	
	/**
	 * Reads only the source header, divides its size by ImageUtils.calcInSampleSize, and returns
	 * true when the held bitmap is at least 5 pixels smaller on either side. Example: a 4000x3000
	 * source at sample 2 gives 2000x1500, so a held 1000x750 bitmap needs reloading.
	 */
	public boolean needsReload(int screenWidth,int screenHeight){
		if(image == null || image.isRecycled()) return true;
		if(loaded) return false;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new XorFileUtil().openDecryptedStream(source);
		try{
			BitmapFactory.decodeStream(in, null, options);
		}finally{
			try{
				if(in != null) in.close();
			}catch(IOException e){
				Log.w("LPImageTank","close stream failed", e);
			}
		}
		int inSampleSize = ImageUtils.calcInSampleSize(0.8f, screenWidth, screenHeight, options.outWidth, options.outHeight, false, false);
		options.outWidth /= inSampleSize;
		options.outHeight /= inSampleSize;
		int deltaW = image.getWidth() - options.outWidth;
		int deltaH = image.getHeight() - options.outHeight;
		return deltaW <= -5|| deltaH <= -5;
	}
	public boolean showPending(int mode, int screenWidth, int screenHeight) {
	   	if(loaded) return true;
	   	if(nextImage != null && !nextImage.isRecycled()){
	   		// detach the pending bitmap first so recycle() does not free it
	   		Bitmap pending = nextImage;
	   		nextImage = null;
	   		replaceBitmap(pending,null,mode, screenWidth, screenHeight);
	   		return true;
	   	}
	   	return false;
	}
	
	/**
	 * Reads the size from image, not bm, so callers assign image first. Fits within the current
	 * rectangle's size without enlarging and centres from 0,0: a 1080x1920 box and a 2160x1440
	 * image give a factor of 0.5, so 1080x720 at left 0, top 600. Both scale and rotation get the
	 * factor.
	 */
	private void fitBitmap(Bitmap bm,int scale){
		prepareRotation(bm,rotation2);
		int width = orientedWidth(image);
		int height = orientedHeight(image);
		width *= scale;
		height *= scale;
		int sWidth = this.width();
		int sHeight = this.height();
		float r1 = 1.0f*sWidth/width;
		float r2 = 1.0f*sHeight/height;
		float ratio = r1<r2?r1:r2;
		if(ratio > 1) ratio = 1;
		width *=ratio;
		height *=ratio;
		if(width == 0) width = 1;
		if(height == 0) height = 1;
		this.left = sWidth - width >> 1;
		this.top = sHeight - height >> 1;
		setRect(this.left, this.top, this.left+width, this.top+height);
		this.scale = this.rotation = scale*ratio;
	}
	
	/**
	 * replace displayed bitmap.
	 * when success, this method does not recycle the bitmap
	 * on failed, the bitmap is NOT recycled too.
	 */
	public boolean switchBitmap(Bitmap bm,int screenWidth,int screenHeight){
	   	// Keeps the current rectangle when the aspect ratios agree within 0.01 and sets scale so
	   	// bm covers it: an old 540x360 rectangle and a new 1080x720 bitmap give 0.5. On a mismatch
	   	// it refits to the screen and returns false, with image and loaded already updated.
	   	if(bm == null || bm.isRecycled()) return false;
   		prepareRotation(bm,rotation2);
   		int oldWidth = this.width();
   		int oldHeight = this.height();
   		int width = orientedWidth(bm);
   		int height = orientedHeight(bm);
	    image = bm;
	   	loaded = true;
	   	float xRatio = 1f*oldWidth/width;
	   	float ratioDiff = xRatio - 1f*oldHeight/height;
	   	if(ratioDiff > 0.01 || ratioDiff < -0.01){
    		TagLogger.logError(this,"er: switch matrix rate er" + ratioDiff);
    		setRect(0,0,screenWidth,screenHeight);
    		fitBitmap(bm,1);
    		return false;
	   	}
	   	
	   	this.scale = xRatio;
		float ratio1 = 1f*screenWidth/width;
		float ratio2 = 1f*screenHeight/height;
		float ratio = ratio1 < ratio2?ratio2:ratio1;
		this.rotation = ratio > 1?1:ratio;
		
		drawMatrix.reset();
		{
			drawMatrix.setScale(scale, scale);
			drawMatrix.postTranslate(left, top);
		}

		return true;
	}
	private void prepareRotation(Bitmap bm,int rotation){
		if(rotateMatrix == null){
			rotateMatrix = new Matrix();
		}
		rotateMatrix.setRotate(rotation);
		//caution: postTranslate only after a valid rotation
		applyRotation(rotateMatrix,bm.getWidth(),bm.getHeight());
	}
	/**
	 * Rotating about the origin leaves the bitmap in negative space: 90 degrees puts x in
	 * [-height,0], 270 puts y in [-width,0], and 180 does both, hence each shift.
	 */
	private void applyRotation(Matrix mx,int width, int height) {
		switch (rotation2) {
		case 0:
			return;
		case 90:// 顺时针90
			mx.postTranslate(height, 0);
			break;
		case 180:
			mx.postTranslate(width, height);
			break;
		case 270:
			mx.postTranslate(0, width);
			break;
		}
	}
	/**
	 * replace displayed bitmap.
	 * the new bitmap is not recycled by this method.
	 */
	public boolean replaceBitmap(Bitmap bm,Bounds source,int mode,int screenWidth,int screenHeight) {
	   	if(image == null || image.isRecycled()){
	   		image = bm;
	   		loaded = true;
			setRect(0, 0, screenWidth, screenHeight);
			fitBitmap(bm,1);	   		
	   		return false;
	   	}
		if(mode == 2) return switchBitmap(bm,screenWidth,screenHeight);
		recycle();
		image = bm;
	   	loaded = true;
	   	
	   	int w = this.width();
	   	int h = this.height();
	   	int left,top,right,bottom;
	   	left = this.left;
	   	top = this.top;
	   	right = this.right;
	   	bottom = this.bottom;
	   	// The screen fit only sets rotation to the fit factor. The saved rectangle is then
	   	// restored, with scale set to the larger side ratio so bm covers it.
	   	setRect(0,0,screenWidth,screenHeight);
		fitBitmap(bm,1);
		float xRatio = 1f*w/orientedWidth(bm);
	   	float yRatio = 1f*h/orientedHeight(bm);
	   	this.scale = xRatio<yRatio?yRatio:xRatio;
		setRect(left,top,right,bottom);
	   	
	   	// Rescales the caller's Bounds to bm's width and multiplies its rotation by this factor;
	   	// null or empty bounds are left alone.
	   	if(source != null && source.width() != 0 && source.height() != 0){
	   		source.scale = source.width()*1.0f/orientedWidth(bm);
	   		source.rotation *= this.rotation;
	   	}
	   	return false;
	}

	public boolean differsFrom(Bitmap picture) {
		return image == null || image.isRecycled()||image.getWidth() != picture.getWidth()
				||image.getHeight() != picture.getHeight();
	}
	public int displayWidth(){
		return orientedWidth(image);
	}

	public void setNextImage(Bitmap bm){
		nextImage = bm;
	}

	/**
	 * image and loaded are always cleared, but image is recycled only when loaded is set and
	 * keepLarge is false.
	 */
	public void recycle(){
	   	if(nextImage != null && !nextImage.isRecycled()){
	   		Log.e("LPTK:","RECYCLE NEW BI" + key);
	   		nextImage.recycle();
	   		nextImage = null;
	   	}
	    if(loaded && !keepLarge){
	    	Log.e("LPTK:","RECYCLE LARGE BIM" + key);
	    	if(image != null && !image.isRecycled()) image.recycle();
	    }
	    image = null;
	    loaded = false;
	}

	public int displayHeight() {
		return orientedHeight(image);
	}
	public int scaledWidth(Bitmap bitmap){
		return (int) (scale*orientedWidth(bitmap));
	}
	public int scaledHeight(Bitmap bitmap){
		return (int) (scale*orientedHeight(bitmap));
	}

	public String getSource() {
		return source;
	}
	public int getRotation() {
		return rotation2;
	}
}
