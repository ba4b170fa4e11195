/*
 * Static registry that maps integer event ids to lists of listeners. dispatch calls the listeners
 * in turn until one reports the event handled. addListener puts new listeners at the front, so the
 * most recently added runs first, and it ignores a listener already in the list, compared by
 * identity. removeListener drops one matching listener by identity.
 */
package com.android.carl.carllib.util;

import android.util.SparseArray;

import java.util.Iterator;
import java.util.LinkedList;

public class EventDispatcher {

    static SparseArray<LinkedList<EventListener>> listeners = new SparseArray<>();

    public static void addListener(int event, EventListener listener){
        LinkedList<EventListener> ets = listeners.get(event);
        if (ets == null){
            ets = new LinkedList<>();
            listeners.put(event, ets);
            ets.addFirst(listener);
        }else{
            for (EventListener i: ets){
                if (listener == i){
                    return;
                }
            }
            ets.addFirst(listener);
        }
    }

    /**
     * Returns true as soon as a listener returns true, and skips null entries. It returns false
     * when the event has no list or no listener returns true.
     */
    public static boolean dispatch(int event, Object... args){
        LinkedList<EventListener> ets = listeners.get(event);
        if (ets != null){
            for (EventListener i: ets){
                if (i != null) {
                    boolean ret = i.onEvent(event, args);
                    if (ret){
                        return ret;
                    }
                }
            }
        }
        return false;
    }
    public static void removeListener(int event, EventListener listener){
        LinkedList<EventListener> ets = listeners.get(event);
        if (ets != null) {
            for (Iterator<EventListener> itorElement=ets.iterator(); itorElement.hasNext();) {
                EventListener item = itorElement.next();
                if (item == listener){
                    itorElement.remove();
                    return;
                }
            }

            if (ets.size() == 0){
                listeners.remove(event);
            }
        }
    }
    public interface EventListener{
        boolean onEvent(int event, Object... args);
    }
}
