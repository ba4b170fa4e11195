/*
 * Loads bitmaps in the background from a server connection, plain URLs, local paths or
 * caller-supplied decoders, and shares them through three tiers: an LruCache of bitmaps nobody
 * holds, a table of soft references to bitmaps callers still hold, and a disk thumbnail cache.
 * Each load call builds a CacheKey, then either joins a pending task with an equal key or queues a
 * new LoadTask on the TaskScheduler. The task tries loadFromCache first, otherwise fetches and
 * decodes, and then calls deliver. deliver moves the bitmap between the in-use table and the
 * memory cache according to the levels the callbacks return, and release() puts a held bitmap back
 * in the memory cache once its count reaches zero. init() must run first, since getInstance()
 * returns null until then and the tasks read appContext.
 */
package com.android.carl.carllib.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.android.carl.carllib.R;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.util.DownloadManager;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.serverlog.ServerLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BitmapLoader {
    /**
     * Set only by init(); null before it.
     */
    private static BitmapLoader instance = null;
    /**
     * Context the tasks and disk saves use; init() overwrites it on every call, even when the
     * loader already exists.
     */
    static Context appContext;

    /**
     * Disk thumbnail cache: read last by loadFromCache and written by saveToDisk on the scheduler.
     */
    ThumbnailCache diskLoader;

    /**
     * Maps bitmap.toString() to the key the bitmap was registered under, so release() and deliver
     * can find its count from the bitmap alone; changed together with livingBitmaps under
     * livingLock.
     */
    HashMap<String, CacheKey> bitmapKeys = new HashMap<>();
    HashMap<CacheKey, SoftReference<Bitmap>> livingBitmaps = new HashMap<>();   //正在被外部引用的图片。
    /**
     * Holds bitmaps that no caller holds; loadFromCache takes entries out and deliver or release()
     * put them back, and entries dropped for space are recycled.
     */
    LruCache<CacheKey, Bitmap> memCache;
    TaskScheduler dispatcher = TaskScheduler.getInstance();

    /**
     * Delay after a ServerLoadTask before its connection is released.
     */
    final int timeoutMs = 5000;
    /**
     * One task per key while it is queued or running, so a later call with an equal key adds its
     * callback instead of queuing a second task; guarded by taskLock.
     */
    HashMap<CacheKey, LoadTask> pendingTasks = new HashMap<>();
    /**
     * One lock per table; the shown code releases one of these locks before taking another, so
     * none is held while another is held.
     */
    Object connLock = new Object();
    Object taskLock = new Object();
    Object livingLock = new Object();
    Object cacheLock = new Object();
    DownloadManager urlChecker = new DownloadManager();
    /**
     * Thread id to connection id, so a worker thread reuses its server connection across tasks.
     */
    HashMap<Long, Integer> threadConnections = new HashMap<>();
    /**
     * Message what carries a connection id that is released when the message runs.
     */
    Handler handler;


    /**
     * Replaced in the constructor by the thumb_wd dimension.
     */
    int thumbWidth = 200;
    int cacheSize = 24 * 1024 * 1024;   //mem cache 24M 大小。
    float sizeTolerance = 0.2f;

    /** 图片解码器接口，支持外部图片源 */
    public interface BitmapSource {
        /**
         *
         * @param uri 统一来源标识
         * @param reqWidth 请求宽度
         * @param reqHeight 请求高度
         * @return DecodeResult结构，可为NULL */
        DecodeResult decode(String uri, int reqWidth, int reqHeight);
    }

    /** 图片缓存记录的key */
    class CacheKey {
        /**引用级别，来自 LoadCallback.onLoaded() 的返回值*/
        int cacheLevel;
        /**内存引用计数, 如果大于0表示至少被一处引用 */
        int refCount;
        boolean ready;
        /**
         * Zero in both sides for keys that buildKey makes without a size.
         */
        int width;
        int height;
        public String key;
        public CacheKey(String key, int w, int h) {
            this.key = key;
            // An empty string replaces null so equals and hashCode can always call methods on key.
            if (this.key == null) { this.key = ""; }
            ready = false;
            width = w;
            height = h;
        }
        /** The task token: the key string with the size, so tasks for other sizes of one url stay queued. */
        public String getKey() { return key + "@" + width + "x" + height; }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o != this) {
                if (o.getClass() == CacheKey.class) {
                    final CacheKey that = (CacheKey)o;
                    if (that.key.equals(this.key)) {
                        result = (this.width >= that.width && this.height >= that.height);
                    }
                } else {
                    result = false;
                }
            } else {
                result = true;
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Only the string is hashed, so keys for different sizes of one url fall in the same
            // bucket, where equals compares the sizes.
            return this.key.hashCode();
        }
    }

    /** 表示载入事件监听接口 */
    public interface LoadCallback {
        /** 任务开始执行. */
        void onStart();
        /** 任务已完成.
         *  参数[bitmap], 若未找到，参数为NULL.
         *  参数[src], 0: 来自内存或磁盘缓存, 1: 来自正在使用的图片, 2: 新载入, -1: 已取消.
         *  @return 引用级别：0 不持有图片，1 持有图片（释放后进入内存缓存），2 及以上长期持有 */
        int onLoaded(Bitmap bitmap, String url, int src);
    }

    /**
     * Base of all load tasks. Callbacks are called in list order on the task's thread. The token
     * is getKey(), the key string with the size, so cancel() and preload() can find the task in
     * the scheduler by the same arguments.
     */
    abstract class LoadTask extends Task {
        public CacheKey cacheKey;
        String uri;
        BitmapSource provider;
        List<LoadCallback> callbacks;   //使用串行方式，只能串行回调
        /**
         * Guards the callback list while deliver copies it and while addCallback changes it.
         */
        Object listLock = new Object();
        int reqWidth, reqHeight;

        public LoadTask(String url, int width, int height, LoadCallback ls, CacheKey key) {
            this.reqWidth = width;
            this.reqHeight = height;
            cacheKey = key;
            uri = url;
            // The token matches cacheKey.getKey(), so cancel() and preload() reach this task when
            // they build the same key.
            if (cacheKey != null) { this.token = cacheKey.getKey(); }
            callbacks = new LinkedList<>();
            if (ls != null) { callbacks.add(ls); }
            urgent = true;
        }

        @Override
        public boolean isFront() { return true; }

        @Override
        public void notifyCancelled() {
            super.notifyCancelled();
            removeTask(cacheKey);
            deliver(null, uri, -1);
        }

        public void notifyStart() {
            if (callbacks != null && callbacks.size() > 0) {
                for (LoadCallback cb : callbacks) { cb.onStart(); }
            }
        }

        /** 回调载入事件，并向缓存中填充图片.
         * @param bmp 被载入的图片
         * @param url 图片URL
         * @param loaderState 图片来源, 0: 缓存, 1: 正在使用的图片, 2: 新载入, -1: 已取消 */
        public void deliver(Bitmap bmp, String url, int loaderState) {
            List<LoadCallback> cbs;
            int viewCacheLevel = 0;
            int holders = 0;
            // Callbacks run on a copy, so addCallback can change the list while they run without
            // breaking the loop.
            synchronized (listLock) { cbs = new LinkedList<>(callbacks); }
            for (LoadCallback cb : cbs) {
                int level = cb.onLoaded(bmp, url, loaderState);
                // The levels are OR'd together: levels 1 and 2 give 3, which takes the long-term
                // branch, while two callbacks returning 1 give level 1 with holders 2.
                viewCacheLevel |= level;
                if (level == 1) { holders++; }
            }
            // cacheLevel accumulates across deliveries, so release() and later deliveries see that
            // a bitmap was once held long-term.
            cacheKey.cacheLevel |= viewCacheLevel;
            int cacheLevelMax = viewCacheLevel;
            //2及以上：长期持有，只放入正在使用的图片表
            if (cacheLevelMax >= 2) {
                if (bmp != null && !bmp.isRecycled()) {
                    synchronized (livingLock) {
                        livingBitmaps.put(cacheKey, new SoftReference<>(bmp));
                        bitmapKeys.put(bmp.toString(), cacheKey);
                    }
                    synchronized (cacheLock) {
                        memCache.remove(cacheKey);
                    }
                }
            } else if (cacheLevelMax >= 1) {  //被引用：登记到正在使用的图片表并计数
                if (bmp != null && !bmp.isRecycled()) {
                    synchronized (livingLock) {
                        String imgCode = bmp.toString();
                        // The first registration starts the count at the number of holders.
                        CacheKey ldKey = bitmapKeys.get(imgCode);
                        // The first registration starts the count at the number of holders. Later
                        // ones add holders, less one when loaderState is 1, because loadFromCache
                        // already counted this request: with two holders, the total rise is still
                        // 2.
                        if (ldKey == null) {
                            cacheKey.refCount = holders;
                            bitmapKeys.put(bmp.toString(), cacheKey);
                            livingBitmaps.put(cacheKey, new SoftReference<>(bmp));
                        } else {
                            ldKey.refCount += (loaderState != 1 ? holders : holders - 1);
                        }
                    }
                    // Taken out of the LRU so eviction cannot recycle a bitmap a caller is
                    // holding.
                    synchronized (cacheLock) { memCache.remove(cacheKey); }
                }
            } else if (bmp != null && !bmp.isRecycled()) {
                //未被引用：放入内存缓存；loaderState=1 表示图片来自正在使用的图片表，需先减引用
                synchronized (livingLock) {
                    String imgCode = bmp.toString();
                    CacheKey ldKey = bitmapKeys.get(imgCode);
                    // A bitmap registered with a held level stays only in the in-use table.
                    if (ldKey != null && ldKey.cacheLevel >= 1) { return; }
                    // With src 1, loadFromCache counted this request although no callback holds
                    // the bitmap, so the count is undone; if other holders remain, the bitmap
                    // stays out of the memory cache.
                    if (loaderState == 1) {
                        if (ldKey != null) {
                            ldKey.refCount--;
                            if (ldKey.refCount > 0) { return; }   //仍有引用，不放入内存缓存
                        } else {
                            throw new IllegalStateException("er: from living cache but not in map" + imgCode);
                        }
                    }
                }
                // Puts back an unheld bitmap so the next request finds it; loadFromCache had
                // removed it.
                synchronized (cacheLock) { memCache.put(cacheKey, bmp); }
            }
        }

        public void addCallback(LoadCallback cb) {
            synchronized (listLock) {
                // Removing before adding keeps one entry per callback and moves a re-added
                // callback to the end of the list.
                callbacks.remove(cb);
                callbacks.add(cb);
                for (LoadCallback itrCb : callbacks) {
                }
            }
        }
    }

    private LoadTask createNetworkTask(String url, int width, int height, LoadCallback ls, CacheKey key) {
        LoadTask result = new NetworkLoadTask(this, url, width, height, ls, key);
        return result;
    }

    private LoadTask createLocalTask(String url, int width, int height, LoadCallback ls, CacheKey key) {
        LoadTask result = new LocalLoadTask(this, url, width, height, ls, key);
        return result;
    }

    private LoadTask createServerTask(String url, int width, int height, int variant, LoadCallback ls, CacheKey key) {
        LoadTask result = new ServerLoadTask(this, url, width, height, ls, key, variant);
        return result;
    }

    private LoadTask createProviderTask(BitmapSource source, String url, int width, int height, LoadCallback ls, CacheKey key) {
        LoadTask result = new ProviderLoadTask(this, url, width, height, ls, key);
        // The provider is set after construction; ProviderLoadTask reads it in onRun.
        result.provider = source;
        return result;
    }

    /** 返回单例 */
    public static BitmapLoader getInstance() { return instance; }

    public BitmapLoader(Context context) {
        // Entries are sized by bitmap byte count, and a bitmap is recycled only when the cache
        // evicts it for space, not when it is removed or replaced.
        memCache = new LruCache(cacheSize) {
            protected int sizeOfBitmap(CacheKey key, Bitmap bp) {
                return bp.getByteCount();
            }
            protected void recycleBitmap(boolean evicted,
                CacheKey key, Bitmap oldBp, Bitmap newBp) {
                // Explicit remove() calls from loadFromCache and deliver pass evicted false, so
                // bitmaps taken out for callers are not recycled.
                if (evicted) {
                    if (oldBp != null && !oldBp.isRecycled()) {
                        oldBp.recycle();
                    }
                }
            }
            @Override
            protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                recycleBitmap(evicted, (CacheKey)key, (Bitmap)oldValue, (Bitmap)newValue);
            }
            @Override
            protected int sizeOf(Object key, Object value) {
                return sizeOfBitmap((CacheKey)key, (Bitmap)value);
            }
            @Override
            public void trimToSize(int maxSize) {
                try {
                    super.trimToSize(maxSize);
                } catch (Exception lruCacheException) {
                    ServerLog.logLine("current size is " + this.size());
                    ServerLog.logLine("BitmapLoader LruCache erro : trim to size\n " + lruCacheException.getMessage());
                }

            }
        };

        diskLoader  = new ThumbnailCache(context);
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        final int mb = 1024 * 1024; //1M
        /*设为应用可用内存的1/5 */
        cacheSize = (int)((memClass * (long) mb) / 5);
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // ServerLoadTask posts the connection id as what, delayed by timeoutMs.
                int conn = msg.what;
                releaseConnection(conn);
                return false;
            }
        };
        handler = new Handler(callback);

        // getDimension returns pixels, which are truncated to int.
        thumbWidth = (int)context.getResources().getDimension(R.dimen.thumb_wd);
    }


    /** 释放连接：若该连接仍登记在线程连接表中，则移除并断开 */
    private void releaseConnection(final int connection) {
        boolean shouldDisconnect = false;
        synchronized (connLock) {
            Iterator<Map.Entry<Long, Integer>> itr = threadConnections.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<Long, Integer> currentItem = itr.next();
                if (currentItem.getValue() == connection) {
                    itr.remove();
                    shouldDisconnect = true;
                    break;
                }
            }
        }
        if (shouldDisconnect) {
            CLCenterClient.getInstance().disconnectClCenter(connection);
        }
    }

    /**
     * 调用此静态方法使用程序上下文初始化BitmapLoader.
     * @param context Application Context, 其它Context可导致内存泄漏问题.
     */
    public static void init(Context context) {
        // A second call replaces appContext but keeps the loader built by the first call.
        appContext = context;
        if (instance == null) {
            instance = new BitmapLoader(context);
        }
    }

    /**
     * Runs on the scheduler as a non-front task; a bitmap recycled before the task runs is
     * skipped.
     */
    final void saveToDisk(final Bitmap bitmap, final String key) {
        dispatcher.execute(new Task() {
            @Override
            public void onRun() {
                if (bitmap != null
                    && !bitmap.isRecycled()) {
                    //TODO 找个适合的参数。
                    diskLoader.save(appContext, bitmap, key, null);
                }
            }

            @Override
            public boolean isFront() { return false; }
        });
    }

    void removeTask(CacheKey key) {
        // Lookup uses CacheKey.equals, so the key must be the one the task was stored under.
        synchronized (taskLock) { pendingTasks.remove(key); }
    }

    /** 判断缓存中取出的图片是否可用
     * @return 图片未回收且尺寸要求有效时返回true */
    private boolean isUsable(Bitmap bp, int width, int height, float tolerance) {
        // Rejects only null, recycled, or a size of Integer.MAX_VALUE; any live bitmap passes when
        // no size is asked for.
        boolean result = false;
        if (bp != null && !bp.isRecycled()) {
            if (width > 0 && height > 0) {
                result = (width != Integer.MAX_VALUE && height != Integer.MAX_VALUE);
            } else {
                result = true;  //无尺寸要求，则满足条件
            }
        }
        return result;
    }

    /** 尝试从内存获取指定Bitmap图片，依次从内存缓存、正在使用的图片和磁盘缓存中提取。
     *  从正在使用的图片中取出时会增加其引用计数。
     *
     * @param ctx          上下文
     * @return 缓存中的图片，未找到时返回NULL */
    Bitmap loadFromCache(Context ctx, String imgUri, int viewWidth, int viewHeight,
            int type, int[] source) {
        Bitmap result = null;

        CacheKey key = buildKey(imgUri, viewWidth, viewHeight, type);
        // remove rather than get: the caller now has the bitmap, and deliver or release() put it
        // back when nobody holds it.
        synchronized (cacheLock) { result = memCache.remove(key); }
        boolean shouldUseCache = isUsable(result, viewWidth, viewHeight, sizeTolerance);
        if (shouldUseCache) {
            // src 0 means the bitmap came from the memory or disk cache.
            source[0] = 0;
        } else {
            synchronized (livingLock) {
                SoftReference<Bitmap> bitmapAlive = livingBitmaps.get(key);
                // The soft reference may have been cleared by the garbage collector; in that case
                // the stale entry is dropped.
                if (bitmapAlive != null && bitmapAlive.get() != null) {
                    result = bitmapAlive.get();
                    if (result != null && !result.isRecycled()) {
                        CacheKey ldKey = bitmapKeys.get(result.toString());
                        if (ldKey != null) {
                            // Counts this request as a holder; deliver with src 1 takes it back
                            // off when the callbacks do not hold the bitmap.
                            ldKey.refCount++;
                        } else {
                            ServerLog.log(this, "er: data in livingBitmapCache, but not in display cache");
                        }
                    }
                } else {
                    livingBitmaps.remove(key);
                }
            }
            if (result == null || result.isRecycled()) {
                // The disk cache is looked up by the key string, which carries the type prefix
                // when a size was given.
                result = diskLoader.getBitmap(ctx, key.key, viewWidth, viewHeight);
                if (isUsable(result, viewWidth, viewHeight, sizeTolerance)) {
                    source[0] = 0;
                } else {
                    result = null;
                }
            } else {
                // src 1 tells deliver that loadFromCache already counted this request.
                source[0] = 1;
            }
        }
        return result;
    }

    /** 获取连接 */
    final int getConnection() {
        // Connections are reused per thread; a connection the server reports dead is replaced,
        // only positive ids are stored, and 0 is returned when there is none.
        Integer result;
        long tid = Thread.currentThread().getId();
        synchronized (connLock) { result = threadConnections.get(tid); }
        if (result == null) {
            result = CLCenterClient.getInstance().connectCLCenter();
        } else {
            if (!CLCenterClient.getInstance().isServerAlive(result)) {
                synchronized (connLock) {
                    threadConnections.remove(result);
                }
                result = CLCenterClient.getInstance().connectCLCenter();
            }
        }
        if (result > 0) {
            synchronized (connLock) { threadConnections.put(tid, result); }
        }
        return (result == null ? 0 : result);
    }

    CacheKey buildKey(String url, int width, int height, int type) {
        CacheKey result = null;
        if (width > 0 && height > 0) {
            result = new CacheKey(type + "_" + url, width, height);
        } else {
            result = new CacheKey(url, 0, 0);
        }
        return result;
    }
    /**
     * Decrements the holder count; at zero the bitmap leaves both in-use tables and goes back into
     * the LRU, where eviction may later recycle it. Unknown bitmaps and those held at level 2 or
     * above are ignored.
     */
    public void release(Bitmap bp) {
        CacheKey ldKey;
        // 同 loadFromCache() 方法同步使用 livingLock, cacheLock 顺序
        if (bp == null || bp.isRecycled()) {
            ServerLog.log(this, "when bitmap unschedual , bp is recycled or null" + (bp == null));
            return;
        }
        synchronized (livingLock) {
            ldKey = bitmapKeys.get(bp.toString());
            if (ldKey == null) { return; }
            if (ldKey.cacheLevel >= 2) { return; }
            ldKey.refCount--;
            if (ldKey.refCount != 0) { return; }
            bitmapKeys.remove(bp.toString());
            livingBitmaps.remove(ldKey);
        }
        if (ldKey == null) { return; }
        synchronized (cacheLock) { memCache.put(ldKey, bp); }
    }

    /**
     * Finds queued tasks by their token, so the arguments must match those of the load call.
     */
    public void cancel(String url, int reqWidth, int reqHeight, int type) {
        final CacheKey cacheKey = buildKey(url, reqWidth, reqHeight, type);
        // Only tasks still queued in the scheduler under this token are removed.
        dispatcher.removeToken(cacheKey.getKey());
    }

    public void loadFromServer(String url, int reqWidth, int reqHeight, final int vtype, final LoadCallback ls) {
        final CacheKey cacheKey = buildKey(url, reqWidth, reqHeight, vtype);
        LoadTask newTask = null;
        // A pending task with an equal key gets this callback added and no new task is queued.
        synchronized (taskLock) {
            LoadTask ldTask = pendingTasks.get(cacheKey);
            if (ldTask != null) {
                ldTask.addCallback(ls);
                return;
            } else {
                newTask = createServerTask(url, reqWidth, reqHeight, vtype, ls, cacheKey);
                pendingTasks.put(cacheKey, newTask);
            }
        }
        // Clears any queued task with the same token before queuing the new one.
        dispatcher.removeToken(newTask.token);
        dispatcher.execute(newTask);
    }

    /**先从缓存查找图片，否则从本地载入并缩放.
     * @param url 图片路径
     * @param reqWidth 载入图片的宽度
     * @param reqHeight 载入图片的高度
     * @param ls 异步载入事件回调接口
     */
    public void loadLocal(String url, int reqWidth, int reqHeight, final LoadCallback ls) {
        final CacheKey cacheKey = buildKey(url, reqWidth, reqHeight, -1);
        LoadTask newTask = null;
        synchronized (taskLock) {
            // As in loadFromServer, an equal pending key only gains the callback.
            LoadTask ldTask = pendingTasks.get(cacheKey);
            if (ldTask != null) {
                ldTask.addCallback(ls);
                return;
            } else {
                newTask = createLocalTask(url, reqWidth, reqHeight, ls, cacheKey);
                newTask.token = cacheKey.getKey();
                pendingTasks.put(cacheKey, newTask);
            }
        }
        dispatcher.execute(newTask);
    }

    /** 异步载入一个自带解码的图片内容，显示的图片尺寸由provider决定.
     * @param url 图片路径
     * @param provider 图片显示数据获取接口
     * @param ls 异步载入事件回调接口
     */
    public void loadWithProvider(String url, int reqWidth, int reqHeight, BitmapSource provider, final LoadCallback ls) {
        final CacheKey cacheKey = buildKey(url, reqWidth, reqHeight, -1);
        LoadTask newTask = null;
        synchronized (taskLock) {
            LoadTask ldTask = pendingTasks.get(cacheKey);
            if (ldTask != null) {
                ldTask.addCallback(ls);
                return;
            } else {
                newTask = createProviderTask(provider, url, reqWidth, reqHeight, ls, cacheKey);
                pendingTasks.put(cacheKey, newTask);
            }
        }
        dispatcher.removeToken(newTask.token);
        dispatcher.execute(newTask);
    }

    /**将已排队的载入任务提到队首
     * @param url 图片路径
     * @param width
     * @param height
     * @param vtype 图片缓存类别
     */
    public void preload(String url, int width, int height, int vtype) {
        // Looks the task up by the same token the load call set, so the
        // arguments must match.
        final CacheKey cacheKey = buildKey(url, width, height, vtype);
        // The key must be built from the same arguments as the load call.
        dispatcher.putFirst(cacheKey.getKey());
    }

    /**从网络获取图片，先从缓存查找图片，否则下载并缩放.
     * @param url 图片路径
     * @param width 载入图片的宽度
     * @param height 载入图片的高度
     * @param ls 异步载入事件回调接口
     */
    public void loadNetwork(String url, int width, int height, LoadCallback ls) {
        CacheKey cacheKey = buildKey(url, width, height, -1);
        LoadTask newTask = null;
        synchronized (taskLock) {
            // Joins a pending task for an equal key rather than downloading twice.
            LoadTask ldTask = pendingTasks.get(cacheKey);
            if (ldTask != null) {
                ldTask.addCallback(ls);
                return;
            }
            newTask = createNetworkTask(url, width, height, ls, cacheKey);
            pendingTasks.put(cacheKey, newTask);
        }
        // Clears any queued task with the same token before queuing the new one.
        dispatcher.removeToken(newTask.getToken());
        dispatcher.execute(newTask);
    }

    /**外部图片源的解码结果及缩放倍数.
     */
    public static class DecodeResult {
        public DecodeResult() {   }
        /**
         * sampleSize is the smaller integer ratio of accepted to actual size, at least 1: a 100x50
         * bitmap accepted as 400x300 gives 4 and 6, so 4; it stays 0 when the bitmap is null or a
         * size is not positive. The tasks save to disk only when it is 2 or more.
         */
        public DecodeResult(Bitmap bitmap, int acceptedWidth, int acceptedHeight) {
            this.bitmap = bitmap;
            if (null != bitmap && acceptedWidth > 0 && acceptedHeight > 0) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int widthStrench = acceptedWidth / bitmapWidth;
                int heightStrench = acceptedHeight / bitmapHeight;
                if (widthStrench < 1) { widthStrench = 1; }
                if (heightStrench < 1) { heightStrench = 1; }
                sampleSize = (widthStrench < heightStrench ? widthStrench : heightStrench);
            }
        }
        public Bitmap bitmap;
        public int sampleSize;
    }

    public void loadUri(String uri, int reqWidth, int reqHeight, LoadCallback listener) {
        // Both slots start at zero, so an unparsed kind reaches the default case and throws.
        int[] uriType = {0, 0};
        uri = StringHandle.parseUri(uri, uriType);
        // parseUri returns the stripped uri and fills uriType[0] with the source kind and
        // uriType[1] with the server variant. Kind 4 decodes through the listener when it is a
        // BitmapSource; any other kind throws.
        switch (uriType[0]) {
            case 1:
                loadFromServer(uri, reqWidth, reqHeight, uriType[1], listener);
                break;
            case 2:
                loadNetwork(uri, reqWidth, reqHeight, listener);
                break;
            case 4:
                loadWithProvider(uri, reqWidth, reqHeight,
                        listener instanceof BitmapSource ? (BitmapSource) listener : null, listener);
                break;
            case 3:
                loadLocal(uri, reqWidth, reqHeight, listener);
                break;
            //TODO 也许这里可以载入其它来源的图片
            default:
                throw new IllegalStateException("call load bitmap without valid schema");
        }
    }
}
