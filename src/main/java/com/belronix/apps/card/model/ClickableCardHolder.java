/*
 * Holder base for event items that sets itself as the root view's click listener only when the
 * bound item's eventType is positive.
 */
package com.belronix.apps.card.model;

import android.view.View;

import com.android.carl.carllib.util.BaseViewHolder;

public class ClickableCardHolder extends BaseViewHolder<EventItem> {

    public ClickableCardHolder(View holder, int viewType) {
        super(holder, viewType);
    }

    @Override
    public void onItemBound() {
        if(item.eventType > 0) {
            root.setOnClickListener(this);
        }
    }

    
}
