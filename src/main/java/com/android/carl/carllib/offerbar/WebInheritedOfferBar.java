/*
 * Horizontal container view that shows the offers from the OfferManager singleton through an
 * OfferAdapter. On construction it starts a refresh, registers a listener and displays any offers
 * already loaded; when the refresh finishes, the listener posts to the view's thread and swaps the
 * list into the adapter or creates one.
 */
package com.android.carl.carllib.offerbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.android.carl.carllib.util.ResultCallback;
import com.android.carl.carllib.view.CLContainer;

public class WebInheritedOfferBar extends CLContainer {

    OfferAppInfo[] offers;

    float density = 1;
    OfferAdapter adapter;

    public WebInheritedOfferBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        clearItemViews();
    }

    /**
     * refresh() must come before setListener, since the manager keeps the listener only while
     * loading is true.
     */
    private void clearItemViews() {
        setGravityHon(Gravity.CENTER_HORIZONTAL);
        density = getContext().getResources().getDisplayMetrics().density;

        final OfferManager manager = OfferManager.getInstance(getContext());
        manager.refresh();
        manager.setListener(new ResultCallback() {
            @Override
            public int onResult(int[] ints, String[] strings, Object extra) {

                // post runs the adapter update on the view's own thread, whatever thread the
                // listener is called from.
                post(new Runnable() {
                    @Override
                    public void run() {
                        offers = manager.getOffers();
                        if (adapter == null) {
                            // Goes through the override below, so `adapter` is set and later
                            // results use setApps.
                            setAdapter(new OfferAdapter(getContext(), offers));
                        } else {
                            adapter.setApps(offers);
                        }
                    }
                });


                return 0;
            }
        });

        offers = manager.getOffers();
        if (offers != null) {

            adapter = new OfferAdapter(getContext(), offers);
            setAdapter(adapter);
        }
    }


    /**
     * Keeps a reference so later results can update the same adapter instead of creating a new
     * one.
     */
    public void setAdapter(OfferAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

}
