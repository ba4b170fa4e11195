/*
 * Base class for a sliding panel that lives in a named PanelStack, shown in a window of its own.
 * show() pushes the panel onto the stack chosen by stackName and stackId. The window then builds
 * the view through ensureView and slides it in, and the end of that slide moves the panel to state
 * 2. changeState only lets state rise, and it fires data delivery, leaving and closing callbacks
 * along the way. Data set before the panel is showing waits in the data field until state 2.
 */
package com.android.carl.carllib.panel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.serverlog.CLApplication;

public abstract class Panel implements PanelContent {

    // -1 destroyed, 1 sliding in, 2 showing, 3 leaving, 4 closed
    int state;
    /**
     * Used twice: to build the stack's name, and, through setFlags, as the stack's flags that
     * PanelTransitions reads as a gravity.
     */
    int stackId;
    protected boolean destroyed;
    protected Activity activity;
    protected View view;
    Handler handler;
    Animation animation;
    /**
     * dataReady marks that setData has run, and dataPending that its data still awaits onDataSet.
     * show() copies focusPending into focusRestored, and the first panel's focusRestored is what a
     * new window turns into its translucent-status flag.
     */
    boolean dataReady, dataPending, focusPending, focusRestored;
    Object data;
    PanelStack stack;
    PanelFrame frame;
    String stackName;
    /**
     * When this panel is the first one pushed onto a stack with no window, this value becomes the
     * window's size: its height for bottom gravity, otherwise its width. The window also uses that
     * size as the slide-in distance for every panel.
     */
    int width;
    protected float dimAmount;
    PanelListener listener;

    /**
     * A width of zero or less is rejected. The handler is bound to the main looper, so its posts
     * run on the UI thread.
     */
    public Panel(Activity activity, int width) {
        this.activity = activity;
        this.width = width;
        if (this.width <= 0) throw new IllegalArgumentException(" for panel wd cant be <=0");
        handler = new Handler(Looper.getMainLooper());
    }

    protected Handler getHandler() {
        return handler;
    }

    /**
     * Falls back to the application context once destroy() has cleared the activity.
     */
    public LayoutInflater getInflater() {
        if (activity == null) {
            return LayoutInflater.from(CLApplication.getAppContext());
        }
        return activity.getLayoutInflater();
    }

    /**
     * Returns null instead of inflating once the activity is gone.
     */
    protected View inflate2(int res, ViewGroup p, boolean attach) {
        return activity != null ? LayoutInflater.from(activity).inflate(res, p, attach) : null;
    }

    /**
     * Called only while the panel has no view yet.
     */
    public abstract View createView(ViewGroup container);

    protected void onViewReady(View v) {
    }

    protected void onDataSet(Object data) {
    }

    // called when the panel starts leaving its stack.
    public void onPaused() {
    }

    protected void onClosed() {
    }

    public float getDimAmount() {
        return dimAmount;
    }

    /**
     * createView runs only while view is null, so a panel pushed again keeps its view, but
     * onViewReady runs on every attach.
     */
    View ensureView(ViewGroup parent) {
        if (view == null) {
            view = createView(parent);
        }
        onViewReady(view);
        return view;
    }

    /**
     * Returns "-" once destroy() has cleared the activity.
     */
    public String getString(int resId) {
        return activity != null ? activity.getResources().getString(resId) : "-";
    }

    protected boolean isDataReady() {
        return dataReady;
    }

    @UiThread
    protected void setData(Object data) {
        // A showing panel (state 2) gets onDataSet at once. Otherwise the data waits, and
        // deliverData hands it over when changeState reaches 2.
        this.data = data;
        this.dataReady = true;
        if (isShown()) {
            this.dataPending = false;
            onDataSet(data);
        } else {
            dataPending = true;
        }
    }

    protected void hide() {
        // Runs from show(). When no data is ready yet, or isForced returns true, the stored data
        // is dropped and getContent is called.
        if (!isDataReady() || isForced()) {
            data = null;
            dataReady = false;
            getContent();
        }
    }

    protected void deliverData() {
        if (dataPending && isDataReady()) {
            dataPending = false;
            onDataSet(data);
        }
    }

    public void setStackId(int stackId) {
        this.stackId = stackId;
    }

    protected boolean isForced() {
        return false;
    }

    public void destroy() {
        // A showing panel is first popped without animation, along with any panels above it.
        if (isShown()) {
            this.detach();
        }
        // onDestroy runs before the activity and view are cleared, so subclasses can still reach
        // them.
        onDestroy();
        activity = null;
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        destroyed = true;
        state = -1;
        frame = null;
    }

    public void show() {
        focusRestored = focusPending;
        // Pushes only when state is neither 1 nor 2, so a panel that is sliding in or showing is
        // never pushed twice. A new (0), destroyed (-1), leaving (3) or closed (4) panel is
        // pushed.
        if (state < -1
                || state >= 3
                || state <= 0) {
            state = 1;
            // Example: stackName null with stackId 80 gives the stack name "80", and stackName
            // "menu" with stackId 80 gives "menu80".
            stack = PanelStack.getOrCreate(stackName == null ? "" + stackId : "" + stackName + stackId);
            stack.setFlags(stackId);
            stack.push(this);
            hide();
        }
    }

    public boolean isShown() {
        return state == 2;
    }

    public void changeState(int state) {
        // State may only rise. Going from 2 to 2 or from 4 to 3 is logged and ignored, while 1 to
        // 3 or 2 to 4 is applied; 2 to 4 calls onClosed but skips onPaused.
        if (state < this.state + 1) {
            TagLogger.logError(this, "panel state err: in changing state :" + this.state + "  to  state " + state);
        } else {
            if (state == 2) {
                // transition done
                deliverData();
                animation = null;
            } else if (state == 3) {
                // Leaving before the slide-in has finished cancels that animation.
                if (this.state == 1) {
                    if (animation != null) {
                        animation.cancel();
                        animation = null;
                    }
                }
                if (listener != null) {
                    listener.onPanelLeaving(this);
                }
                onPaused();
            } else if (state == 4) {
                onClosed();
            }
            this.state = state;
        }
    }

    public void onAddedToFrame() {
    }

    public void onRemoved() {

    }

    public void onFocus() {
    }

    protected void onFocusLost() {
    }

    /**
     * Slides out through the stack, together with any panels above this one. detach below pops the
     * same panels at once, without animation.
     */
    public void dismiss() {
        if (stack != null) {
            stack.popAnimated(this);
        }
    }

    public void detach() {
        if (stack != null) {
            stack.popUntil(this);
        }
    }

    public boolean isBackBlocked() {
        return false;
    }

    public void hideView() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void showView() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public View getView() {
        return view;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onDestroy() {
    }

    public PanelStack getStack() {
        return stack;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public interface PanelListener {
        public void onPanelLeaving(Panel p);
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    void setFrame(PanelFrame frame) {
        this.frame = frame;
    }
}
