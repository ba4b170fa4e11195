package com.belronix.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.ui.MainScreen;
import com.android.carl.carllib.offerbar.WebACTest;
import com.android.carl.carllib.util.FileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsDetailACTest {

    @Test
    public void anAppCardOpensItsDetailWhoseDownloadGoesToTheInstaller() throws Exception {
        byte[] apk = new byte[2048];
        apk[7] = 7;
        HttpServer site = WebACTest.site(apk);
        String base = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
        HttpServer cards = WebACTest.site(("{\"cards\":[{\"showType\":201,\"dataType\":2,\"eventType\":4,\"data\":"
                + "{\"KEY_ID\":9,\"KEY_NAME\":\"Walks\",\"KEY_INFO\":\"Trails near you\",\"KEY_U_DN\":\"" + base + "walks.apk\","
                + "\"KEY_VERSON_CODE\":7}}]}").getBytes("UTF-8"));
        try {
            // a single app card at a promoted_url opens straight away
            PromotedCardsAC circle = Robolectric.buildActivity(PromotedCardsAC.class, new Intent().putExtra("promoted_url",
                    "http://127.0.0.1:" + cards.getAddress().getPort() + "/cards.txt")).setup().get();
            MainScreen.waitUntil(() -> shadowOf(circle).peekNextStartedActivity() != null);
            AppsDetailAC detail = Robolectric.buildActivity(AppsDetailAC.class, shadowOf(circle).getNextStartedActivity()).setup().get();
            assertEquals("Walks", ((TextView) detail.findViewById(AppResources.id.app_detail_name)).getText().toString());
            assertEquals("7", ((TextView) detail.findViewById(AppResources.id.flow_item_version_info)).getText().toString());
            AppStart.capture(detail.getWindow().getDecorView(), "target/screens/app-detail.png");

            detail.findViewById(AppResources.id.app_detail_download).performClick();
            File saved = new File(FileUtil.getDownloadDir(), "Walks.apk");
            MainScreen.waitUntil(() -> saved.length() == apk.length && shadowOf(detail).peekNextStartedActivity() != null);
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            assertEquals("application/vnd.android.package-archive", shadowOf(detail).getNextStartedActivity().getType());
        } finally {
            site.stop(0);
            cards.stop(0);
        }
    }
}
