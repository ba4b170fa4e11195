/*
 * Owns a background handler thread and one RemoteFileClient, which subclasses use to run transfers
 * off the caller's thread. start() builds the thread, client and connection when the worker is new
 * or stopped; otherwise it marks the worker busy and reconnects if needed. stop() schedules
 * teardown 10 seconds later, and the teardown is skipped if acquire() has marked the worker busy
 * again in the meantime. acquire() and the teardown check busy, stopped and handler under lock.
 */
package com.android.carl.remote;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.android.carl.Media.bitmap.FileIconCache;

public class TransferWorker{

	Handler handler;
	private boolean ownsLooper;
	boolean busy;// if working
	boolean stopped;

	Object lock=new Object();

	RemoteFileClient client;
	
	boolean connected;
	Context context;

		public void stop(){
			if(handler!=null){
				busy=false;

				//如果仍处于工作状态，延迟10秒再清理；
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if(!busy){
							//清理资源；
								client.close();
								releaseResources();
								if(ownsLooper){
									Looper looper = handler.getLooper();
									if(looper!=null){
										looper.quit();
									}
								}
								stopped=true;
								handler=null;
							}
						}
					}
				}, 10000);
			}else{
				synchronized (lock) {
					stopped=true;
				}
			}
		}
		/**
		 * 清理资源时调用，子类可重写；
		 */
		protected void releaseResources(){
		}

		public boolean start(Context context){
			this.context=context;

			if(!acquire()){
				if(handler==null){
					// Recorded so that teardown quits only a looper this class created.
					ownsLooper=true;
					HandlerThread handlerThread = new HandlerThread("thumbt");
					handlerThread.start();
					handler=new Handler(handlerThread.getLooper());
				}
				stopped=false;
				//创建客户端
				client=new RemoteFileClient(context);
				//连接到对端
				FileIconCache cache = FileIconCache.getInstance();
				connected=client.connect(cache.downloadPath,cache.state);
				return connected;
			}else{
				// The worker is already running: the client is reused, and connect is called again
				// only if the earlier connection failed.
				if(!connected){
					FileIconCache cache = FileIconCache.getInstance();
					connected=client.connect(cache.downloadPath,cache.state);
				}
				stopped=false;
				return connected;
			}
		}

		public boolean acquire() {
			synchronized(lock) {
				if(stopped||handler==null){
					return false;
				}else{
					busy=true;
					return true;
				}
			}
		}

}
