/*
 * View that only stores the MediaItem given to setData; onDraw is empty, so it paints nothing
 * beyond the default view background.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.android.carl.Media.thumbnail.MediaItem;

public class FileView extends View {

    MediaItem mediaItem;

    public FileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    public void setData(MediaItem item) {
        this.mediaItem = item;
    }

}
