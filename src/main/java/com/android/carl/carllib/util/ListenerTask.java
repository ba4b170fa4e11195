/*
 * Runnable base that reports its progress (start, failure, success) to listeners through a
 * CallbackDispatcher. Callbacks run on the calling thread, or are posted to a main-thread Handler
 * when mainThread is set. The package-level notifyStart, notifySuccess and onTaskFinished fire the
 * start, success and failure callbacks. While retries remain, onTaskFinished resubmits the task to
 * the pool instead of reporting failure.
 */
package com.android.carl.carllib.util;

import android.os.Handler;

public abstract class ListenerTask implements Runnable {

	public interface TaskListener {
		public abstract void onSuccess(Object data);

		public abstract void onStart(Object data);

		public abstract void onFailure(Object data);

		default void onUpdate(Object data) {
		}
	}

	CallbackDispatcher listener;

	boolean mainThread;

	boolean active = true;
	Object data;
	int retries = 1;
	boolean cancelled;

	// 0: not finished, 1: started, 2: failed, 3: succeeded
	int state;

	public ListenerTask setRetryCount(int i) {
		retries = i;
		return this;
	}

	public ListenerTask listen(TaskListener listener) {
		// hasFinished is true from state 1 on, so once started the state is also replayed to this
		// listener alone.
		if (this.listener == null)
			this.listener = new CallbackDispatcher(listener);
		else
			this.listener.addListener(listener);
		if (hasFinished())
			dispatch(new CallbackDispatcher(listener));
		return this;
	}

	/**
	 * Replays the current state to one listener: 1 fireStart, 2 fireFailure, 3 fireSuccess.
	 */
	private void dispatch(final CallbackDispatcher target) {
		// The state is copied now so that a posted replay reports the state at registration time,
		// not one reached later.
		final int current = state;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (current == 1)
					target.fireStart(data);
				else if (current == 2)
					target.fireFailure(data);
				else if (current == 3)
					target.fireSuccess(data);
			}
		};
		if (mainThread)
			TaskThreadPool.getInstance().mainHandler.post(r);
		else
			r.run();
	}

	public ListenerTask setData(Object data) {
		this.data = data;
		return this;
	}

	public Object getData() {
		return data;
	}

	/**
	 * Posted callbacks read data only when they run, so a setData call made before then changes
	 * what listeners receive.
	 */
	void notifySuccess(Handler mHandler) {
		state = 3;
		if (listener == null)
			return;
		if (mainThread) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.fireSuccess(data);
				}
			});
		} else {
			listener.fireSuccess(data);
		}
	}

	void onTaskFinished(TaskThreadPool pool, Handler mHandler, boolean handleFailure) {
		// Pre-decrement: with the default of 1, the first failure drops retries to 0 and is
		// reported. After setRetryCount(3), the first two failures resubmit and the third is
		// reported. A handleFailure of false reports at once.
		if (--retries <= 0 || !handleFailure) {
			if (listener == null)
				return;
			state = 2;
			if (mainThread) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.fireFailure(data);
					}
				});
			} else {
				listener.fireFailure(data);
			}
		} else {
			pool.submit(this);
		}
	}

	@Deprecated
	public ListenerTask forceMainThreadCallbacks() {
		mainThread = true;
		return this;
	}

	public ListenerTask enableMainThreadCallbacks() {
		mainThread = true;
		return this;
	}

	public ListenerTask submit() {
		TaskThreadPool.getInstance().submit(this);
		return this;
	}

	public boolean hasFinished() {
		return state > 0;
	}

	void notifyStart(Handler mhandler) {
		state = 1;
		if (listener == null)
			return;
		if (mainThread) {
			mhandler.post(new Runnable() {
				@Override
				public void run() {
					listener.fireStart(data);
				}
			});
		} else {
			listener.fireStart(data);
		}
	}
}
