/*
 * Holds one transfer's path, file name and byte progress, and only notifies the listener when
 * progress has moved more than about a hundredth of the total. When progress equals the total, it
 * raises the TransferManager singleton's completed count for kind 0 or its failed count otherwise,
 * then notifies. doneBytes is written under lock.
 */
package com.android.carl.Media.bitmap;

public class TransferTask {

	public int state = -1;
	String path, fileName;
	public String displayName;
	public int kind;
	int sortIndex;
	public long totalBytes, doneBytes;

	/**
	 * step is the notify threshold, total/100, fixed from the first non-zero total. lastNotified
	 * is the progress at the last notification.
	 */
	long step, lastNotified;
	TransferManager.ChangeListener listener;

	Object lock = new Object();

	/**
	 * fileName is the text after the last '/'. kind and sortIndex are set only for a non-null path
	 * and stay 0 otherwise.
	 */
	public TransferTask(String path, int kind, int sortIndex) {
		this.path = path;
		if (this.path != null) {
			int index = this.path.lastIndexOf('/');
			this.fileName = this.path.substring(index + 1);
			this.kind = kind;
			this.sortIndex = sortIndex;
		}
	}

	public String getPath() {
		return path;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * For a total of 1,000,000 the step is 10,000, so a notification needs progress more than
	 * 10,000 past the last one. Totals under 100 give a step of 0, so any advance notifies.
	 * Reaching the total takes the second branch.
	 */
	public void updateProgress(long completed, long total) {
		this.totalBytes = total;
		if (step == 0 && total != 0) {
			step = total / 100;
		}
		synchronized (lock) {
			this.doneBytes = completed;
		}
		if (listener != null) {
			long diff = completed - lastNotified;
			if (diff > step && completed != total) {
				lastNotified = completed;
				listener.onChanged();
			} else if (completed == total) {
				lastNotified = completed;
				if (kind == 0) {
					TransferManager.getInstance().markCompleted();
				} else {
					TransferManager.getInstance().markFailed();
				}
				listener.onChanged();
			}
		}
	}

	/**
	 * Notifies at once so a new listener sees the current state.
	 */
	public void setListener(TransferManager.ChangeListener l) {
		this.listener = l;
		if (listener != null) {
			listener.onChanged();
		}
	}

	/**
	 * Uses the same throttling as updateProgress, but bytesRead is added to doneBytes instead of
	 * replacing it.
	 */
	public void addProgress(String path, long totalLength, int bytesRead) {
		this.totalBytes = totalLength;
		if (step == 0 && totalLength != 0) {
			step = totalLength / 100;
		}
		synchronized (lock) {
			this.doneBytes += bytesRead;
		}
		if (listener != null) {
			long diff = doneBytes - lastNotified;
			if (diff > step) {
				lastNotified = doneBytes;
				listener.onChanged();
			} else if (doneBytes == totalLength) {
				lastNotified = doneBytes;
				if (kind == 0) {
					TransferManager.getInstance().markCompleted();
				} else {
					TransferManager.getInstance().markFailed();
				}
				listener.onChanged();
			}
		}

	}

	public String getFileName() {
		return fileName;
	}

	public boolean isDownload() {
		return kind == 0;
	}

	/**
	 * Falls back to the full path, not fileName.
	 */
	public String getDisplayName() {
		return displayName == null ? path : displayName;
	}

	/**
	 * A String matches when it equals path. Any other object is cast to TransferTask and compared
	 * by path.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof String) {
			return o.equals(path);
		}
		return ((TransferTask) o).path.equals(path);
	}

}
