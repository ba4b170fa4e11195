package com.android.carl.Media.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.android.carl.Media.R;
import com.android.carl.carllib.view.CLRadioGroup;
import com.android.carl.server.ShareServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {

    @Test
    public void theTransferSwitchStartsAndStopsTheShareServer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        new SettingsPanel(activity, container, null).show();
        CLRadioGroup transfer = (CLRadioGroup) container.findViewById(R.id.main_setting_transer_switch);
        try {
            transfer.getChildAt(1).performClick();
            assertTrue(ShareServer.getInstance().isRunning());
            transfer.getChildAt(0).performClick();
            assertFalse(ShareServer.getInstance().isRunning());
        } finally {
            ShareServer.getInstance().stop();
        }
    }
}
