/*
 * Keeps the process-wide list of transfers and the counts of finished ones. createTransfer appends
 * a TransferTask under lock, numbering it by how many tasks already share its path. removeTransfer
 * drops one task by identity. Both tell the single listener. TransferTask calls markCompleted or
 * markFailed when its progress reaches the total.
 */
package com.android.carl.Media.bitmap;

import java.util.ArrayList;

public class TransferManager {

	public static TransferManager instance;

	Object lock = new Object();
	ArrayList<TransferTask> transfers = new ArrayList<TransferTask>();

	ChangeListener listener;

	int completedCount = 0, failedCount = 0;

	private TransferManager() {
	}

	public synchronized static TransferManager getInstance() {
		if (instance == null) {
			instance = new TransferManager();
		}
		return instance;
	}

	/**
	 * The caller must hold lock. Counts the tasks whose path equals the given one.
	 */
	private int countByPath(String path) {
		int count = 0;
		for (TransferTask transfer : transfers) {
			if (transfer.getPath().equals(path)) {
				count++;
			}
		}
		return count;
	}

	public TransferTask getTransfer(int index) {
		return transfers.get(index);
	}

	public TransferTask createTransfer(String path) {
		return createTransfer(path, 0);
	}

	/**
	 * sortIndex is the number of tasks already on that path, so a third transfer of the same path
	 * gets 2. The listener is called after the lock is released.
	 */
	public TransferTask createTransfer(String path, int kind) {
		TransferTask transfer;
		synchronized (lock) {
			int sortIndex = countByPath(path);
			transfer = new TransferTask(path, kind, sortIndex);
			transfers.add(transfer);
		}
		if (listener != null) {
			listener.onChanged();
		}
		return transfer;
	}

	public void removeTransfer(TransferTask task) {
		synchronized (lock) {
			// Removal matches by identity, so only the given task is removed even when another
			// task has the same path.
			int index = -1;
			for (int i = 0; i < transfers.size(); i++) {
				if (transfers.get(i) == task) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				transfers.remove(index);
				if (listener != null) {
					listener.onChanged();
				}
			}
		}
	}

	public void setListener(ChangeListener l) {
		this.listener = l;
	}

	public int getTransferCount() {
		return transfers.size();
	}

	/**
	 * Called from TransferTask when a transfer reaches its total. Kind 0 counts here and other
	 * kinds in markFailed.
	 */
	public void markCompleted() {
		completedCount++;
	}

	public void markFailed() {
		failedCount++;
	}

	public int getTotalFinished() {
		return completedCount + failedCount;
	}

	public interface ChangeListener {
		public void onChanged();
	}

}
