/*
 * A ViewPager that gets its pages from subclasses: the PageAdapter asks the loader for the page
 * count and creates pages through createPage. It fills every page through bindPage and pools the
 * views of removed pages for reuse. Pooled views live in Slots grouped by slotKey(position), while
 * holders maps each live position to its view and key. When a position is instantiated again, a
 * view is taken from the slot with that key before a new one is created. setLoader installs the
 * adapter on the first call and only notifies it on later calls.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 用于显示可以左右切换的界面
 * 
 */
public abstract class TabedPagerView extends ViewPager {
    /**
     * A pool of idle page views sharing one key; takeView removes from the head and returns null
     * when empty.
     */
    static class Slot {
        LinkedList<View> views = new LinkedList<View>();
        int key; // recycled views in this slot share this key

        public Slot(int key) {
            this.key = key;
        }

        public View takeView() {
            return views.isEmpty() ? null : views.pop();
        }

        public void giveView(View view) {
            views.add(view);
        }
    }

    static class PageHolder {
        View view;
        int key; // key of the slot the view is recycled into

        public PageHolder(View view, int path) {
            this.view = view;
            key = path;
        }
    }

    public interface PageCounter {
        int getPageCount();
    }

    class PageAdapter extends PagerAdapter {
        public PageAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the position from holders and the view from the container, then returns the
            // view to the pool of its key.
            PageHolder ph = holders.get(position);
            if (ph != null) {
                holders.remove(position);
                container.removeView(ph.view);
            }
            recycleHolder(ph);
        }

        @Override
        public int getCount() {
            // Without a loader the pager shows zero pages.
            return loader == null ? 0 : loader.getPageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With the default slotKey every position maps to key 0, so all pages share one pool.
            int skey = slotKey(position);
            PageHolder holder = null;
            if (!slots.isEmpty()) {
                holder = obtainHolder(skey);
            }
            // onPageCreated runs once per newly created view; reused views skip it.
            if (holder == null) {
                View pv = createPage(TabedPagerView.this, position);
                onPageCreated(pv);
                holder = new PageHolder(pv, skey);
            }
            container.addView(holder.view);
            // bindPage runs on every instantiation, so it must fully reset a reused view for its
            // new position.
            TabedPagerView.this.bindPage(holder.view, position);
            holders.put(position, holder);
            return holder.view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    };

    SparseArray<PageHolder> holders = new SparseArray<PageHolder>();
    List<View> pageViews = new LinkedList<View>();
    List<Slot> slots = new LinkedList<Slot>();

    protected PageCounter loader;

    public TabedPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract View createPage(TabedPagerView parent, int index);

    /**
     * Uses the first slot whose key matches; returns null when that slot is empty or no slot
     * matches, which makes the caller create a new page.
     */
    private PageHolder obtainHolder(int systemKey) {
        if (slots != null) {
            for (Slot slot : slots) {
                if (slot.key == systemKey) {
                    View view = slot.takeView();
                    return view != null ? new PageHolder(view, systemKey) : null;
                }
            }
        }
        return null;
    }

    protected void onPageCreated(View page) { }

    public abstract void bindPage(View page, int index);

    /**
     * Creates and installs the adapter once; later calls tell the existing adapter to refresh its
     * count and pages.
     */
    public void ensureAdapter() {
        PagerAdapter ada = getAdapter();
        if (ada == null) {
            ada = new PageAdapter();
            setAdapter(ada);
        } else {
            ada.notifyDataSetChanged();
        }
    }

    /**
     * Appends the view to the slot with a matching key, creating that slot on first use of the
     * key.
     */
    public void recycleHolder(PageHolder holder) {
        for (Slot slot : slots) {
            if (slot.key == holder.key) {
                slot.giveView(holder.view);
                return;
            }
        }
        Slot slot = new Slot(holder.key);
        slot.giveView(holder.view);
        slots.add(slot);
    }

    public void setLoader(PageCounter loader) {
        this.loader = loader;
        ensureAdapter();
    }

    /**
     * Subclasses can return distinct keys per page type, so a view is only reused for positions
     * with the same key.
     */
    public int slotKey(int position) {
        return 0;
    }

}
