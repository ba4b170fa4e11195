package com.belronix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;
import com.android.carl.Media.ui.MainScreen;
import com.android.carl.carllib.offerbar.WebAC;
import com.android.carl.carllib.offerbar.WebACTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromotedCirclesTest {

    /** The circles screen for that intent, once its cards are listed. */
    private static PromotedCardsAC circles(Intent intent, int count) throws Exception {
        PromotedCardsAC activity = Robolectric.buildActivity(PromotedCardsAC.class, intent).setup().get();
        MainScreen.waitUntil(() -> activity.listView.getAdapter().getCount() == count);
        assertEquals(count, activity.listView.getAdapter().getCount());
        return activity;
    }

    /** A tap on that row; returns the screen it starts, if any. */
    private static Intent tap(PromotedCardsAC activity, int row) {
        ListView list = activity.listView;
        ListAdapter adapter = list.getAdapter();
        adapter.getView(row, null, list).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachCircleCardOpensWhatItsKindNames() throws Exception {
        MainActivity main = MainScreen.open(null).get();
        main.findViewById(R.id.main_left_circle).performClick();
        PromotedCardsAC bundled = circles(shadowOf(main).getNextStartedActivity(), 5);
        AppStart.capture(bundled.getWindow().getDecorView(), "target/screens/circles.png");
        assertEquals(TopicFlowAC.class.getName(), tap(bundled, 1).getComponent().getClassName());
        assertEquals(AppsDetailAC.class.getName(), tap(bundled, 2).getComponent().getClassName());
        assertEquals(PaperAC.class.getName(), tap(bundled, 4).getComponent().getClassName());

        // the title's action: the profile of the user the app keeps
        bundled.findViewById(com.android.carl.carllib.R.id.title_ac_action).performClick();
        Intent profile = shadowOf(bundled).getNextStartedActivity();
        assertEquals(UserInfoAC.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("isRegistered", false));

        // cards at a promoted_url: a link, a text and an update card
        HttpServer site = WebACTest.site(("{\"cards\":["
                + "{\"showType\":4,\"dataType\":3,\"eventType\":6,\"data\":{\"txt\":\"Our site\",\"eventType\":6,\"eventData\":\"https://media.example/\"}},"
                + "{\"showType\":4,\"dataType\":3,\"eventType\":7,\"data\":{\"txt\":\"Say hello\"},\"extra\":\"hello\"},"
                + "{\"showType\":4,\"dataType\":3,\"eventType\":5,\"data\":{\"txt\":\"Update\"}}]}").getBytes("UTF-8"));
        try {
            PromotedCardsAC promoted = circles(new Intent().putExtra("promoted_url",
                    "http://127.0.0.1:" + site.getAddress().getPort() + "/cards.txt"), 3);
            Intent link = tap(promoted, 0);
            assertEquals(WebAC.class.getName(), link.getComponent().getClassName());
            assertEquals("https://media.example/", link.getStringExtra("URL"));
            tap(promoted, 1);
            assertEquals("hello", ShadowToast.getTextOfLatestToast());
            tap(promoted, 2);
            assertEquals(main.getString(R.string.txt_upgrade_latest_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            site.stop(0);
        }
    }
}
