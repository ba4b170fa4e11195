/*
 * Keeps bitmap entries in a linked list keyed by rank, using a comparator that subtracts an
 * entry's rank from an Integer key, and shares a name index with the other cache so entries can
 * also be found by key. Reclaiming walks from head to free entries ranked below a wanted range and
 * from tail to free entries ranked above it, recycling their bitmaps. The insertBetween and unlink
 * overrides keep totalSize, under lock2, as the byte sum of the entries added and removed.
 * estimateReclaim has to run before reclaim, because reclaim splits its budget using the lowGap
 * and highGap values that estimateReclaim stores.
 */
package com.android.carl.Media.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.carl.Media.thumbnail.BitmapEntry;
import com.android.carl.carllib.util.TagLogger;
import com.app.cache.AvlTree;
import com.app.cache.DoubleLinkedList;
import com.app.cache.KeyComparator;

public class BitmapLruCache extends DoubleLinkedList<BitmapEntry> {

    /**
     * Must be set through setNameIndex before addEntry, removeByName, setSize or rename is called,
     * as these use it without a null check.
     */
    AvlTree<String, BitmapEntry> nameIndex;

    public BitmapLruCache() {
        setComparator(new KeyComparator<BitmapEntry>() {
            @Override
            public int compare(Object object, BitmapEntry item) {
                int delta = ((Integer) object).intValue() - item.rank;
                return delta;
            }
        });
    }

    /**
     * Stops at the first entry whose rank is not below first, or once freed reaches
     * estimatedSpace, so the total can pass the target by the size of the last entry. For example,
     * a target of 100 bytes with two 60-byte entries frees both, giving 120.
     */
    private int recycleSmaller(Context context, int first, int estimatedSpace) {
        Node it = head;
        if (it == null)return 0;
        if(it.value.rank >=first)return 0;
        int freed = 0;
        while (it != null && freed < estimatedSpace && it.value.rank < first)  {
                freed += it.value.getBytes();
                Node n =  it.next;
                recycleNode(it);
                it = n;
         }
         TagLogger.logDebug(this, "i recycled  le  " + freed);
        return freed;
    }

    private int recycleLarger(Context context, int last, int estimatedSpace) {
        Node it =tail;
        if (it == null)return 0;
        if(it.value.rank <=last)return 0;
        int freed = 0;
        while (it != null && freed < estimatedSpace && it.value.rank > last)  {
            freed += it.value.getBytes();
            Node n = it.prev;
            recycleNode(it);
           it = n;
         }
        TagLogger.logDebug(this, "i recycled ri " + freed);
        return freed;
     }

    /**
     * When the entry has no name index, the node is unlinked but its bitmap is left unrecycled.
     */
    private void recycleNode(Node n) {
        removeNode(n);
        if(nameIndex== null)return;
        BitmapEntry v = n.value;
        if(v == null)return;
        nameIndex.remove(v.key);
        Bitmap bm;
        if(n.value != null && (bm = n.value.bitmap) != null && !bm.isRecycled()){
            bm.recycle();
            v.bitmap = null;
            v.key = null;
         }
    }

    Object lock2 = new Object();
    public int totalSize;
    public int lowGap, highGap;

    public int getTotalSize() {
        int sz =0;
        synchronized (lock2){
            sz = totalSize;
        }
        return sz;
    }

    /**
     * The gaps are how far head's rank reaches below rangeMin and tail's rank reaches above
     * rangeMax. For example, range 10 to 20 with ranks 4 to 30 gives lowGap 6, highGap 10 and a
     * return value of 16.
     */
    public int estimateReclaim(int rangeMin, int rangeMax, int reqWidth) {
        int rangeGap = 0;
        if(head != null && tail != null){
            lowGap = rangeMin - head.value.rank;
            if (lowGap < 0) lowGap = 0;
            highGap = tail.value.rank - rangeMax;
            if (highGap < 0) highGap = 0;
            rangeGap = lowGap + highGap;
        }
        return rangeGap;
    }


    /**
     * The budget is split between the two ends in proportion to their weighted gaps, and the
     * weighted side is freed first. For example, with dir 0, lowGap 6, highGap 10 and 860 bytes
     * wanted, the high side becomes 80, so 800 bytes are asked from tail and 60 from head. If the
     * first side alone frees more than estimatedWaste, the other side is not touched.
     */
    public synchronized int reclaim(Context context, int dir, int rangeMin, int rangeMax, int estimatedWaste) {
        int reclaimed = 0;
        int lowGapCopy = lowGap;
        int highGapCopy = highGap;
        if (lowGapCopy + highGapCopy > 0) {
            int ll, rr;
            // the side opposite to the movement direction is weighted eight times
            if (dir == 0) {
                highGapCopy = highGapCopy << 3;
                ll = (int) (lowGapCopy * 1.0f / (highGapCopy + lowGapCopy) * estimatedWaste);
                rr = (int) (highGapCopy * 1.0f / (highGapCopy + lowGapCopy) * estimatedWaste);
            } else {
                lowGapCopy = lowGapCopy << 3;
                ll = (int) (lowGapCopy * 1.0f / (highGapCopy + lowGapCopy) * estimatedWaste);
                rr = (int) (highGapCopy * 1.0f / (highGapCopy + lowGapCopy) * estimatedWaste);
            }
            if (dir == 0) {
                int r = 0;
                if (highGap > 0) {
                    r = recycleLarger(context, rangeMax, rr);
                }
                if (r > estimatedWaste)
                    return r;
                reclaimed = r;
                 if (lowGap > 0)
                    reclaimed += recycleSmaller(context, rangeMin, ll);
            } else {
                int left = 0;
                if (lowGap > 0)
                    left += recycleSmaller(context, rangeMin, ll);
                if (left > estimatedWaste)
                    return left;
                reclaimed = left;
                if (highGap > 0)
                    reclaimed += recycleLarger(context, rangeMax, rr);
             }
         }
         return reclaimed;
    }

    public void removeByName(Context context, String name) {
        BitmapEntry entry = nameIndex.remove(name);
        if(entry == null)return;
        // The entry is found through the index, then its own node is removed from the list.
        Node n = findNode(entry);
        if (n != null) removeNode(n);
        if(entry.bitmap != null && entry.bitmap.isRecycled()){
            entry.bitmap.recycle();
            entry.bitmap = null;
        }
    }

    private Node findNode(BitmapEntry entry) {
        Node it = head;
        while (it != null && it.value != entry) it = it.next;
        return it;
    }

    public void setNameIndex(AvlTree<String, BitmapEntry> nameIndex) {
        this.nameIndex = nameIndex;
    }

    /**
     * The rank changes and the node is moved to its place for the new rank.
     */
    public void setSize(String name, int size) {
        BitmapEntry entry = nameIndex.get(name);
        if(entry == null)return;
        Node n = findNode(entry);
        if (n != null) removeNode(n);
        entry.rank = size;
        // The entry is put back only if its node was in the list; an entry found only in the index
        // keeps its new rank but stays unlinked.
        if (n != null) super.add(entry.rank, entry);


    }

    /**
     * Only the index key and the entry's key change; the node keeps its place, because rank is not
     * changed.
     */
    public void rename(String name1, String name2) {
        BitmapEntry entry = nameIndex.remove(name1);
        if(entry== null)return;
        entry.key = name2;
        nameIndex.put(name2, entry);
    }

    /**
     * Rejects an entry whose bitmap is missing or already recycled. Otherwise the entry is indexed
     * by its key and linked with its rank as the list key.
     */
    public boolean addEntry(final BitmapEntry entry) {
        TagLogger.logError(this, "add br: "+entry.rank);
        if(entry == null || entry.bitmap == null || entry.bitmap.isRecycled())return false;
        nameIndex.put(entry.key, entry);
        return super.add(entry.rank, entry);
    }

    /**
     * Adding through this method skips the name index; addEntry keeps both structures in step.
     */
    @Override
    @Deprecated
    public boolean add(Object object, BitmapEntry item) {
        return super.add(object, item);
    }

    @Override
    @Deprecated
    public boolean insert(Object object, BitmapEntry item, KeyComparator<BitmapEntry> c) {
        return super.insert(object, item, c);
    }

    /**
     * Takes the entry's bytes off the running total before the node is detached.
     */
    @Override
    protected void unlink(Node n) {
         synchronized (lock2){
            totalSize -= n.value.getBytes();
         }
        TagLogger.logError(this, "recycle id "+n.value.rank);

        super.unlink(n);
    }

    @Override
    protected void insertBetween(Node prev, Node pre, Node next) {
        super.insertBetween(prev, pre, next);
        TagLogger.logError(this, "on inser is called "+next.value.rank+"  tt:"+totalSize);
        synchronized (lock2){
            totalSize += next.value.getBytes();
        }
    }

    /**
     * Walks from tail to head, reading prev before each node is recycled.
     */
    public void recycleAll() {
        Node n = tail;
        if (n == null)return;
        int c = 0;
        while (n != null) {
            Node next = n.prev;
            recycleNode(n);
            c++;
            n = next;
         }
        TagLogger.logDebug(this, "i recycled " + c +" nodes ");
    }
}
