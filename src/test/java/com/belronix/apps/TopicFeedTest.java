package com.belronix.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.ui.MainScreen;
import com.android.carl.carllib.util.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicFeedTest {

    @Test
    public void aTopicFeedWithNoServerShowsItsCachedFirstPageAndSaysTheNetworkFailed() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File cache = new File(FileUtil.getExternalCachePath(RuntimeEnvironment.getApplication(), "cashFlows"), "7");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), ("[{\"tid\":7,\"cid\":5,\"providerKey\":0,\"data\":["
                + "{\"desc\":\"First walk of the year\",\"cid\":5,\"type\":1,\"tid\":7}]}]").getBytes("UTF-8"));
        TopicFlowAC flow = Robolectric.buildActivity(TopicFlowAC.class,
                new Intent().putExtra("tid", 7).putExtra("name", "Walks")).setup().get();
        ListAdapter posts = flow.adapter;
        String failed = flow.getString(AppResources.String.txt_network_fail);
        MainScreen.waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals("First walk of the year", ((com.belronix.apps.data.Post) posts.getItem(0)).desc);
        AppStart.capture(flow.getWindow().getDecorView(), "target/screens/topic-feed.png");
    }
}
