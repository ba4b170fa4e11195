package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.android.carl.carllib.util.refresh.Refreshable;

/**
 * Base of the pull-to-refresh indicators. PullToRefreshController talks to it as
 * setPercent/setPullOffset/getRefreshHeight, the drawables implement setProgress/setOffset/getSize.
 */
public abstract class BaseProgressDrawable extends Drawable implements Animatable {

    private final Context context;
    private final Refreshable refreshable;

    public BaseProgressDrawable(Context context, Refreshable refreshable) {
        this.context = context;
        this.refreshable = refreshable;
    }

    public Context getContext() {
        return context;
    }

    public Refreshable getRefreshable() {
        return refreshable;
    }

    /** Vertical offset the indicator is drawn at. */
    public abstract int getOffset();

    public abstract void setOffset(int offset);

    /** Moves the indicator by offset pixels. */
    public abstract void offsetVertical(int offset);

    /** Height of the indicator in pixels. */
    public abstract int getSize();

    /** How far the pull has gone, 1 at the refresh threshold. */
    public abstract void setProgress(float progress);

    public abstract void setColorSchemeColors(int... colors);

    public void setPercent(float percent) {
        setProgress(percent);
    }

    public void setPullOffset(int offset) {
        setOffset(offset);
    }

    public int getRefreshHeight() {
        return getSize();
    }
}
