/*
 * Switches folder listing between the local FileHelper in state 0 and a RemoteSource in state 1.
 * connectRemote runs RemoteSource.start on the Handler's thread. On success it starts
 * ThumbnailLoader, sets state 1 and notifies ConnectionNotifier; on failure it only notifies.
 * disconnect stops both and returns to state 0.
 */
package com.android.carl.Media.bitmap;

import android.content.Context;
import android.os.Handler;

import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.remote.ConnectionNotifier;
import com.android.carl.remote.RemoteSource;
import com.android.carl.remote.ThumbnailLoader;

public class RemoteFileHelper
{
    FileHelper fileHelper;
    RemoteSource helper;
    
    Context context;
    Handler handler;
    
    String lastResult;
    
    boolean cancelled;
    int state;
    Object lock = new Object();
    public RemoteFileHelper(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        fileHelper = new FileHelper();
    }        

    /**
     * Local mode lists one folder through scanPath. Remote mode fetches a part through
     * RemoteSource with the classifier's file type and keeps the answer in lastResult.
     */
    public String resolve(Context context, String path, SortedMediaList items, CyclicIndex loadIndex, FileTypeClassifier classifier, boolean withPhoto)
    {
        if (state == 0)
        {
            return fileHelper.scanPath(context, path, items, loadIndex, classifier, withPhoto);
        } else {
            lastResult = helper.fetchPart(path, classifier.getFileType(), items);
            return lastResult;
        }
    }
    
    public void connectRemote()
    {
        if (helper == null)
            helper = new RemoteSource();
        
        cancelled = false;
        
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                boolean result = helper.start(context);
                // If markCancelled ran while start was in progress, state and notifications are
                // left unchanged.
                if (cancelled) return;
                if (result) {
                    ThumbnailLoader loader = ThumbnailLoader.getInstance();
                    loader.start(context);
                    synchronized(lock) {
                        state = 1;
                    }
                    ConnectionNotifier.getInstance().notifyConnected(3);
                } else {
                    ConnectionNotifier.getInstance().notifyFailed(3);
                }
            }
            
        });
        
    }
    
    /**
     * Recursive scans exist only in local mode, so remote mode throws.
     */
    public void scanFolder(Context context, String path, SortedMediaList items, int scanMode, CyclicIndex loadIndex, FileTypeClassifier classifier)
    {
        if (state != 0)
        {
            throw new RuntimeException("not supported to load recursive file on remote Folder");
        } else {
            fileHelper.scan(context, path, items, scanMode, loadIndex, classifier);
        }
    }
    
    public void disconnect()
    {
        // Acts only when connected; in local mode it does nothing.
        synchronized(lock) {
            if (state != 0) {
                state = 0;
                ThumbnailLoader loader = ThumbnailLoader.getInstance();
                if (loader != null) {
                    loader.stop();
                }
                if (helper != null)
                    helper.stop();
            }
        }
    }

    public void cancelScan()
    {
        fileHelper.cancelled = true;
    }
    
    public boolean isLocal()
    {
        synchronized(lock) {
            return state == 0;
        }
    }

    public void markCancelled()
    {
        cancelled = true;
    }
}
