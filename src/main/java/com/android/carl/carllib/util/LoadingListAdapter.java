/*
 * Adapts a paged data source to a list made of an optional header row, the data rows and one
 * footer row that always comes last. Subclasses supply the data count, item views, binding and
 * loadPage. Whenever a row within preloadThreshold of the end is displayed, getView asks for the
 * next page. The subclass reports back through onLoadComplete, which updates hasMore and paused
 * and redraws the list, and the footer reads those flags to show loading, failure or empty text.
 * Each row carries a BaseViewHolder tag whose clamped type decides whether a recycled view is
 * kept.
 */
package com.android.carl.carllib.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.carl.carllib.R;

/**
 * List adapter with an optional header row and a trailing footer row that shows
 * the loading, empty or failure state and requests more data near the end of the list.
 */
public abstract class LoadingListAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * Returned by getViewTypeCount, and the list needs every view type below it. So getItemType
     * should return values from TYPE_ITEM to 19, because a type under TYPE_ITEM never reaches
     * bindItem.
     */
    protected final static int TYPE_COUNT = 20;
    protected final static int TYPE_HEADER = 1;
    protected final static int TYPE_FOOTER = 2;
    protected final static int TYPE_ITEM = 3;
    String failMessage;
    String emptyMessage;
    boolean empty = false;
    boolean hasHeader;
    /**
     * hasMore and paused together gate automatic loading in getView: it runs only while more data
     * is expected and the last load did not fail.
     */
    boolean hasMore = true;
    boolean paused;
    int preloadThreshold = 10;
    /**
     * Data count at which the last loadPage was requested, or -1 after a failed load. A new
     * request is made only once the data count is above this value.
     */
    int loadingPage = -1;

    public LoadingListAdapter(Context context, boolean hasHeader) {
        this.context = context;
        this.hasHeader = hasHeader;
        failMessage = this.context.getString(R.string.data_fail_comment);
        emptyMessage = this.context.getString(R.string.data_empty_comment);
    }

    protected abstract View newHeaderView(int position, Context context, ViewGroup parent);

    protected abstract View newItemView(int position, int viewType, Context context, ViewGroup parent);

    protected abstract void loadPage(int page);

    public void setEmptyMessage(String message) {
        emptyMessage = message;
    }

    protected View createFooterView(Context context, ViewGroup parent) {
        TextView footer = new TextView(this.context);
        footer.setTextSize(18);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        footer.setLayoutParams(params);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.BLACK);
        footer.setTag(new BaseViewHolder(footer, TYPE_FOOTER));
        return footer;
    }

    protected abstract int getDataCount();

    protected abstract int getItemType(int pos);

    /**
     * A page mismatch is only logged, and the result is applied anyway. On success the empty flag
     * is set only when no more data is expected and none is held. On failure automatic loading
     * stops and the footer shows the failure text. loadingPage is also reset so that a later
     * request for the same count is allowed.
     */
    public void onLoadComplete(int page, boolean valid, boolean hasMore) {
        if (page != loadingPage)
            TagLogger.logError(this, "erro: loading is not myloading");
        if (valid) {
            paused = false;
            this.hasMore = hasMore;
            if (this.hasMore == false) {
                if (getDataCount() == 0)
                    empty = true;
                else
                    empty = false;
            } else
                empty = false;

        } else {
            loadingPage = -1;
            paused = true;
            this.hasMore = false;
        }

        notifyDataSetChanged();
    }

    /**
     * Resets the state and requests from offset 0. Setting loadingPage to 0 first keeps getView
     * from issuing a second loadPage(0), since loadMoreIfNeeded needs the count to be above
     * loadingPage.
     */
    public void refresh() {
        hasMore = true;
        empty = false;
        loadingPage = 0;
        paused = false;
        loadPage(0);
    }

    protected abstract void bindItem(int pos, int itemType, View view);

    protected void dispatchBind(int type, int position, View view) {
        if (type >= TYPE_ITEM) {
            // Removes the header offset: with a header, list position 4 binds data index 3.
            int realPosition = hasHeader ? position - 1 : position;
            bindItem(realPosition, type, view);
        } else {
            if (type == TYPE_HEADER)
                bindHeader(view);
            else if (type == TYPE_FOOTER)
                bindFooter(view);
        }
    }

    protected abstract void bindHeader(View view);

    /**
     * The click listener is attached only while more data is expected. A tap reruns the preload
     * check with the current data count, which always counts as near the end, so it loads whenever
     * loadingPage allows.
     */
    protected void bindFooter(View view) {
        if (paused)
            showFail(view);
        else if (hasMore) {
            showLoading(view);
            if (hasMore)
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadMoreIfNeeded(getDataCount());
                    }
                });
        } else
            showEmpty(view);
    }

    public void setFailMessage(String message) {
        failMessage = message;
    }

    protected LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }

    protected void showLoading(View view) {
        // The footer must be a TextView, so any override of createFooterView has to keep that or
        // these casts fail. The 13 dip size replaces the size of 18 set at creation.
        TextView textView = (TextView) view;
        textView.setText("Loading...");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    protected void showEmpty(View view) {
        TextView textView = (TextView) view;
        textView.setText(emptyMessage);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    protected void showFail(View view) {
        TextView textView = (TextView) view;
        textView.setText(failMessage);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    @Override
    public int getCount() {
        // Adds one slot for the header if present and one for the footer: 5 data rows with a
        // header give 7, with the footer at position 6.
        int count = getDataCount();
        if (hasHeader)
            ++count;
        ++count;
        return count;
    }

    @Override
    public int getItemViewType(int pos) {
        // When loading has ended with no data, the first slot after the header is the footer.
        // Since the count is data + header + 1, this is also the last position.
        boolean empty = !hasMore && getDataCount() == 0 && (hasHeader ? 1 : 0) == pos;
        if (empty || pos == getCount() - 1)
            return TYPE_FOOTER;
        else if (pos == 0 && hasHeader)
            return TYPE_HEADER;
        else
            return getItemType(hasHeader ? pos - 1 : pos);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The preload check runs before the reuse test, so a row near the end triggers loading
        // even when its recycled view is returned early.
        if (hasMore && !paused)
            loadMoreIfNeeded(position);

        int type = getItemViewType(position);
        TagLogger.logDebug(this, "get view called " + position + "  " + type);

        if (convertView == null || convertView.getTag() == null) {
            convertView = createView(position, type, parent);
            attachHolder(convertView, type);
        } else {
            BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
            // Holder tags store the clamped type, so all item types compare as TYPE_ITEM here. A
            // recycled item view is rebuilt only when it switches between header, footer and item.
            if (holder.tag != clampViewType(type)) {
                convertView = createView(position, type, parent);
                attachHolder(convertView, type);
            } else
            // a reusable view of the same kind is returned without rebinding
            if (canReuseView(type, position, convertView))
                return convertView;
        }

        dispatchBind(type, position, convertView);
        return convertView;
    }

    private int clampViewType(int type) {
        return type >= TYPE_ITEM ? TYPE_ITEM : type;
    }

    protected boolean canReuseView(int type, int position, View view) {
        boolean reuse = false;

        switch (type) {
            case TYPE_HEADER:
                reuse = isHeaderReusable(type, position, view);
                break;
            case TYPE_FOOTER:
                // The footer is never reused as is, so it is always rebound and reflects the
                // current loading state.
                reuse = false;
                break;
            default:
                reuse = isItemReusable(type, position, view);
                break;
        }
        return reuse;

    }

    protected boolean isHeaderReusable(int type, int position, View view) {
        return true;
    }

    private void loadMoreIfNeeded(int currentItem) {
        int totalCount = getDataCount();
        // Example: with 20 data rows, position 12 gives 20 - 12 = 8, below 10, so loadingPage
        // becomes 20 and loadPage(20) is called. Later positions make no new request until the
        // count grows past 20. The value passed to loadPage is the current data count, which
        // serves as the next offset.
        boolean needed = totalCount - currentItem < preloadThreshold;
        if (needed && (totalCount > loadingPage)) {
            loadingPage = totalCount;
            loadPage(totalCount);
        }
    }

    protected boolean isItemReusable(int type, int position, View view) {
        BaseViewHolder holder = (BaseViewHolder) view.getTag();
        // The unchecked cast relies on the subclass's getItem returning a T for the data index.
        // The holder's bind result decides whether rebinding is skipped.
        T item = (T) getItem(hasHeader ? position - 1 : position);
        return holder.bind(item, type);
    }

    private View createView(int position, int type, ViewGroup parent) {
        View view = null;
        switch (type) {
            case TYPE_HEADER:
                view = newHeaderView(position, context, parent);
                break;
            case TYPE_FOOTER:
                view = createFooterView(context, parent);
                break;
            default:
                view = newItemView(position, type, context, parent);
                break;
        }

        return view;
    }

    /**
     * Keeps a holder already set by the view's creator, such as the footer's, and only updates its
     * type tag. Otherwise it wraps the view in a new holder.
     */
    private void attachHolder(View view, int type) {
        Object holder = view.getTag();
        BaseViewHolder baseViewHolder;
        if (holder == null) {
            baseViewHolder = new BaseViewHolder<>(view, type);
            view.setTag(baseViewHolder);
        } else
            baseViewHolder = (BaseViewHolder) holder;

        baseViewHolder.tag = clampViewType(type);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    public void onReset() {

    }

}
