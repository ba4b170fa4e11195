package com.android.carl.Media.ui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.android.carl.Media.R;
import com.android.carl.Media.provider.CarlRecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordPanelTest {

    private static void enter(PasswordPanel panel, String keys) {
        for (char key : keys.toCharArray()) {
            panel.getView().findViewById(key - '0').performClick();
        }
        panel.getView().findViewById(R.id.keyboard_btm).performClick();
    }

    @Test
    public void setsAPasswordEnteredTwiceAndRefusesAMismatch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordPanel panel = new PasswordPanel(activity, 300);
        panel.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.keyboard_btm).getVisibility());

        enter(panel, "1234");
        enter(panel, "1243");
        assertEquals(activity.getString(R.string.txt_pswd_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(CarlRecordStore.getStringRes(activity, R.string.key_clpp_pswd));

        enter(panel, "1234");
        enter(panel, "1234");
        assertEquals("1234", CarlRecordStore.getStringRes(activity, R.string.key_clpp_pswd));
    }
}
