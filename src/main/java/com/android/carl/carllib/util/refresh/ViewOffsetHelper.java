package com.android.carl.carllib.util.refresh;

import android.view.View;

/**
 * Holds an integer value for a view and reports whether updates change it.
 */
public abstract class ViewOffsetHelper {

    /**
     * Starts at 0 until setOffset stores another value.
     */
    int offset;

    /** The current value. */
    public int getOffset() {
        return offset;
    }

    /** Stores the new value; returns true if it differs from the previous one. */
    public boolean setOffset(View v, int offset) {
        // The view argument is not read here; only the stored int is compared.
        if (this.offset != offset) {
            this.offset = offset;
            return true;
        }
        return false;
    }
}
