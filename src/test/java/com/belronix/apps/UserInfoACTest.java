package com.belronix.apps;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoACTest {

    @Test
    public void refusesAnEmptyPasswordWithItsOwnMessage() {
        UserInfoAC activity = Robolectric.buildActivity(UserInfoAC.class).setup().get();
        ((EditText) activity.findViewById(AppResources.Id.user_ac_name)).setText("rosa");

        activity.findViewById(AppResources.Id.user_ac_login).performClick();

        assertEquals(activity.getString(AppResources.String.txt_pswd_cant_be_null), ShadowToast.getTextOfLatestToast());
    }
}
