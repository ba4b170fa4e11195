/*
 * Stand-in for the coins/offer-wall SDK (a billing service, not rebuilt here): only the members
 * the app calls. It answers unpaid: the balance is 0, so every priced spend is refused with the
 * failure constant, and the offer wall it would open does not exist here. Prices come from the
 * app (getPrice) and apply, since enabled stays true. Only a test sets a balance (field coins).
 */
package com.coins.sdk;

import android.content.Context;

import com.lib.coins.api.CoinsCallback;

public abstract class CoinsBase {

    public static final int COINS_OK = 0;
    public static final int COINS_ERROR = -1;
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_COINS = 1;
    public static final int SPEND_OK = 0;
    public static final int SPEND_FAILED = 1;

    public interface CoinsListener extends CoinsCallback {
    }

    protected String appId, channel, dataPath, updateUrlKey;
    protected int initialValue, releaseYear, releaseMonth, releaseDay, earnCount;
    protected boolean enabled = true;

    private int coins;
    private CoinsListener listener;

    public CoinsBase(Context context) {
        configure();
    }

    /** Sets the SDK fields. */
    protected void configure() {
    }

    /** The price of an action of this type. */
    public abstract int getPrice(Context context, int type);

    public int getCoins(Context context, CoinsCallback callback) {
        return coins;
    }

    /** RESULT_OK when the balance covers the type's price (and takes it), else RESULT_NO_COINS. */
    public synchronized int spend(Context context, int type) {
        int price = getPrice(context, type);
        if (price > coins) {
            return RESULT_NO_COINS;
        }
        coins -= price;
        return RESULT_OK;
    }

    public int spendCoins(Context context, int type) {
        return spend(context, type) == RESULT_OK ? SPEND_OK : SPEND_FAILED;
    }

    public void recordDailyAction(Context context, int prefRes, int type) {
    }

    public void openOffers(Context context) {
    }

    public void openCoinsStore(Context context) {
    }

    public void earnCoins(Context context) {
    }

    public void refreshCoins(Context context) {
    }

    public void setListener(CoinsListener listener) {
        this.listener = listener;
    }

    public void release(Context context) {
        listener = null;
    }

    public void pause(Context context) {
    }
}
