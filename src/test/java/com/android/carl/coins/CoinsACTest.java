package com.android.carl.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.carl.Media.R;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.view.DiaDD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoinsACTest {

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pricesEachFeatureByTypeAndNothingForWhatWasRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        CoinsManager coins = CoinsManager.getInstance(context);
        assertEquals(8, coins.getPrice(context, 1));
        assertEquals(2, coins.getPrice(context, 2));
        assertEquals(100, coins.getPrice(context, 3));
        assertEquals(5, coins.getPrice(context, 9));
        assertEquals(0, coins.getPrice(context, 42));

        PrefsHelper.putBooleanRes(context, R.string.sps_is_corn_rmvd, true);
        assertEquals(0, coins.getPrice(context, 1));
        assertEquals(100, coins.getPrice(context, 3));
        PrefsHelper.putBooleanRes(context, R.string.sps_is_ad_rmvd, true);
        assertEquals(0, coins.getPrice(context, 3));
    }

    @Test
    public void showsTheBalanceAndUnpaidRefusesToRemoveAdsOrCoins() throws Exception {
        CoinsAC activity = Robolectric.buildActivity(CoinsAC.class).setup().get();
        assertEquals("0", ((TextView) activity.findViewById(R.id.my_current_coins)).getText().toString());

        activity.findViewById(R.id.coin_remove_ad).performClick();
        DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(DiaDD.getInstance().getWindow().getDecorView(),
                activity.getString(R.string.warn_remove_add_fail)));
        assertFalse(PrefsHelper.getBooleanRes(activity, R.string.sps_is_ad_rmvd));

        activity.findViewById(R.id.coin_no_coins).performClick();
        DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(DiaDD.getInstance().getWindow().getDecorView(),
                activity.getString(R.string.warn_remove_coin_fail)));
        assertFalse(PrefsHelper.getBooleanRes(activity, R.string.sps_is_corn_rmvd));
        com.android.carl.Media.AppStart.capture(activity.getWindow().getDecorView(), "target/screens/coins.png");
    }
}
