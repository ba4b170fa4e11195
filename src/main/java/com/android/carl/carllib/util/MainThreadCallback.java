/*
 * Delivers results to a target on the main thread, holding the target weakly so the callback does
 * not keep it alive. dispatch calls onResult at once on the main looper, or otherwise posts it
 * through a main-looper Handler. The call is dropped if the target has been collected by the time
 * it runs.
 */
package com.android.carl.carllib.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class MainThreadCallback<T> {
	
	WeakReference<T> target;
	
	boolean runOnce;

	public MainThreadCallback(T target) {
		super();
		this.target = new WeakReference<T>(target);
	}
	
	public abstract void onResult(T arg0, Object...args);

	private void postToMain(final Object... params) {

		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The target is read again when the posted task runs, because it may have been
				// collected since dispatch.
				T t = target.get();
				if (t != null) {
					onResult(t, params);
				}
			}
		});
	}
	/**
	 * Returns this so it can be chained after construction.
	 */
	public MainThreadCallback<T> setRunOnce(){
		this.runOnce=true;
		return this;
	}
	public void dispatch(Object...params){
		if (Looper.myLooper() == Looper.getMainLooper()) {
			T t=target.get();
			if (t!=null){
				onResult(t, params);
			}
		} else {
			postToMain(params);
		}
	}
	
	public T getTarget(){
		return target!=null?target.get():null;
	}
	
	
	
	
}
