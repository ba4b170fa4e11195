/*
 * Fans task events out to every registered ListenerTask.TaskListener. The constructor registers
 * the first listener and addListener appends more. Each fire method calls the matching callback on
 * each listener in registration order, on the calling thread, passing the same data object.
 */
package com.android.carl.carllib.util;

import android.support.annotation.NonNull;

import java.util.LinkedList;

/**
 * 将事件依次分发给所有已注册的监听者
 */
public class CallbackDispatcher {

    /**
     * Duplicates are not filtered, so a listener added twice is called twice for each event.
     */
    LinkedList<ListenerTask.TaskListener> listeners = new LinkedList<>();
    public CallbackDispatcher(@NonNull ListenerTask.TaskListener l){
        listeners.add(l);
    }

    public void addListener(@NonNull ListenerTask.TaskListener l){
        listeners.add(l);
    }

    public void fireUpdate(Object data){
        if(listeners!=null){
            for(ListenerTask.TaskListener l:listeners){
                l.onUpdate(data);
            }
        }
    }

    public void fireSuccess(Object data){
        if(listeners!=null){
            for(ListenerTask.TaskListener l:listeners){
                l.onSuccess(data);
            }
        }
    }

    public void fireFailure(Object data){
        if(listeners!=null){
            for(ListenerTask.TaskListener l:listeners){
                l.onFailure(data);
            }
        }
    }

    public void fireStart(Object data){
        if(listeners!=null){
            for(ListenerTask.TaskListener l:listeners){
                l.onStart(data);
            }
        }
    }
}
