/*
 * Root view of a panel window. On each window focus change it passes the gain or loss to the top
 * panel of the stack whose name is stored in windowToken. On gain it also restores the saved
 * system UI visibility.
 */
package com.android.carl.carllib.panel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

public class PanelFrame extends FrameLayout {
    int systemVis;
    public String windowToken = null;

    public PanelFrame(@NonNull Context context) {
        super(context);
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // -1 means no visibility was captured because the context was not an activity, so
            // nothing is applied.
            if (systemVis >= 0) {
                setSystemUiVisibility(systemVis);
            }
        }
        // getOrCreate makes a new, empty stack if the named one has been removed; the notify then
        // does nothing.
        if (hasFocus)
            PanelStack.getOrCreate(windowToken).notifyFocus();
        else
            PanelStack.getOrCreate(windowToken).notifyFocusLost();
    }

    public void setSystemVis(int systemVis) {
        this.systemVis = systemVis;
    }
    public void setWindowToken(String token) {
        this.windowToken = token;
    }
}
