package com.android.carl.Media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.MainActivity;
import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.ColumnSettingKeys;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.carllib.view.CLRadioGroup;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.server.ShareServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

    @After
    public void stop() {
        ShareServer.getInstance().stop();
    }

    private static void ok() {
        DiaDD.getInstance().findViewById(com.android.carl.carllib.R.id.dia_bt_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void theSettingsSwitchTheServerAndCleaningSetThePasswordCleanTheCacheAndSetTheColumns() throws Exception {
        MainScreen.tree();
        MainActivity main = MainScreen.open(null).get();
        MyNewSpace grid = MainScreen.grid(main);
        int columns = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        main.findViewById(R.id.mbt_3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.capture(main.getWindow().getDecorView(), "target/screens/main-settings.png");

        CLRadioGroup transfer = (CLRadioGroup) main.findViewById(R.id.main_setting_transer_switch);
        transfer.getChildAt(1).performClick();
        assertTrue(ShareServer.getInstance().isRunning());
        transfer.getChildAt(0).performClick();
        assertFalse(ShareServer.getInstance().isRunning());

        ((CLRadioGroup) main.findViewById(R.id.main_setting_clean_mm)).getChildAt(1).performClick();
        assertTrue(CarlRecordStore.getBooleanRes(main, R.string.sps_clean_mm_when_quit));

        main.findViewById(R.id.main_setting_pswd).performClick();
        View pad = DiaDD.getInstance().findViewById(R.id.keyboard_keboard);
        for (char key : "1357".toCharArray()) {
            pad.findViewById(key - '0').performClick();
        }
        ok();
        for (char key : "1357".toCharArray()) {
            pad.findViewById(key - '0').performClick();
        }
        assertEquals("1357", CarlRecordStore.getStringRes(main, R.string.key_clpp_pswd));

        File cached = new File(main.getExternalCacheDir(), "old.tmp");
        cached.createNewFile();
        main.findViewById(R.id.main_setting_cache).performClick();
        ok();
        assertFalse(cached.exists());

        main.findViewById(R.id.main_setting_cols).findViewById(R.id.donate_increase).performClick();
        main.findViewById(R.id.mbt_1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(columns + 1, CarlRecordStore.getInt2(main, ColumnSettingKeys.columnsKey, -1));
        // the next start lays the grid out with it
        MyNewSpace next = MainScreen.grid(MainScreen.open(null).get());
        assertEquals(columns + 1, ((GridLayoutManager) next.getLayoutManager()).getSpanCount());
    }
}
