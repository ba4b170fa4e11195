/*
 * Builds window layout parameters and slide animations for one stack gravity, which comes from the
 * stack's flags. Gravity.BOTTOM gives a full-width window of the given height that slides
 * vertically. Any other value gives a full-height window of the given width that slides
 * horizontally. Slide-outs finish by removing the panel's view, and they clear the stack once its
 * frame is empty.
 */
package com.android.carl.carllib.panel;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class PanelTransitions {
    int gravity;

    public PanelTransitions(int gravity) {
        this.gravity = gravity;
    }

    public WindowManager.LayoutParams createLayoutParams(int size) {
        WindowManager.LayoutParams wp = new WindowManager.LayoutParams();
        if (gravity == Gravity.BOTTOM) {
            wp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wp.height = size;
        } else {
            wp.width = size;
            wp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        wp.format = PixelFormat.TRANSPARENT;
        wp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        wp.gravity = gravity;
        return wp;
    }

    public SlideInAnimation createSlideIn(final Panel panel, int size) {
        // A size of zero or less falls back to 450. Bottom gravity then slides from y = size up to
        // 0, and other gravities slide from x = size to 0.
        if (size <= 0) size = 450;
        SlideInAnimation transition;
        if (gravity == Gravity.BOTTOM) {
            transition = new SlideInAnimation(panel, 0, 0, size, 0);
        } else {
            transition = new SlideInAnimation(panel, size, 0, 0, 0);
        }
        if (size < 0) {
            transition.setGravity(gravity);
        }
        return transition;
    }

    /**
     * Runs when a slide-out ends: the view leaves the container, and the panel gets onRemoved and
     * state 4. A container left empty clears the stack, which removes its window. Nothing happens
     * when the panel has no stack or the stack has no window.
     */
    private void removeAfterAnimation(Panel p, View view) {
        if (p != null) {
            PanelStack stack = p.getStack();
            if (stack != null && stack.getContainer() != null) {
                ViewGroup frame = stack.getContainer();
                frame.removeView(view);
                p.onRemoved();
                p.changeState(4);
                if (frame.getChildCount() == 0) {
                    stack.clear();
                }
            }
        }
    }

    /**
     * size<=0  ==> slides by the panel view's own height or width
     */
    public SlideOutAnimation createSlideOut(final Panel panel, int size) {
        SlideOutAnimation transition;
        if (gravity == Gravity.BOTTOM) {
            // Example: size 0 with a view 300 px tall gives a 300 px slide down. With no view,
            // size stays as passed in.
            if (size <= 0 && panel.getView() != null) {
                size = panel.getView().getHeight();
            }
            transition = new SlideOutAnimation(panel, 0, 0, 0, size) {
                @Override
                public void onSlideComplete(View view) {
                    removeAfterAnimation(panel, view);
                }
            };

        } else {
            // Same fallback, using the view's width and sliding toward positive x.
            if (size <= 0 && panel.getView() != null) {
                size = panel.getView().getWidth();
            }
            transition = new SlideOutAnimation(panel, 0, size, 0, 0) {
                @Override
                public void onSlideComplete(View view) {
                    removeAfterAnimation(panel, view);
                }
            };
        }
        return transition;
    }
}
