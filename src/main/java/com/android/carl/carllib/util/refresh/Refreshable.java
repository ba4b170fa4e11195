/*
 * Contract for a refreshable view and its listener; PullToRefreshController calls onRefresh,
 * onRefreshStart and onRefreshEnd, passing back the Refreshable it was built with.
 */
package com.android.carl.carllib.util.refresh;

import android.content.Context;

public interface Refreshable {

    void setOnRefreshListener(OnRefreshListener listener);

    int getFinalOffset();

    void setRefreshing(boolean refreshing);

    Context getContext();

    interface OnRefreshListener {
        void onRefresh();

        void onRefreshStart(Refreshable itemRefreshable);

        void onRefreshEnd(Refreshable itemRefreshable);
    }
}
