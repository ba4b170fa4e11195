package com.android.carl.remote;

/**
 * getConnectionType is matched against the type in ConnectionNotifier results. startConnect
 * reports its outcome through ConnectionNotifier.
 */
public interface ConnectionCallback {
	public int getConnectionType();
	public void startConnect();
	public void stopConnect();
}
