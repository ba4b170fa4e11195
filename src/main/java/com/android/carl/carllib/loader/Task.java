/*
 * Unit of work for TaskScheduler: run executes the wrapped Runnable if one was given, otherwise
 * onRun, then reports through the callback. Result 0 means done and -1 means cancelled. The
 * scheduler installs its own callback, so a task finishing is what makes it pull waiting tasks
 * from its lists.
 */
package com.android.carl.carllib.loader;

import com.android.carl.carllib.util.TagLogger;

public abstract class Task implements Runnable {
	public interface Callback {
		public void onResult(int result);
	}

	/**
	 * onRun is empty because run calls the wrapped Runnable instead.
	 */
	public static class RunnableTask extends Task {
		public RunnableTask(Runnable runnable) {
			super(runnable);
		}

		@Override
		public void onRun() {
		}

		@Override
		public boolean isFront() {
			return false;
		}
	}

	public abstract boolean isFront();

	public abstract void onRun();

	Runnable wrapped;

	public String token;

	Callback callback;

	/**
	 * Chooses which backlog list TaskScheduler uses if the pool rejects the task.
	 */
	public boolean urgent;

	public Task() {
		token = "";
	}

	public Task(Runnable runnable) {
		wrapped = runnable;
	}

	protected void notifyCancelled() {
		if (callback != null) {
			callback.onResult(-1);
		}
	}

	protected void notifyDone() {
		if (callback != null) {
			callback.onResult(0);
		}
	}

	@Override
	public void run() {
		if (wrapped == null) {
			onRun();
		} else {
			wrapped.run();
		}
		notifyDone();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public String toString() {
		return token;
	}

	public String getToken() {
		return token;
	}

	@Override
	public int hashCode() {
		return token.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		TagLogger.logDebug(this, "cmp :" + o);
		return o.hashCode() == this.hashCode() && o instanceof Task
				&& ((Task) o).getToken().equals(getToken());
	}
}
