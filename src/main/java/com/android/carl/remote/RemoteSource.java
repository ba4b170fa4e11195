package com.android.carl.remote;

import com.android.carl.Media.bitmap.SortedMediaList;

public class RemoteSource extends TransferWorker {
	/**
	 * Returns null while not connected. Otherwise it lists path starting at index at.
	 */
	public String fetchPart(String path, int at,SortedMediaList resultList) {
		if(!connected)
			return null;
		return client.listDirectory(path, at, resultList);
	}

}
