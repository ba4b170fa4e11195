/*
 * Runs Tasks on a ThreadPoolExecutor sized from the CPU count, with overflow held in two lists.
 * execute installs queueListener and submits from a worker HandlerThread. When the pool and its
 * 200-slot queue are full, RejectPolicy files the task in the urgent or normal list on that
 * thread. After each completed task, one task from each non-empty list is executed again 20 ms
 * later.
 */
package com.android.carl.carllib.loader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.android.carl.carllib.util.TagLogger;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class TaskScheduler {
	private static TaskScheduler instance;

	public static synchronized TaskScheduler getInstance() {
		if (instance == null) {
			instance = new TaskScheduler();
		}
		return instance;
	}

	Handler mainHandler;
	Handler workHandler;

	LinkedList<Task> taskQueue;

	LinkedList<Task> urgentQueue;
	Object queueLock = new Object();

	int urgentLimit = 20;

	LinkedBlockingQueue<Runnable> blockingQueue;
	ThreadPoolExecutor executor;

	Task.Callback queueListener;

	private TaskScheduler() {
		HandlerThread workerThread = new HandlerThread("global local worker");
		workerThread.start();
		workHandler = new Handler(workerThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
		int corePoolSize = countCpus();

		taskQueue = new LinkedList<Task>();
		urgentQueue = new LinkedList<Task>();

		// Cancelled results (-1) are ignored, so only a finished task moves the backlog. Each
		// completion takes at most one urgent and one normal task, under queueLock, and sends them
		// through execute, where they may be rejected into the lists again.
		queueListener = new Task.Callback() {
			@Override
			public void onResult(int result) {
				if (result < 0) {
					return;
				}
				workHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Task task = null;
						synchronized (queueLock) {
							if (urgentQueue.size() > 0) {
								task = urgentQueue.pop();
								execute(task);
							}
							if (taskQueue.size() > 0) {
								task = taskQueue.pop();
								execute(task);
							}
						}
					}
				}, 20);
			}
		};

		blockingQueue = new LinkedBlockingQueue<Runnable>(200);
		// For example, with 4 CPUs the pool keeps 4 threads, grows to 8 only once the 200-slot
		// queue is full, and rejects beyond that.
		executor = new ThreadPoolExecutor(corePoolSize, corePoolSize * 2, 10,
				TimeUnit.SECONDS, blockingQueue, new RejectPolicy());
	}

	private void addToQueue(LinkedList<Task> queue, Task task) {
		if (task.isFront()) {
			queue.addFirst(task);
		} else {
			queue.addLast(task);
		}
	}

	/**
	 * Moves the first task with this token to the head; returns false when none matches so the
	 * caller can try the other list.
	 */
	private boolean moveToFront(LinkedList<Task> queue, String token) {
		Iterator<Task> it = queue.iterator();
		Task matched = null;
		while (it.hasNext()) {
			Task task = it.next();
			if (token.equals(task.getToken())) {
				matched = task;
				it.remove();
				break;
			}
		}
		if (matched != null) {
			TagLogger.logError(this, "---------PUT FIRST IS CALLED--------");
			queue.addFirst(matched);
			return true;
		}
		return false;
	}

	/**
	 * Instead of throwing, a rejected task is handed to enqueue on the worker thread.
	 */
	class RejectPolicy extends ThreadPoolExecutor.AbortPolicy {
		@Override
		public void rejectedExecution(final Runnable runnable,
				ThreadPoolExecutor executor) {
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					enqueue(runnable);
				}
			});
		}
	}

	private void enqueue(Runnable runnable) {
		Task task = (Task) runnable;
		TagLogger.logError(this, "add to loader list[[[[" + instance);
		if (task.urgent) {
			addToQueue(urgentQueue, task);
		} else {
			addToQueue(taskQueue, task);
		}
		trimUrgent();
		TagLogger.logError(this, "add to loader list end ]]]]" + instance);
	}

	/**
	 * The empty token removes every task whose token is empty; any other token stops after the
	 * first match. Each removed task is notified as cancelled.
	 */
	private void removeFromQueue(LinkedList<Task> queue, String token) {
		Iterator<Task> it = queue.iterator();

		boolean all = "".equals(token);

		while (it.hasNext()) {
			Task task = it.next();
			if (token.equals(task.getToken())) {
				it.remove();
				task.notifyCancelled();
				if (!all) {
					break;
				}
			}
		}
	}

	/**
	 * Counts entries named cpu0 to cpu9 under /sys/devices/system/cpu, so at most 10. If none
	 * match or the listing fails, including a null array, it returns 2.
	 */
	private int countCpus() {
		int cores = 2;
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFilter());
			if (files.length >= 1) {
				cores = files.length;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cores;
	}

	/**
	 * Drops half of the overflow above urgentLimit from the tail, cancelling each: with 30 urgent
	 * tasks, (30 - 20) / 2 = 5 go; with 21, integer division gives 0.
	 */
	private void trimUrgent() {
		int max = (urgentQueue.size() - urgentLimit) / 2;
		if (max > 0) {
			ListIterator<Task> it = urgentQueue.listIterator(urgentQueue.size());
			while (it.hasPrevious() && max > 0) {
				Task task = it.previous();
				task.notifyCancelled();
				it.remove();
				max--;
			}
		}
	}

	/**
	 * Replaces any callback the caller set, since the scheduler needs it to drain its lists.
	 */
	public void execute(final Task task) {
		task.setCallback(queueListener);
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				executor.execute(task);
			}
		});
	}

	public void post(Runnable runnable) {
		workHandler.post(runnable);
	}

	/**
	 * Null or empty tokens are ignored; list sizes are checked here, but the move runs on the
	 * worker thread, urgent list first.
	 */
	public void putFirst(final String token) {
		if (token != null) {
			if ("".equals(token)) {
				return;
			}
		} else {
			return;
		}
		if (urgentQueue.size() > 0 || taskQueue.size() > 0) {
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					TagLogger.logDebug(this, "put first [[[" + instance);
					if (!moveToFront(urgentQueue, token)) {
						moveToFront(taskQueue, token);
					}
					TagLogger.logDebug(this, "put first ]]]]" + instance);
				}
			});
		}
	}

	public Handler getHandler() {
		return workHandler;
	}

	/**
	 * Cancels matching tasks still waiting in the executor's queue and in both backlog lists;
	 * running tasks are left alone.
	 */
	public void removeToken(final String token) {
		if (token != null) {
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					TagLogger.logDebug(this, "remove token [[[[[" + token);
					Iterator<Runnable> it = blockingQueue.iterator();
					while (it.hasNext()) {
						Runnable runnable = it.next();
						if (runnable instanceof Task) {
							Task task = (Task) runnable;
							if (token.equals(task.getToken())) {
								it.remove();
								task.notifyCancelled();
							}
						}
					}
					removeFromQueue(taskQueue, token);
					removeFromQueue(urgentQueue, token);
				}
			});
		}
	}
}
