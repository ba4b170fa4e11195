/*
 * Screen for spending and earning the coin balance. onCreate wires four buttons and marks
 * completed purchases. onResume re-registers the listener and re-reads the balance. Each remove
 * button asks CoinsManager for a price and, if it is nonzero, shows a confirm dialog. On confirm,
 * handleRemove spends coins, saves a flag in preferences and reports the outcome in a dialog.
 */
package com.android.carl.coins;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.carl.Media.R;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.view.DiaDD;
import com.coins.sdk.CoinsBase;

/**
 *
 * 操作速记值的Activity
 */
public class CoinsAC extends Activity implements View.OnClickListener, CoinsBase.CoinsListener {
    CoinsManager manager;
    Handler handler;

    /**
     * 绑定点击事件
     */
    private void bindClicks() {
        findViewById(R.id.coin_earn_coins).setOnClickListener(this);
        findViewById(R.id.coin_no_coins).setOnClickListener(this);
        findViewById(R.id.coin_open_offer).setOnClickListener(this);
        findViewById(R.id.coin_remove_ad).setOnClickListener(this);
    }

    /**
     * 花费速记值执行移除操作，并提示结果。
     *
     * @param type 移除类型（3 移除广告，4 移除速记值）
     */
    private void handleRemove(int type) {
        // Branches on the spend result. 0 saves the flag for the given type and refreshes the
        // balance. 1 picks the type-specific failure text. Any other value shows the generic
        // failure text.
        final int result = manager.spendCoins(CoinsAC.this, type);
        final int message;
        if (result == 0) {
            if (type == 4) {
                message = R.string.warn_remove_coin_suc;
                PrefsHelper.putBooleanRes(this, R.string.sps_is_corn_rmvd, true);
            } else {
                message = R.string.warn_remove_add_suc;
                PrefsHelper.putBooleanRes(this, R.string.sps_is_ad_rmvd, true);
            }
            refreshCoins();
        } else if (result == 1) {
            if (type == 4) {
                message = R.string.warn_remove_coin_fail;
            } else {
                message = R.string.warn_remove_add_fail;
            }
        } else {
            message = R.string.warn_fail_coins;
        }
        // The dialog is posted to the Handler created in onCreate, so it runs on that thread's
        // looper whatever thread this method runs on.
        handler.post(new Runnable() {

            @Override
            public void run() {
                DiaDD.showResDialog(CoinsAC.this, null, R.string.txt_alert, R.string.txt_ok, null,
                        message);
            }
        });
    }

    private void setTextById(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    private void refreshRemovedViews() {
        // Once a removal flag is saved, the matching text views show "0". The coin flag covers
        // four views and the ad flag one, so the state survives a restart.
        if (PrefsHelper.getBooleanRes(this, R.string.sps_is_corn_rmvd)) {
            setTextById(R.id.textView6, "0");
            setTextById(R.id.textView7, "0");
            setTextById(R.id.textView8, "0");
            setTextById(R.id.textView10, "0");
        }
        if (PrefsHelper.getBooleanRes(this, R.string.sps_is_ad_rmvd)) {
            setTextById(R.id.textView9, "0");
        }
    }

    /**
     * 刷新当前的速记值
     */
    private void refreshCoins() {
        // The balance is read from the shared CoinsManager instance and written into the counter
        // view as text.
        int coins = CoinsManager.getInstance(this).getCoins(this, new CoinsBase.CoinsListener() {

        });
        ((TextView) (findViewById(R.id.my_current_coins))).setText(coins + "");
    }

    /**
     * 应确认使用来移除广告
     */
    private void removeAd() {
        handleRemove(3);
    }

    /**
     * 应确认使用速记值移除
     */
    private void removeCoins() {
        handleRemove(4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coin_open_offer:
            case R.id.coin_earn_coins:
                // Both offer buttons record the daily action under this key, with argument 7,
                // before opening the offers screen.
                manager.recordDailyAction(this, R.string.sps_day_worn_offer,
                        7);
                CoinsManager.getInstance(this).openOffers(this);
                break;
            case R.id.coin_remove_ad: {
                final int price = manager.getPrice(this,
                        3);
                // A price of 0 means the item is not available, so no dialog is shown. Otherwise
                // the confirm text has "%d" replaced by the price, e.g. 100 for ad removal.
                if (price != 0) {
                    DiaDD.showResDialogWithText(
                            this,
                            null,
                            R.string.txt_alert,
                            R.string.txt_ok,
                            new Runnable() {

                                @Override
                                public void run() {
                                    removeAd();
                                }
                            }, R.string.txt_cancel, null, getString(
                                    R.string.txt_coins_spend_confirm).replace(
                                    "%d", price + ""));
                }
                break;
            }
            case R.id.coin_no_coins: {
                final int price = manager.getPrice(this,
                        4);
                if (price != 0) {
                    DiaDD.showResDialogWithText(
                            this,
                            null,
                            R.string.txt_alert,
                            R.string.txt_ok,
                            new Runnable() {

                                @Override
                                public void run() {
                                    removeCoins();
                                }
                            }, R.string.txt_cancel, null, getString(
                                    R.string.txt_coins_spend_confirm).replace(
                                    "%d", price + ""));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = CoinsManager.getInstance(this);
        handler = new Handler();
        setContentView(R.layout.coins_ac);
        bindClicks();
        refreshRemovedViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each resume so this activity is the listener whenever it returns to the
        // foreground, followed by a fresh read of the balance.
        CoinsManager.getInstance(this).setListener(this);
        refreshCoins();
    }
}
