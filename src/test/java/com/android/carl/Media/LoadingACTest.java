package com.android.carl.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.android.carl.carllib.view.KeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingACTest {

    @Test
    public void theLauncherIntentOpensTheLockScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.android.carl.Media");
        LoadingAC activity = Robolectric.buildActivity(LoadingAC.class, launch).setup().get();

        assertNotNull((KeyboardView) activity.findViewById(R.id.keyboard_keboard));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard_btm).getVisibility());
    }
}
