/*
 * Runs a pool of worker threads that decode bitmaps for listener views. requestLoad either lets
 * the view serve a cache hit or queues a LoadRequest, and each worker takes the pending request
 * whose size code is nearest the current FileIconCache flags. tryLoad then tries, in order, the
 * view's prefetch, the local cache, a found thumbnail and a full decode. The pending and loading
 * lists are shared by all workers and guarded by lock, and a request already in either list is not
 * queued again. A failed request waits 800 ms and is queued again, for at most ten attempts in
 * all, and getInstance starts a fresh set of workers once stop has been called.
 */
package com.android.carl.Media.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.android.carl.Media.thumbnail.BitmapEntry;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.app.cache.KeyComparator;
import com.app.cache.LinkedChain;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class BitmapLoader {
    public static BitmapLoader instance;
    LocalBitmapCache cache;
    public Bitmap loadBitmap(Context context, String fileName){
        return cache.loadBitmap(context, fileName);
    }
    TagLogger log = new TagLogger("BitmapLoader:");
    private BitmapLoader(){
        log.error("Loader ini");
          cache = new LocalBitmapCache();
         startThreads();
    }

    public static BitmapLoader getInstance(){
        if(instance == null){
            instance = new BitmapLoader();
        } else if(instance.stopped){
            instance.startThreads();
        }
        return instance;
    }

    private boolean stopped;
    public void setPriority(int priority){
    }

    CyclicIndex callback;
    public void setCallback(CyclicIndex callback){
        this.callback = callback;
    }

    /**
     * The match test gives 0 only for a pending request with the same sourceType and an equal
     * path, and 2 for any other request.
     */
    public void cancelLoad(final String path, final int sourceType){
        synchronized (lock){
            if(pending.size ==0)return;
            KeyComparator<LoadRequest> keyComparator = new KeyComparator<LoadRequest>() {
                @Override
                public int compare(Object o, LoadRequest item) {
                    return sourceType == item.sourceType && item.path.equals(path)   ? 0 : 2;
                }
            };
            pending.pollMatch(keyComparator);
        }

    }

    public boolean requestLoad(ImageTankListener view, int reqWidth, int reqHeight, String path, int sizeInFlags, int sourceType){
        // Only for sourceType 0 or 1 is the view first asked to serve path from its own cache; a
        // hit returns false and nothing is queued.
        if(sourceType <=1 && view.loadFromCache(path, sizeInFlags))return false;
        LoadRequest request = new LoadRequest(view, reqWidth, reqHeight, path, sizeInFlags, sourceType);
        return enqueue(request);
    }

    Object delayLock = new Object();
    /**
     * Each worker loops until stopped or replaced by a restart. It waits on lock while pending is empty, and enqueue's
     * notify wakes one waiter.
     */
    public void workLoop(){
             // Snapshot of the worker array: once startThreads installs a new array, this loop
             // ends after its current pass, so old workers retire instead of running alongside the
             // new ones.
             Thread[] own = workers;
             do{
                    LoadRequest request;
                synchronized (lock){
                    // The callback is reset before sleeping and restarted if the wait is
                    // interrupted, for example by stop.
                    if(pending.size() ==0)
                    try {
                        if(callback != null)callback.reset();
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if(callback != null)callback.restart();
                    }
                    // If the worker wakes with nothing pending, request is null and tryLoad is
                    // skipped below.
                    request = takeClosest();
                    // The request moves from pending to loading inside one lock, so enqueue always
                    // finds it in one of the two lists and refuses a duplicate while it loads.
                    loading.push(request);
                    pending.removeValue(request);
                    if(callback != null)callback.next();
                }
                boolean failed = false;
                if(request != null)
                failed = !tryLoad(request);
                if(failed){
                    request.retries++;
                    synchronized (lock){
                         // The match test asks each pending request's view for its size range; a
                         // request whose sizeCode lies outside it is reported to its view as
                         // finished with no bitmap and marked with Integer.MAX_VALUE. A request
                         // with no view gets the same mark.
                         KeyComparator<LoadRequest> keyComparator = new KeyComparator<LoadRequest>() {
                            @Override
                            public int compare(Object o, LoadRequest item) {
                                if(item.view==null)
                                    return Integer.MAX_VALUE;
                                Point range = item.view.getRange();
                                  if(item.sizeCode>range.y || item.sizeCode<range.x){
                                    item.view.onLoadFinished(null, null, -1,-1,-1);
                                     Log.e("Bitmap Loader 254", "removed"+item.sizeCode);
                                    return Integer.MAX_VALUE;
                                }
                                 return  2;
                            }
                        };
                        pending.pollMatch(keyComparator);
                    }
                          try {
                            // delayLock is used only here, so this is an 800 ms pause between
                            // retries that an interrupt from stop cuts short.
                            synchronized (delayLock){
                                delayLock.wait(800);
                            }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
                    synchronized (lock){
                        // The request must leave loading first, because enqueue refuses a request
                        // that is still in loading.
                        loading.removeIdentical(request);

                    }
                    // retries is raised before this test, so the tenth failure gives 10 and the
                    // request is dropped.
                    if(request.retries <10)
                    enqueue(request);
                } else{
                    synchronized (lock){
                        loading.removeIdentical(request);
                    }
                }
      } while(!stopped && own == workers);
    }

    /**
     * Returns true as soon as one source delivers a bitmap to the view. The cache lookup and the
     * thumbnail lookup run only for sourceType 0. When every source fails, the view gets
     * onLoadFinished with nulls and -1 values.
     */
    private boolean tryLoad(LoadRequest request){
        boolean hasImage = false;
        if (request.view.canPrefetch(request.path, request.reqWidth, request.reqHeight, request.sourceType)) {
            return true;
         }
        // Only the low 16 bits of sizeCode form the size key; for example, 0x30080 gives 0x80,
        // which is 128.
        int requestedSize = request.getSizeKey();
        if(request.sourceType ==0){
            String key = request.view.cacheKey(request.path);
            Bitmap bitmap = cache.loadBitmap(request.getContext(), key);
            if(bitmap != null && !bitmap.isRecycled()){
                request.view.onLoadFinished(bitmap, request.path , requestedSize, 0,request.sourceType);
                return true;
            }
            String e = ImageUtils.findImageThumbnail(request.getContext(), request.path);
            if(e != null && decodeAndStore(request, requestedSize, e, 0))return true;
         }
        hasImage = decodeAndStore(request, requestedSize, request.path, -1);
        if(!hasImage){
            request.view.onLoadFinished(null,  null, -1, -1,-1);
        }
        return hasImage;
    }

    /**
     * queried 0 marks a thumbnail file: a result with sampleSize -1 is then rejected. The value
     * handed to onBitmapReady is -1 when sampleSize is -1, the sampleSize when queried is
     * non-zero, and 0 otherwise. For example, a full decode (queried -1) with sampleSize 4 passes
     * 4, and a thumbnail with sampleSize 2 passes 0.
     */
    private boolean decodeAndStore(LoadRequest request, int requestedSize, String path, int queried) {
        boolean result = false;
        BitmapEntry bmp = decoder.loadThumbnail(request.getContext(), path, request.reqWidth, request.reqHeight, request.sizeCode, FileIconCache.getInstance().getFlags() );
        if(bmp != null && (bmp.sampleSize != -1 || queried !=0) && bmp.bitmap != null){
            result = true;
            request.view.onLoadFinished(bmp.bitmap,  request.path, requestedSize, bmp.sampleSize, request.sourceType);
            if(bmp.sampleSize ==-1)
                queried = -1;
             else if(queried !=0)queried = bmp.sampleSize;
            request.view.onBitmapReady(cache, bmp.bitmap, queried);
        }
        return result;
    }


    /**
     * Returns false, and queues nothing, when an equal request is already pending or loading.
     * Otherwise the notify wakes one waiting worker.
     */
    private boolean enqueue(LoadRequest request){
        boolean result = true;
        synchronized (lock){
            if(pending.contains(request) || loading.contains(request)){
                result = false;
            } else{
                pending.push(request);
                lock.notify();
            }
        }
        return result;
    }
    LinkedChain<LoadRequest> pending = new LinkedChain<>();
     LinkedChain<LoadRequest> loading = new LinkedChain<>();

    /**
     * Scans pending from its first linked item and keeps the request whose sizeCode is closest to
     * the current flags; on a tie the earlier one wins. For example, with flags 3 and size codes
     * 1, 5 and 4, the distances are 2, 2 and 1, so the request with 4 is chosen.
     */
    private LoadRequest takeClosest(){
        int min = Integer.MAX_VALUE;
        int requestedSize = FileIconCache.getInstance().getFlags();
        LinkedChain<LoadRequest> iterator = pending.next;
        LinkedChain<LoadRequest> result = null;
        while (iterator != null){
               int delta =Math.abs( iterator.value.sizeCode - requestedSize);
             if(delta< min){
                 min = delta;
                 result = iterator;
            }
            iterator = iterator.next;
        }
        return result == null?null:result.value;
    }

    /**
     * Volatile so each worker's own == workers check sees an array replaced by another thread.
     */
    volatile Thread[] workers;
    Object lock = new Object();
    public void stop(){
        stopped = true;
        if(workers == null)return;
        for(Thread t : workers){
            if(t== null)continue;
            t.interrupt();
        }
     }

    /**
     * Starts one more worker than the CPU count; for example, 4 CPU entries give 5 threads named
     * LOADER -0 to LOADER -4.
     */
    private void startThreads(){
        stopped = false;
        int cpus = countCpus();
        if(cpus<1)cpus=1;
        int threads = cpus+1;
         workers = new Thread[threads];
        for(int i=0; i<threads; i++){
            workers[i]= new Thread("LOADER -"+i){
                @Override
                public void run() {
                    workLoop();
                }
            };
            workers[i].start();
        }

    }

     /**
      * Counts the entries in the system CPU directory whose names are cpu followed by one digit.
      * If the directory can't be listed, listFiles returns null and the resulting exception is
      * caught, so the count falls back to 1.
      */
     private int countCpus(){
        try{
            class CpuDirFilter implements FileFilter{
                @Override
                public boolean accept(File file) {
                    return  Pattern.matches("cpu[0-9]", file.getName());
                }
            };
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());
            return files.length;
        } catch (Exception e){
            e.printStackTrace();
        }
          return 1;
    }



    /**
     * Two requests are equal when their paths match under StringHandle.equalsReversed (or are both
     * null) and they target the same view object; size and source type are not compared.
     */
    private class LoadRequest {
        public LoadRequest(ImageTankListener view, int reqWidth, int reqHeight, String path, int sizeCode, int sourceType) {
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            this.view = view;
            this.path = path;
            this. sizeCode = sizeCode;
            this. sourceType = sourceType;
          }
        public int reqWidth;
        public int reqHeight;
        public ImageTankListener view;
        public String path;
        public int sourceType, sizeCode;

        public int getSizeKey(){
            return sizeCode & 0xffff;
        }

        public Context getContext(){
            return view.getContext();
        }
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof LoadRequest)) return false;
            LoadRequest other = (LoadRequest) o;
            if (other.path == null)
                return path == null && other.view == view;
            return StringHandle.equalsReversed(other.path, path, true) && other.view == view;
        }
        @Override
        public String toString(){
            return  path+"  "+sizeCode+"   "+sourceType;
        }
        /**
         * Number of failed attempts so far; the retry path in workLoop reads it.
         */
        public int retries;

    }
    ImageLoader decoder = ImageLoader.getInstance();
    BitmapRecycler recycler = BitmapRecycler.getInstance();
}
