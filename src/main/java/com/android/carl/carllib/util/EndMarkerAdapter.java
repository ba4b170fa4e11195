/*
 * Base for LoadingListAdapter subclasses that load no pages and build no header view. Its empty
 * view shows a fixed end-marker text.
 */
package com.android.carl.carllib.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class EndMarkerAdapter<T> extends LoadingListAdapter {
    public EndMarkerAdapter(Context context) {
        super(context, false);
        // loadPage below fetches nothing, so the completion call is made here, at construction.
        onLoadComplete(0, true, false);
    }

    @Override
    protected View newHeaderView(int headerType, Context context, ViewGroup parent) {
        return null;
    }

    @Override
    protected void loadPage(int page) {

    }

    @Override
    protected void bindHeader(View convertView) {

    }

    /**
     * convertView must be a TextView, since it is cast for both calls; the text size is 13 dp.
     */
    @Override
    protected void showEmpty(View convertView) {
        ((TextView) convertView).setText("~~end~~");
        ((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    /**
     * The id is the position, so ids follow positions rather than items.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
