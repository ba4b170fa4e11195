package com.android.carl.remote;

import com.android.carl.carllib.util.TagLogger;
import com.app.cache.KeyComparator;
import com.app.cache.LinkedChain;

/**
 * Process-wide registry of connection listeners. Callbacks run on the thread that calls
 * notifyConnected or notifyFailed.
 */
public class ConnectionNotifier {
	public static ConnectionNotifier instance;
	private ConnectionNotifier(){}
	LinkedChain<ConnectionListener> listeners;
	{
		listeners = new LinkedChain<ConnectionListener>();
	}
	public static synchronized ConnectionNotifier getInstance(){
		if(instance==null)
			instance = new ConnectionNotifier();
		return instance;
	}
	public interface ConnectionListener{
		public void onConnectResult(boolean result,int connectionType);
	}
	public void addListener(ConnectionListener listener){
		// Remove-then-push keeps each listener registered at most once.
		listeners.removeValue(listener);
		listeners.push(listener);
	}
	public void notifyConnected(final int type){
		// A copy is walked so that listeners can remove themselves during dispatch, as
		// RemoteConnector's listener does.
		listeners.copy().skipUntil(new KeyComparator<ConnectionListener>(){
			@Override
			public int compare(Object key, ConnectionListener value) {
				value.onConnectResult(true,type);
				return 0;
			}
		});
	}
	public void removeListener(ConnectionListener listener){
		TagLogger.logError(this, "size br rm"+listeners.size);
		listeners.removeValue(listener);
		TagLogger.logError(this, "size aft rm "+listeners.size);
	}
	public void notifyFailed(final int type){
		listeners.copy().skipUntil(new KeyComparator<ConnectionListener>(){
			@Override
			public int compare(Object key, ConnectionListener value) {
				value.onConnectResult(false,type);
				return 0;
			}
		});
		
	}
}
