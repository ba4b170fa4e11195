/*
 * Manages one bitmap budget shared by two rank-ordered caches: flag 1 selects bigCache and flag 2
 * selects smallCache, and both use one name index compared by StringHandle.compareStrings. The
 * budget comes from the app's memory class. hasRoomFor notes the scroll direction from the first
 * visible position and, when the cached bytes plus a new bitmap reach highWater, calls evict to
 * free entries ranked away from that position until the total nears lowWater. init must run once
 * before getInstance returns an object, and release recycles both caches and clears the instance.
 */
package com.android.carl.Media.bitmap;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.android.carl.Media.thumbnail.BitmapEntry;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.app.cache.AvlTree;

public class BitmapRecycler {

    public static BitmapRecycler instance;
    AvlTree<String, BitmapEntry> nameIndex;
    final int maxBytes = 3 << 20; // 3 mb
    Object lock = new Object();
    LocalBitmapCache memoryCache;
    BitmapLruCache smallCache = null;
    int totalSize;
    int highWater, lowWater;
    TagLogger log = new TagLogger("BitmapRecycler:");
    int lastPosition;
    int direction;
    BitmapLruCache bigCache;

    public BitmapRecycler(Context context) {
        // totalSize holds the byte budget here, not a sum of entries. For example, a memory class
        // of 64 gives 64 << 20 bytes halved to 32 MB, which makes highWater 16 MB and lowWater
        // about 10.67 MB.
        totalSize = ((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        totalSize <<= 20;
        totalSize >>=1;
        highWater = totalSize >> 1;
        lowWater = totalSize / 3;
        smallCache = new BitmapLruCache();
        bigCache = new BitmapLruCache();
        nameIndex = new AvlTree<String, BitmapEntry>() {
            @Override
            public int compare2(String object, String other) {
                return StringHandle.compareStrings(object, other, true);
            }
        };
        smallCache.setNameIndex(nameIndex);
        bigCache.setNameIndex(nameIndex);
     }

    /**
     * Looks the name up in the shared index, so it finds entries from either cache.
     */
    public Bitmap getBitmap(String name, int sizeCode, int cacheFlag) {
        Bitmap bmp = null;
        BitmapEntry entry = nameIndex.get(name);
        if(entry != null)return entry.bitmap;
        return bmp;
    }

    public static BitmapRecycler getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null)
            instance = new BitmapRecycler(context);
    }

    public void release(Context context) {
        if (bigCache != null) {
             bigCache.recycleAll();
            bigCache = null;
        }
        if (smallCache != null) {
             smallCache.recycleAll();
            smallCache = null;
        }
        if (memoryCache != null) {
            memoryCache.clear();
            memoryCache = null;
        }
        instance = null;
    }

    /**
     * Any flag other than 1 or 2 is ignored here, and the same holds for put, rename and
     * updateSize.
     */
    public void remove(Context context, String name, int flags) {
        if (flags == 1) {
            bigCache.removeByName(context, name);
        } else if (flags == 2) {
            smallCache.removeByName(context, name);
        }
    }

    public void put(String name, int sizeCode, Bitmap bitmap, int flags, int sampleSize) {
        BitmapEntry entry = new BitmapEntry(name, sizeCode, bitmap, sampleSize);
        if (flags == 1) {
            bigCache.addEntry(entry);
            log.debug("BIG");
        } else if (flags == 2) {
            smallCache.addEntry(entry);
            log.debug("SMALL");
        } 
    }

    public void rename(String name1, String name2, int flag) {
        if (flag == 1)
            bigCache.rename(name1, name2);
        else if (flag == 2)
            smallCache.rename(name1, name2);
    }

    /**
     * A zero move keeps the last direction; a forward move selects direction 1 and a backward move
     * selects 0. For example, 15 MB cached plus 2 MB is 17 MB, which is over a 16 MB highWater, so
     * about 6.33 MB above lowWater is asked of evict. The request fits if what remains unfreed
     * plus lowWater stays below highWater.
     */
    public boolean hasRoomFor(Context context, int bytes, int reqWidth, int firstVisible, int lastVisible) {
        boolean fit = true;
        int position = firstVisible;
        int delta = position - lastPosition;
        if (delta > 0)
            direction = 1;
        else if (delta < 0)
            direction = 0;
        int partition = bigCache.getTotalSize() + smallCache.getTotalSize();
        partition += bytes;
        if (partition < highWater) return true;
        int estimatedWaste = partition - lowWater;
        estimatedWaste = evict(context, reqWidth, position, true, estimatedWaste);
        fit = estimatedWaste + lowWater < highWater;
        return fit;
    }

    private int evict(Context context, int reqWidth, int position, boolean enoughRoom, int estimatedWaste) {

        // The span between the view-size values, at least 1, sets how far from position ranks are
        // kept. For example, an estimate of 10 at position 50 protects ranks 40 to 60.
        Point currentRect = FileIconCache.getInstance().getViewSize();
        int estimate = Math.abs(currentRect.x - currentRect.y);
        TagLogger.logDebug(this, "current display  rect is " + estimate + "  " + currentRect.x + "  " + currentRect.y + "  " + position);
        if (estimate == 0) estimate = 1;
        int rangeMin = position - estimate;
        int rangeMax = position + estimate;
        if (!enoughRoom) {
            estimatedWaste = estimatedWaste >> 1;
        }
        int big, small, gain;
         // On each pass the cache with the larger gap beyond the kept ranks is reclaimed. The big
         // cache's gap is measured around position alone and scaled by estimate so the two caches
         // compare on one scale. The loop ends when neither cache reaches past the range, when the
         // base range is used, or when a pass frees nothing.
         while (estimatedWaste > 0) {
            int before = estimatedWaste;
            small = smallCache.estimateReclaim(rangeMin, rangeMax, position);
            big = bigCache.estimateReclaim(position, position, position);
            gain = big * estimate;
            if (big + small == 0) break;
            if (small > gain) {
                int half = gain - 1;
                int rangeCopy1 = position - half;
                int rangeCopy2 = position + half;
                // The range never shrinks below rangeMin..rangeMax, but it widens when gain - 1
                // exceeds estimate.
                if (rangeCopy1 > rangeMin) rangeCopy1 = rangeMin;
                if (rangeCopy2 < rangeMax) rangeCopy2 = rangeMax;
                estimatedWaste -= smallCache.reclaim(context, direction, rangeCopy1, rangeCopy2, estimatedWaste);
                if(rangeCopy1 == rangeMin && rangeCopy2 == rangeMax)break;

            } else {
                int half = small / estimate - 1;
                int rangeCopy1 = position - half;
                int rangeCopy2 = position + half;
                // The range always includes position itself, even when small / estimate - 1 comes
                // out negative.
                if (rangeCopy1 > position) rangeCopy1 = position;
                if (rangeCopy2 < position) rangeCopy2 = position;
                estimatedWaste -= bigCache.reclaim(context, direction, rangeCopy1, rangeCopy2, estimatedWaste);
                if(rangeCopy1== position && rangeCopy2 == position)break;
            }
            if (estimatedWaste >= before) break;
          }
        return estimatedWaste;
    }

    public void updateSize(String name, int size, int flag) {
        if (flag == 1) {
            bigCache.setSize(name, size);
        } else if (flag == 2)
            smallCache.setSize(name, size);
    }
}
