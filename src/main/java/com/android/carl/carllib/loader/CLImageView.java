/*
 * Before a new image is set, both setImageBitmap and setImageDrawable compare it with the bitmap
 * now shown, so an unchanged bitmap is kept and only a replaced one is released. Drawing is
 * wrapped so runtime errors are logged rather than thrown.
 */
package com.android.carl.carllib.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.carl.carllib.util.TagLogger;

// ImageView that hands a replaced bitmap back to BitmapLoader
public class CLImageView extends ImageView {
    public CLImageView(Context context) {
        super(context);
    }

    public CLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CLImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void recycleBitmap(Bitmap bm){
        // 图片需要回收
        BitmapLoader bmLoader = BitmapLoader.getInstance();
        // getInstance may yield null, in which case the bitmap is simply not released.
        if( bmLoader != null ){
            bmLoader.release(bm);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        try{
            // A RuntimeException here, such as from drawing a bitmap that was already released, is
            // logged and the frame is skipped instead of crashing.
            super.onDraw(canvas);
        }catch (RuntimeException e){
            // runtime for recycled image
            TagLogger.logDebug(this,"cubits ");
        }
    }

    @Override
    public void setImageBitmap(Bitmap src) {
        // 释放 bitmap
        Drawable driable = getDrawable();
        if( driable instanceof  BitmapDrawable){
            Bitmap bitmap = ((BitmapDrawable)driable).getBitmap();
            // Passing the bitmap already shown must not release it, or the view would then draw a
            // freed bitmap.
            if(src != bitmap) {
                recycleBitmap(bitmap);
            }
        }
        super.setImageBitmap(src);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable oldDrawable = getDrawable();
        if( drawable != oldDrawable && oldDrawable instanceof BitmapDrawable ){
            // 对于图片的情况
            Bitmap bt = ((BitmapDrawable)oldDrawable).getBitmap();
            // Two distinct drawables wrapping the same bitmap count as unchanged, so that bitmap
            // stays live.
            if( drawable instanceof BitmapDrawable
                    && bt == ((BitmapDrawable)drawable).getBitmap() ){
                // 相同图片，不用回收
                super.setImageDrawable(drawable);
                return;
            }else{
                // 释放老图片
                recycleBitmap(bt);
            }
        }
        super.setImageDrawable(drawable);
    }
}
