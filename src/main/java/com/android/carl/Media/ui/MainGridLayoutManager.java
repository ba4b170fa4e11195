/*
 * Grid layout manager whose span lookup gives a full row to items of certain adapter view types
 * and one column to the rest; setItemAdapter must be called before the first layout, because the
 * lookup reads view types from that adapter.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.android.carl.carllib.util.BaseViewHolder;

public class MainGridLayoutManager extends GridLayoutManager {

    private int[] spanCache;
    private int lastSpan;
    private RecyclerView.Adapter<BaseViewHolder> adapter;

    public MainGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setupSpanLookup();
    }

    public MainGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setupSpanLookup();
    }

    public MainGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupSpanLookup();
    }

    private void setupSpanLookup() {
        /**
         * Items of view type 8 and 10 take the full row.
         */
        spanCache = new int[]{ 0};
        lastSpan = 0;
        // With one column every item already fills the row, so the default lookup is kept.
        if(getSpanCount() != 1) {
            GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int span = 1;
                    int type = adapter.getItemViewType(position);
                    switch (type) {
                        // View types 8 to 11 span the whole row, e.g. all 3 columns in a 3-column
                        // grid, while every other type takes 1.
                        case 10:
                        case 11:
                        case 8:
                        case 9: {
                            span = getSpanCount();
                        }
                        break;
                        default:
                            break;
                    }
                    return span;
                }
            };
            // Span indices are cached, so if an item's view type changes, the cache has to be
            // invalidated before positions are recomputed.
            lookup.setSpanIndexCacheEnabled(true);
            setSpanSizeLookup(lookup);
        }
    }

    public void setItemAdapter(RecyclerView.Adapter<BaseViewHolder> adapter) {
        this.adapter = adapter;
    }
}
