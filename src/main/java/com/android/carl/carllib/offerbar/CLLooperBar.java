/*
 * Shows offer cards from the shared OfferManager in a looping container. At construction it asks
 * the manager to refresh and registers a callback that re-reads the offers on the UI thread. On
 * the first result the callback creates the adapter; after that it hands the new array to the
 * existing adapter. The constructor then reads whatever offers are already cached and builds the
 * adapter at once if they are non-null, so cards can appear before any refresh result arrives.
 */
package com.android.carl.carllib.offerbar;

import android.content.Context;
import android.util.AttributeSet;

import com.android.carl.carllib.util.ResultCallback;
import com.android.carl.carllib.view.CLLoopAdapterContainer;

public class CLLooperBar extends CLLoopAdapterContainer {

    OfferCardAdapter adapter;
    OfferAppInfo[]   offers;

    public CLLooperBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBar();
    }

    float density2 = 1f;

    private void initBar() {
        setGravityHon(1);
        density2 = getContext().getResources().getDisplayMetrics().density;

        final OfferManager manager = OfferManager.getInstance(getContext());
        manager.refresh();
        manager.setListener(new ResultCallback() {

            @Override
            public int onResult(int[] resultCodes, String[] resultMgs, Object extra) {
                // Adapter changes are posted to the view's queue, so they run on the UI thread
                // whichever thread delivers the result. The adapter is created here only when the
                // cached read in initBar found null offers.
                post(new Runnable() {
                    @Override
                    public void run() {
                        offers = manager.getOffers();
                        if (adapter == null) {
                            adapter = new OfferCardAdapter(getContext(), offers);
                            setAdapter(adapter);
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
            adapter = new OfferCardAdapter(getContext(), offers);
            setAdapter(adapter);
        }

    }

}
