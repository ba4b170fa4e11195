/*
 * Holds a list row's view, its adapter position and the item last bound to it. bind updates the
 * position when canBindPosition allows it and skips work when the item is unchanged. Otherwise it
 * stores the new item and calls the onItemBound hook for subclasses.
 */
package com.android.carl.carllib.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected T item;
    public int position;//adapter view position
    public BaseViewHolder(View itemView, int pos) {
        super(itemView);
        position = pos;
        root = itemView;
    }

    public int tag;
    protected View root;

    public boolean canBindPosition(int position) {
        return true;
    }

    /**
     * Returns true only when the item equals the one already bound. False means either the
     * position change was refused or a new item was stored and bound.
     */
    public boolean bind(T t, int curPosition) {
        if (curPosition != position) {
            if (!canBindPosition(curPosition)) {
                return false;
            }
            position = curPosition;
        }

        boolean same = isSameItem(t, position);
        if (same) return true;

        item = t;
        onItemBound();

        return false;
    }

    /**
     * A null item never counts as the same, so binding null always runs onItemBound.
     */
    protected boolean isSameItem(T t, int curPosition) {
        return t != null && (t == item || t.equals(item));
    }

    public Context getContext() {
        return root == null ? null : root.getContext();
    }

    public T getItem() {
        return item;
    }

    public Object getItem2() {
        return getItem();
    }

    protected void onItemBound() {
    }

    @Override
    public void onClick(View v) {

    }
}
