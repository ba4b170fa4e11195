/*
 * Binds images to ImageViews asynchronously. display and displaySized route a request to the
 * handler's thread, where load records in pendingUrls which url each view currently wants, keyed
 * by the view's hex identity hash. dispatch then hands a LoadTask to BitmapLoader by mode. When
 * BitmapLoader reports back, deliver checks pendingUrls so that only a view's latest url is shown,
 * re-dispatches failures with negative flags and reports final failures through LoadCallback.
 * pendingUrls is only read and written under lock.
 */
package com.android.carl.carllib.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageLoader {
    /**
     * Built with the no-arg Handler constructor, so it posts to the looper of the thread that
     * first calls getInstance.
     */
    Handler mainHandler;
    Object lock = new Object();
    private BitmapLoader loader;  
    /**
     * Maps a view's key to the url it was last asked to show; an entry is removed once a result
     * for that url has been shown or given up on.
     */
    HashMap<String,String> pendingUrls;

    private static ImageLoader instance;

    public interface LoadCallback {
        void onLoadFailed(ImageView imageView);
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Must run before the first getInstance, since the constructor reads
     * BitmapLoader.getInstance() once and keeps it.
     */
    public static void init(Context context) {
        BitmapLoader.init(context);
    }

    private ImageLoader() {
        loader = BitmapLoader.getInstance();
        if(loader == null){
            TagLogger.logError(this, "watch out call order");
        }
        pendingUrls = new HashMap<String, String>();
        mainHandler = new Handler();
    }

    /**
     * Picks the BitmapLoader entry point from task.mode, which load fills from
     * StringHandle.parseUri; the task itself is the BitmapLoader callback, so results return
     * through onLoaded.
     */
    private void dispatch(LoadTask task){
        int mode = task.mode;
        String url = task.url;
        int width = task.width;
        int height = task.height;
        int quality = task.quality;
        LoadCallback callback = task.callback;
        switch (mode){
            case 1: loader.loadFromServer(url, width, height, quality, task);
                break;
            case 2: loader.loadNetwork(url, width, height, task);
                break;
            case 3: loader.loadLocal(url, width, height, task);
                break;
            case 4:
                // Mode 4 needs the caller's callback to also be a BitmapLoader.BitmapSource;
                // otherwise the failure callback is posted at once, if the view is still attached.
                if(callback instanceof BitmapLoader.BitmapSource){
                    BitmapLoader.BitmapSource source = (BitmapLoader.BitmapSource) callback;
                    loader.loadWithProvider(url, width, height, source, task);
                }else if( callback!= null){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadCallback cb = task.callback;
                            ImageView imv = task.getView();
                             if(imv != null) {
                                cb.onLoadFailed(imv);
                            }
                        }
                    });
                }
                break;
        }
    }

    abstract class LoadTask implements BitmapLoader.LoadCallback {
        public int mode;
        String url;
        Bitmap bitmap;
        WeakReference<ImageView> viewRef;
        public int width, height, quality;
        LoadCallback callback;
        Object viewLock = new Object();
        /**
         * Counts down on each flagged failure; starting at 10, deliver re-dispatches at most 9
         * times before reporting failure.
         */
        int retries = 10;
        String key;
        String tag;

        public LoadTask(ImageView imageView, String url, LoadCallback callback) {
            // Same key derivation as load, so deliver finds this view's entry in pendingUrls.
            this.key = Integer.toHexString(System.identityHashCode(imageView));
            this.viewRef = new WeakReference<ImageView>(imageView);
            tag = "" + imageView.getTag();
            this.callback = callback;
            this.url = url;
        }

        @Override
        public int onLoaded(Bitmap bm, String u, int flag) {
            TagLogger.logDebug(this, "loader onloaded " + u + "  " + bm);
            setBitmap(bm);
            return deliver(flag);
        }

        /**
         * Shows the loaded bitmap if the view is still bound to this url.
         * Returns 0 if the result is not used, 1 if the bitmap is shown, 2 otherwise.
         */
        public int deliver(final int flag) {
            String requestedURLWithKey;
            synchronized (lock) {
                requestedURLWithKey = pendingUrls.get(key);
            }
            // No entry means this view's request was already finished or cleared, so the bitmap is
            // left unused.
            if(requestedURLWithKey == null){
                TagLogger.logError(this, "bit not used " + bitmap +"  " + key);
                return 0;
            }else if(url.equals(requestedURLWithKey)){
                int result;
                if(bitmap != null && !bitmap.isRecycled()) {
                    // The view is only touched inside the posted runnable; if it is gone by then,
                    // the bitmap goes back through loader.release.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = getView();
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                                TagLogger.logDebug(this, "success: !!! imv is bind to this " + imageView + "   " + bitmap + "  " + url+"  "+flag);
                            } else {
                                TagLogger.logDebug(this, "view has been detached " + bitmap + "  " + key);
                                loader.release(bitmap);
                            }
                        }
                    });
                    result = 1;
                } else {
                    // A negative flag marks a failure worth retrying; any other flag with no
                    // usable bitmap fails at once.
                    if(flag < 0) {
                        TagLogger.logError(this, "display check retry" + retries+" " +key);
                        // A detached view ends the request quietly: the key is dropped and no
                        // failure callback fires.
                        if (getView() == null){
                            synchronized (lock){
                                pendingUrls.remove(key);
                            }
                            return 2;
                        }
                        if(retries == 3){
                            TagLogger.logDebug(this, "test");
                        }
                        // Decrement comes before the test: with retries at 1 it becomes 0, nothing
                        // is re-dispatched and the failure callback is posted.
                        retries--;
                        if (retries > 0) {
                            // Returns before the key is removed, so the re-dispatched task still
                            // matches its url when it delivers.
                            dispatch(this);
                            TagLogger.logError(this, "&&&&&&&&RETRY CALLED " + url);
                            return 2;
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = getView();
                            if(callback != null && imageView != null) {
                                callback.onLoadFailed(imageView);
                            }
                        }
                    });
                    result = 2;
                }
                // Clearing the key lets a later load of the same url for this view start a new
                // task instead of being treated as already loading.
                synchronized (lock) {
                    pendingUrls.remove(key);
                }
                return result;
            } else{
                // the view has been bound to another url meanwhile
                if(flag < 0) {
                    TagLogger.logDebug(this, "I abandoned this task & bind data changed" + key + " new:request " + requestedURLWithKey + " old:" + url);
                }else {
                    TagLogger.logError(this, "bind data changed , not display" + bitmap + key);
                }
                return 0;
            }
        }

        @Override
        public void onStart() {
        }

        public void setBitmap(Bitmap bm) {
            this.bitmap = bm;
        }

        /**
         * Once the view is collected or has no parent, the reference is dropped for good, so later
         * calls return null even if the view is attached again.
         */
        public ImageView getView() {
            synchronized (viewLock) {
                if (this.viewRef == null) {
                    return null;
                }
                ImageView imageView = viewRef.get();
                if (imageView == null || imageView.getParent() == null) {
                    viewRef.clear();
                    viewRef = null;
                    return null;
                }
                return imageView;
            }
        }
    }

    private void load(ImageView imageView, String uri, LoadCallback callback,
                      int width, int height) {
        if (uri != null) {
            int[] out_modeQual = {0, 0};
            uri = StringHandle.parseUri(uri, out_modeQual);
            // A measured size wins; an unmeasured view uses the requested size, or
            // Integer.MAX_VALUE when that is 0. Example: unmeasured view via display gives width
            // MAX_VALUE, via displaySized(..., 200, 100) gives 200 by 100.
            int w = imageView.getMeasuredWidth();
            int h = imageView.getMeasuredHeight();
            if (w == 0) {
                width = width == 0 ? Integer.MAX_VALUE : width;
            } else {
                width = w;
            }
            if (h == 0) {
                height = height == 0 ? Integer.MAX_VALUE : height;
            } else {
                height = h;
            }
            String key = Integer.toHexString(System.identityHashCode(imageView));
            TagLogger.logDebug(this, "[load img: key "+key);
            String oldUrl = null;
            boolean isSame = false;
            // The lookup and the rebinding happen in one synchronized block, so deliver never
            // reads this key between the check and the put.
            synchronized (lock) {
                oldUrl = pendingUrls.get(key);
                if (oldUrl != null) {
                    if (oldUrl.equals(uri)) {
                        TagLogger.logDebug(this,
                                "imv bind url already on loading!!! ] +"
                                        + uri + "  " + key);
                        isSame = true;
                    } else {
                        TagLogger.logError(this, "I rebinded key & value"+key);
                        pendingUrls.put(key, uri);
                    }
                } else {
                    pendingUrls.put(key, uri);
                }
            }
            // Same url already pending: only preload is requested and no second task is made, so
            // the running task's deliver fills the view.
            if (isSame) {
                loader.preload(oldUrl, width, height, out_modeQual[1]);
                return;
            } else {
                // The old url is cancelled; if its task still reports, deliver finds the new url
                // in pendingUrls and returns 0.
                if(oldUrl!= null) {
                    loader.cancel(oldUrl, width, height, out_modeQual[1]);
                }
                // LoadTask is abstract, hence the empty anonymous subclass.
                LoadTask loadTask = new LoadTask(imageView, uri, callback) {
                };
                loadTask.width = width;
                loadTask.height = height;
                loadTask.quality = out_modeQual[1];
                loadTask.mode = out_modeQual[0];
                 dispatch(loadTask);
            }
        }
    }

    public void display(final ImageView imageView, final String uri,
                        final LoadCallback callback) {
        ImageRequest command = new ImageRequest(imageView, uri, callback);
        // Off the main looper the request is posted to mainHandler, so load and its measured-size
        // reads run on the handler's thread.
        if (Looper.getMainLooper() != Looper.myLooper()){
            mainHandler.post(command);
        } else {
            command.run();
        }
    }

    public void displaySized(final ImageView imageView, final String uri,
                        final LoadCallback callback, int width, int height) {
        ImageRequest command = new ImageRequest(imageView, uri, callback);
        command.width = width;
        command.height = height;
        if (Looper.getMainLooper() != Looper.myLooper()){
            mainHandler.post(command);
        } else {
            command.run();
        }
    }

    /**
     * width and height stay 0 unless displaySized sets them, which load treats as no requested
     * size.
     */
    class ImageRequest implements Runnable{
        int width, height;
        public ImageView view;
        String url;
        LoadCallback callback;

        public ImageRequest(ImageView view, String url, LoadCallback cb) {
            this.view = view;
            this.url = url;
            this.callback = cb;
        }

        @Override
        public void run() {
            load(view, url, callback, width, height);
        }
    }
}
