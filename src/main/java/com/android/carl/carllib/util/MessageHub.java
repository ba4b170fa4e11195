/*
 * Keeps static message storage with a limit setting of 10, plus a weak reference to a shared hub,
 * so setInstance does not keep that hub alive.
 */
package com.android.carl.carllib.util;

import android.app.Activity;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class MessageHub {

    TextView textView = null;

    static LinkedList<String> messages = new LinkedList<>();
    static int maxMessages = 10;
    static WeakReference<MessageHub> instance;
    public MessageHub(Activity activity){

    }

    public static void setInstance(MessageHub hub){
        instance = new WeakReference<>(hub);
    }
}
