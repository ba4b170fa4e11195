/*
 * Popup that hands the base class's callbacks to an optional listener: onShown runs only when the
 * shown state changes to true, onStateChanged on every animation state change, and nothing runs
 * while no listener is set.
 */
package com.android.carl.carllib.view;

import android.view.View;

public class CallbackPopup extends FadeAnimation {

    PopupListener listener;

    public CallbackPopup() {
        super();

    }

    public CallbackPopup(View anchor) {
        super(anchor);

    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShownChanged(boolean newState) {
        if (null != listener && newState) {
            listener.onShown();
        }
    }

    @Override
    public void onAnimationStateChanged(boolean animating) {
        if (null != listener) {
            listener.onStateChanged();
        }
    }

    public interface PopupListener {
        public void onShown();

        public void onStateChanged();
    }
}
