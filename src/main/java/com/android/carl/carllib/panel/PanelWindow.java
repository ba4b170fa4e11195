/*
 * Owns the window that hosts one PanelStack: a PanelFrame added through WindowManager, with size
 * and gravity from PanelTransitions. attachPanel puts a panel's view into the frame and starts its
 * delayed slide-in. popPanels slides the first panel out and detaches the rest at once. Touches
 * outside the window and the back key become pops of the stack, and removeFromWindow takes the
 * frame off screen when the stack clears.
 */
package com.android.carl.carllib.panel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.LinkedList;

public class PanelWindow {
    WindowManager windowManager;
    PanelStack stack;
    int size;
    PanelTransitions transitions;
    Context context;
    PanelFrame frame;
    Handler handler;
    int systemVisibility;
    boolean restoredFocus;

    public PanelWindow(Context context, PanelStack stack, int size, PanelFrame pf) {
        // A frame already set on the first panel is reused; otherwise a new one is made. Either
        // way its token becomes the stack name, so focus changes reach this stack.
        if (pf == null)
            this.frame = new PanelFrame(context);
        else {
            this.frame = pf;
        }
        this.frame.setWindowToken(stack.getName());
        this.stack = stack;
        this.size = size;
        this.context = context;
        // The stack's flags serve as the gravity.
        this.transitions = new PanelTransitions(stack.getFlags());
        {
            // block focus from reaching descendants
            frame.setDescendantFocusability(393216);
        }

        // Bound to the looper of the thread that builds the window; the delayed slide-in starts
        // are posted to it.
        handler = new Handler();
        setupListeners();
    }

    private void setupListeners() {
        // capture touch
        frame.setFocusable(true);
        frame.setFocusableInTouchMode(true);
        // A down event outside the frame's bounds, or an ACTION_OUTSIDE event (sent because of
        // FLAG_WATCH_OUTSIDE_TOUCH), goes back through the stack. Only events handled that way are
        // consumed.
        frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                float x = event.getX();
                float y = event.getY();
                int w = frame.getWidth();
                int h = frame.getHeight();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if ((x < 0 || x >= w || y < 0 || y >= h)) {
                        // stack.pop runs only when handleBack reports false.
                        if (!handleBack()) {
                            stack.pop();
                        }
                        consumed = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (!handleBack()) {
                        stack.pop();
                    }
                    consumed = true;
                }
                return consumed;
            }
        });
        frame.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int code, KeyEvent event) {
                // Back on key down pops unless the top panel blocks it. Every key event is
                // consumed, including back's key up.
                if (KeyEvent.KEYCODE_BACK == code && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!stack.isBackBlocked()) {
                        stack.pop();
                    }
                }
                return true;
            }
        });
    }

    public void removeFromWindow() {
        // Any exception from removeView, for example for a frame that was never added, is ignored.
        // The stack and window manager references are dropped either way.
        try {
            windowManager.removeView(frame);
        } catch (Exception ignore) {
        }
        this.stack = null;
        this.windowManager = null;
    }

    public void show(float dimAmount, boolean restoreFocus) {
        // The host activity's system UI visibility is copied to the frame, which reapplies it
        // whenever it regains focus. -1 marks a context that is not an activity.
        if (context instanceof Activity) {
            systemVisibility = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();
        } else {
            systemVisibility = -1;
        }
        frame.setSystemVis(systemVisibility);
        if (systemVisibility >= 0) {
            frame.setSystemUiVisibility(systemVisibility);
        }
        addToWindow(context, frame, dimAmount, restoreFocus);
    }

    /**
     * makes the window focusable and modal, and reports touches outside of it.
     */
    private int adjustFlags(int flags) {
        return (flags & (~(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)))
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    protected void addToWindow(Context context, View v, float dimAmount, boolean restoreFocus) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = transitions.createLayoutParams(size);
        lp.flags = adjustFlags(lp.flags);
        // restoreFocus comes from the first panel's focusRestored.
        if (restoreFocus) {
            lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // Dimming behind is turned on only when the params carry a positive dim amount, and it
        // then uses the panel's own amount.
        if (lp.dimAmount > 0) {
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = dimAmount;
        }
        windowManager.addView(v, lp);
    }

    public void attachPanel(Panel p) {
        if (p == null) return;
        p.setFrame(frame);
        // if panel exists don't reinflate
        boolean first = true;
        {
            if (p.view != null) {
                first = false;
            }
        }
        // callback
        p.ensureView(frame);
        View v = p.view;
        if (v == null) return;

        // important to do this after onViewReady!
        SlideInAnimation anim = transitions.createSlideIn(p, size);

        // A view still held by another parent is taken from it first, since a view can have only
        // one parent. onAddedToFrame runs only when the view is newly added here.
        if (v.getParent() != frame) {
            // already exists ?
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            frame.addView(v);
            p.onAddedToFrame();
        }
        p.setAnimation(anim);
        anim.startDelayed(handler, first ? 10 : 60);
    }

    /**
     * toRemove is ordered from the old top down. That first panel slides out and is removed when
     * its slide-out ends, while each panel below it is taken out now and closed (state 3, then 4).
     */
    public void popPanels(final LinkedList<Panel> toRemove) {
        if (!toRemove.isEmpty()) {
            Panel p = toRemove.pop();
            p.changeState(3);
            animateOut(p);
        }
        while (!toRemove.isEmpty()) {
            Panel p = toRemove.pop();
            p.changeState(3);
            detachPanel(p);
            p.changeState(4);
        }
    }

    public void animateOut(Panel p) {
        if (p != null && p.view != null) {
            p.view.startAnimation(transitions.createSlideOut(p, size));
        }
    }

    protected boolean handleBack() {
        return stack.onBack();
    }

    /**
     * remove from its tree. tree itself may be removed from windowManager.
     */
    public void detachPanel(Panel panel) {
        if (panel == null) return;
        if (panel.view != null) {
            frame.removeView(panel.view);
            panel.onRemoved();
            // Removing the last child clears the stack, which also removes this window from the
            // window manager and drops stack.
            if (frame.getChildCount() == 0) {
                stack.clear();
            }
        }
    }
}
