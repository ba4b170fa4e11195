package com.android.carl.carllib.offerbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;
import com.android.carl.Media.ui.MainScreen;
import com.android.carl.carllib.util.PrefKeys;
import com.android.carl.carllib.util.PrefsHelper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /** The offers as the app starts with them, from its saved offer data. */
    private static Intent start(MainActivity main) throws Exception {
        OfferManager.instance = null;
        OfferManager.getInstanceForApp(main.getApplication(), 0).refresh();
        MainScreen.waitUntil(() -> !OfferManager.instance.loading);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theUpdateCheckSaysUpToDateOrOffersANewerVersionWhoseSkipIsRemembered() throws Exception {
        MainActivity main = MainScreen.open(null).get();
        main.findViewById(R.id.mbt_3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        main.findViewById(R.id.main_setting_update_info).performClick();
        assertEquals(main.getString(R.string.txt_upgrade_latest_fail), ShadowToast.getTextOfLatestToast());

        // offer data naming a newer version of this app
        OfferAppInfo[] offers = new OfferHelper().getDefaultApps(main);
        offers[0].versionCode = 540;
        offers[0].downloadUrl = "http://127.0.0.1:9/media.apk";
        try (FileOutputStream out = main.openFileOutput("m_apps_file", 0)) {
            out.write(new OfferHelper().toJsonWithVersion(main, offers, 2).getBytes());
        }
        Intent offer = start(main);
        assertEquals(DiaAC.class.getName(), offer.getComponent().getClassName());
        DiaAC dialog = Robolectric.buildActivity(DiaAC.class, offer).setup().get();
        AppStart.capture(dialog.getWindow().getDecorView(), "target/screens/update-offer.png");
        dialog.checkBox.setChecked(true);
        dialog.findViewById(com.android.carl.carllib.R.id.dia_bt_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(540, PrefsHelper.getIntDefault(main, PrefKeys.skipVersionCodeKey));

        // skipped at the next start; a check by hand still offers it
        assertNull(start(main));
        main.findViewById(R.id.main_setting_update_info).performClick();
        assertEquals(DiaAC.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
