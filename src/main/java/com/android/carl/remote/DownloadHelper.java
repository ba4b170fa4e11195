package com.android.carl.remote;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.bitmap.TransferManager;
import com.android.carl.Media.bitmap.TransferTask;
import com.android.carl.carllib.util.TagLogger;
import com.app.cache.LinkedChain;

import java.io.File;

/**
 * Process-wide pool of RemoteFileClient workers. Tasks beyond the pool wait in taskQueue. After
 * retryDelayMs with nothing to do, the workers are disconnected and the instance is cleared.
 */
public class DownloadHelper implements ConnectionCallback{
	final int maxParts = 19;
	final long minPartSize = 30000000;
	final long maxPartSize = 30000000;
	Object slotLock = new Object();
	Object queueLock = new Object();
	LinkedChain<DownloadTask> taskQueue;
	Handler handler;
	Context context;
	boolean connected,cancelled;
	RemoteFileClient[] workers;
	int[] workerBusy;
	TransferManager fileManager;
	static DownloadHelper instance;
	RemoteFileClient mainWorker;
	
	/**
	 * One byte range of a file. Kind 0 is downloaded with resumeDownload; any other kind goes
	 * through uploadFile.
	 */
	class DownloadTask implements Runnable{
		TransferTask source;
		String path;
		long offset,length;
		
		public DownloadTask(String path,long offset,long length,long totalSize){
			this.path = path;
			this.offset = offset;
			this.length = length;
			this.kind = 0;
			this.totalSize = totalSize;
		}
		public DownloadTask(String path,long offset,long length,int type,long totalSize){
			this.path = path;
			this.offset = offset;
			this.length = length;
			this.kind = type;
			this.totalSize = totalSize;
		}
		int kind;
		long totalSize;
		public int partIndex;
		public int partCount;
		@Override
		public void run(){
			// Cancels the pending idle release so workers are not disconnected while a task runs.
			handler.removeCallbacks(retryRunnable);
			// One-element array used as an out-parameter for the acquired slot index.
			int slot[] = new int[]{0};
			RemoteFileClient downloader = acquireWorker(slot);
			TagLogger.logError(this, "get Empty is ::::"+slot[0]);
			if(downloader==null){
				// no free worker: queue the task until one is released
				synchronized(queueLock){
					taskQueue.push(this);
				}
				return;
			}else{
				if(!downloader.isConnected()){
					FileIconCache settings = FileIconCache.getInstance();
					// Each worker connects lazily, using the shared host (downloadPath) and port
					// (state).
					if(!downloader.connect(settings.downloadPath, settings.state)){
						ConnectionNotifier.getInstance().notifyFailed(kind);
						return;
					}
				}
				if(kind==0){
					TagLogger.logDebug(this, "<<<start downlaod "+this);
					downloader.resumeDownload(this);
					TagLogger.logDebug(this, "end download>>>"+this);
				}else {
					downloader.uploadFile(this);
				}
			}
			
			TagLogger.logDebug(this, "this part task is done");
			// The slot is freed before the queue is polled, so the next task can acquire it.
			setWorkerBusy(slot[0],0);
			DownloadTask nextTask = null;
			synchronized(queueLock){
				if(taskQueue.size>0){
					nextTask = taskQueue.pop();
				}
			}
			if(nextTask!=null){
				executeTask(nextTask);
			}else{
				handler.removeCallbacks(retryRunnable);
				// Queue empty: the 25 s idle timer restarts.
				handler.postDelayed(retryRunnable, retryDelayMs);
			}
		}
	}
	/**
	 * maxWorkers fixes the pool size. A null handler creates one on the calling thread, which then
	 * needs a Looper.
	 */
	public DownloadHelper(Handler handler,Context context,int maxWorkers){
		TagLogger.logError(this, "down load helper inited");
		this.context = context;
		fileManager = TransferManager.getInstance();
		mainWorker = new RemoteFileClient(context);
		taskQueue = new LinkedChain<DownloadTask>();
		workers = new RemoteFileClient[maxWorkers];
		workerBusy = new int[maxWorkers];
		for(int d=0;d<maxWorkers;d++)
			workers[d] = new RemoteFileClient(context);
		if(handler==null)
			this.handler = new Handler();
		else this.handler = handler;
	}
	static Object instanceLock = new Object();
	/**
	 * The arguments are used only when no instance exists. Later calls get the existing pool until
	 * releaseWorkers clears it.
	 */
	public static DownloadHelper getInstance(Handler handler,Context context,int maxWorkers){
		synchronized(instanceLock){
			if(instance==null){
				instance  = new DownloadHelper(handler, context, maxWorkers);
			}
		}
		return instance;
	}
	/**
	 * Takes the first free slot and marks it busy under slotLock. Returns null when all slots are
	 * busy.
	 */
	private RemoteFileClient acquireWorker(int[] pSlot){
		int count = workerBusy.length;
		synchronized(slotLock){
			for(int d=0;d<count;d++)
				if(workerBusy[d]==0){
					pSlot[0] = d;
					workerBusy[d] = 1;
					return workers[d];
				}
		}
		return null;
	}
	private void setWorkerBusy(int slot,int toBs){
		synchronized(slotLock){
			workerBusy[slot] = toBs;
		}
	}
	private void executeTask(final DownloadTask task){
		new AsyncTask<Void, Void, Void>(){
			protected Void doInBackground(Void... params) {
				task.run();
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private void executeWorker(final RemoteFileClient worker){
		new AsyncTask<Void, Void, Void>(){
			protected Void doInBackground(Void... params) {
				worker.close();
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	final int retryDelayMs = 25000;
	Runnable retryRunnable = new Runnable(){
		public void run(){
			releaseWorkers();
		}
	};
	
	/**
	 * Does nothing while tasks are queued or any slot is busy. Otherwise it disconnects every
	 * worker in the background and clears the instance, so the next getInstance builds a fresh
	 * pool.
	 */
	private void releaseWorkers(){
		TagLogger.logError(this, "down load helper exit!!!");
		synchronized(queueLock){
			if(taskQueue.size!=0)return;
		}
		boolean release = true;
		int count = workerBusy.length;
		synchronized(slotLock){
			for(int d=0;d<count;d++){
				if(workerBusy[d] == 1){
					release = false;break;
				}
			}
		}
		if(release){
			for(int d=0;d<count;d++)if(workers[d]!=null){
				executeWorker(workers[d]);
				workers[d] = null;
			}
			synchronized(instanceLock){
				instance = null;
			}
		}
	}
	
	/**
	 * Sends the local file as one task of kind 1, which goes through uploadFile. A missing file
	 * gives length 0.
	 */
	public void downloadFile(String filePath){
		if(filePath==null)return;
		File f = new File(filePath);
		long length = f.length();
		TransferTask transfer = fileManager.createTransfer(filePath,1);
		DownloadTask task = new DownloadTask(filePath, 0, length, 1, 0);
		task.source = transfer;
		task.partIndex = 0;
		task.partCount = 1;
		executeTask(task);
	}
	// Splits the file into parts of minPartSize bytes, or into at most maxParts parts for large files
	public void downloadInParts(String filePath,long length){
		// Example: 100,000,000 bytes gives 3 parts of 30,000,000 and 1 of 10,000,000. For
		// 1,000,000,000 bytes: 34 > 19, so partSize is 52,631,578. That gives 19 full parts plus
		// an 18-byte 20th part. A length of 0 creates no tasks.
		long offset = 0,totalSize = length;
		TransferTask transfer = fileManager.createTransfer(filePath, 0);
		long partSize = minPartSize;
		int partCount = (int)(length / partSize);
		if(length % partSize > 0){
			partCount++;
		}
		if(partCount>maxParts){
			partSize = length/maxParts;
		}else if(partCount==1&&length>minPartSize){
			partSize = minPartSize;
		}
		int partIndex = 0;
		if(partSize!=minPartSize){
			partCount = (int)(length / partSize);
			if(length % partSize > 0)partCount++;
		}
		// The comparison is strict, so an exact multiple sends its last full part through the
		// branch below.
		while(length > partSize){
			DownloadTask task = new DownloadTask(filePath,offset,partSize, totalSize);
			task.source = transfer;
			task.partIndex = partIndex;
			task.partCount = partCount;
			executeTask(task);
			offset+=partSize;
			partIndex++;
			length-=partSize;
		}
		if(length>0){
			DownloadTask task = new DownloadTask(filePath,offset,length, totalSize);
			task.source = transfer;
			task.partIndex = partIndex;
			task.partCount = partCount;
			executeTask(task);
		}
	}
	public boolean isConnected() {
		return connected;
	}
	@Override
	public int getConnectionType() {
		// Type 5 marks this callback's results in ConnectionNotifier.
		return 5;
	}
	@Override
	public void startConnect() {
		// If already connected, the notification fires at once on the calling thread. Otherwise
		// mainWorker connects in the background.
		cancelled = false;
		if(connected){
			ConnectionNotifier.getInstance().notifyConnected(5);
		}else
		new AsyncTask<Void, Void, Void>(){
			protected Void doInBackground(Void... params) {
				if(!cancelled){
					FileIconCache settings = FileIconCache.getInstance();
					connected = mainWorker.connect(settings.downloadPath, settings.state);
					// Checked again after connecting, so stopConnect suppresses the notification
					// but not the attempt itself.
					if(!cancelled){
						if(connected){
							ConnectionNotifier.getInstance().notifyConnected(5);
						}
						else {
							ConnectionNotifier.getInstance().notifyFailed(5);
						}
					}
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@Override
	public void stopConnect() {
		// Only sets a flag. A connect already in progress still runs.
		cancelled = true;
	}
}
