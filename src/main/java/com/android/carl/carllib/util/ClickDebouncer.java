/*
 * Blocks repeated taps by making the view unclickable at construction. It then posts a delayed
 * task on the given handler that makes the view clickable again after the duration, 1000 ms by
 * default. The view is held only through a WeakReference, so the pending task does not keep it
 * alive.
 */
package com.android.carl.carllib.util;

import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 点击后暂时禁用 View 的点击，延时后恢复
 */
public class ClickDebouncer {

    WeakReference<View> viewRef;

    public ClickDebouncer(Handler handler, View view){
        this(handler,view,1000);
    }

    public ClickDebouncer(Handler handler, View view, int duration){
        if(view == null) {
            return;
        }

        viewRef = new WeakReference<>(view);

        view.setClickable(false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = viewRef.get();
                if(view != null){
                    view.setClickable(true);
                }
            }
        },duration);
    }

}
