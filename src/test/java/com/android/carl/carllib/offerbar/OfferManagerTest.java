package com.android.carl.carllib.offerbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.PrefsHelper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferManagerTest {

    @Test
    public void aBarGetsTheDefaultOffers() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Today's sync has been done, so the offers come from the app's own data.
        Calendar calendar = Calendar.getInstance();
        PrefsHelper.putStringRes(activity, R.string.sps_last_update_check_date, "" + calendar.get(Calendar.YEAR)
                + calendar.get(Calendar.MONTH) + (calendar.get(Calendar.DATE) + 1) + "ya");

        CLLooperBar bar = new CLLooperBar(activity, null);
        activity.setContentView(bar);

        for (int i = 0; i < 500 && bar.adapter == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The bar leaves out this app's own offer (MediaApplication makes it the target app).
        assertEquals(4, bar.adapter.getCount());
        assertEquals("Carl&nbsp;Media", bar.offers[0].name);
        assertEquals(531, bar.offers[0].versionCode);
        assertEquals(111, bar.offers[1].versionCode);
    }
}
