/*
 * Base for tasks that TaskScheduler appends to the back of a backlog list rather than the front.
 */
package com.android.carl.carllib.loader;

public abstract class BasicTask extends Task {

    @Override
    public boolean isFront() {
        return false;
    }

}
