/*
 * Holds one file or block request for DownloadClient.download and receives its error status
 * through the onError hook.
 */
package com.android.carl.carllib.offerbar;

public class DownloadTask {
	public long position;

	public long fileLength;

	public int blockIndex;

	public int blockCount;

	public String fileName;

	public long modifiedTime;

	public boolean isLastBlock() {
		return blockIndex == blockCount - 1;
	}

	public void onError(int errorCode) {

	}
}
