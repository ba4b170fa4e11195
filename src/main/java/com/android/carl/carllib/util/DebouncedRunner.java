/*
 * Runs tasks on one Handler so that a newer post replaces older ones. post cancels and unposts the
 * current task, then either parks the new one as pending while a task is running or wraps it in a
 * PendingTask and posts it. PendingTask.run sets the shared running flag under lock, runs the
 * wrapped task, then runs any pending task inline.
 */
package com.android.carl.carllib.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.app.cache.LinkedChain;

public class DebouncedRunner
{

	/**
	 * With a null handler, a new thread named file_list is started and tasks run on its looper.
	 */
	public DebouncedRunner (Handler handler)
	{

		if (handler == null)
		{
			HandlerThread dataThread = new HandlerThread("file_list");
			dataThread.start();

			handler = new Handler(dataThread.getLooper());
			this.handler = handler;
		}
		else
		{
			this.handler = handler;
		}

		paused = false;
		queue = new LinkedChain<Runnable>();

	}

	public static abstract class CancelableRunnable implements Runnable
	{

		boolean cancelled;

		public void cancel ()
		{
			cancelled = true;
		}

		public boolean isCancelled ()
		{
			return cancelled;
		}

	}

	/**
	 * Only the last task posted during a run survives, since each one overwrites pending.
	 * Cancelling the current wrapper also cancels its wrapped task, so that task can poll
	 * isCancelled to stop early.
	 */
	public void post (CancelableRunnable runnable)
	{

		if (current != null)
		{
			current.cancel();
			handler.removeCallbacks(current);
		}

		synchronized (lock)
		{
			if (running)
			{
				pending = new PendingTask(runnable);
				return;
			}

		}

		current = new PendingTask(runnable);
		handler.postDelayed(current, delayMillis);

	}

	class PendingTask extends CancelableRunnable
	{

		CancelableRunnable subRunnable;

		public PendingTask (CancelableRunnable runnable)
		{
			subRunnable = runnable;
		}

		@Override
		public void cancel ()
		{
			super.cancel();
			if (subRunnable != null) subRunnable.cancel();
		}

		@Override
		public void run ()
		{

			if (cancelled) return;

			synchronized (lock)
			{
				running = true;
			}

			subRunnable.run();

			// a task posted while this one ran takes over right away
			PendingTask next;
			synchronized (lock)
			{
				next = pending;
				pending = null;
				if (next != null) current = next;
				running = false;
			}

			if (next != null) next.run();
		}

	}

	Runnable runner = new Runnable()
	{

		public void run ()
		{

			synchronized (lock)
			{
				running = true;
			}

			run();

			synchronized (lock)
			{
				running = false;
			}
		}
	};

	int delayMillis = 0;

	Object lock = new Object();

	boolean running;
	PendingTask pending;
	PendingTask current;

	LinkedChain<Runnable> queue;
	boolean paused;
	Handler handler;

	Object queueLock = new Object();



}
