package com.belronix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.carl.Media.LoadingACTest;
import com.android.carl.Media.ui.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsFlowTest {

    @Test
    public void theAppStoreWithNoServerShowsItsFailureAndHidesPublishingFromAPlainUser() throws Exception {
        AppsFlow store = Robolectric.buildActivity(AppsFlow.class).setup().get();
        assertEquals(View.GONE, store.findViewById(AppResources.id.apps_flow_top_add).getVisibility());
        // the store's own failure text
        assertTrue(MainScreen.waitUntil(() -> LoadingACTest.shows(store.getWindow().getDecorView(), "Your may on the Mars")));
    }
}
