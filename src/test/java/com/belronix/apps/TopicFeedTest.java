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

    /** The feed of topic 7, shown from its cached first page, as with no server. */
    static TopicFlowAC cachedFeed() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File cache = new File(FileUtil.getExternalCachePath(RuntimeEnvironment.getApplication(), "cashFlows"), "7");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), ("[{\"tid\":7,\"cid\":5,\"providerKey\":0,\"data\":["
                + "{\"desc\":\"First walk of the year\",\"cid\":5,\"type\":1,\"tid\":7}]}]").getBytes("UTF-8"));
        TopicFlowAC flow = Robolectric.buildActivity(TopicFlowAC.class,
                new Intent().putExtra("tid", 7).putExtra("name", "Walks")).setup().get();
        String failed = flow.getString(AppResources.String.txt_network_fail);
        MainScreen.waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        return flow;
    }

    @Test
    public void aTopicFeedWithNoServerShowsItsCachedFirstPageAndSaysTheNetworkFailed() throws Exception {
        TopicFlowAC flow = cachedFeed();
        ListAdapter posts = flow.adapter;
        assertEquals("First walk of the year", ((com.belronix.apps.data.Post) posts.getItem(0)).desc);
        AppStart.capture(flow.getWindow().getDecorView(), "target/screens/topic-feed.png");
    }

    @Test
    public void aPostsCommentsWithNoServerKeepTheBoxAndSayTheServerIsDown() throws Exception {
        TopicFlowAC flow = cachedFeed();
        flow.adapter.getView(0, null, flow.listView).findViewById(AppResources.Id.flow_item_comments).performClick();
        Intent open = shadowOf(flow).getNextStartedActivity();
        assertEquals(7, open.getIntExtra("tid", 0));
        assertEquals(5, open.getLongExtra("cid", 0));
        CommentAC comments = Robolectric.buildActivity(CommentAC.class, open).setup().get();

        comments.findViewById(AppResources.Id.input_bar_submit_btn).performClick();
        assertEquals(comments.getString(AppResources.String.txt_commnet_null), ShadowToast.getTextOfLatestToast());
        android.widget.EditText box = comments.findViewById(AppResources.Id.input_bar_data_box);
        box.setText("Lovely");
        comments.findViewById(AppResources.Id.input_bar_submit_btn).performClick();
        String down = comments.getString(AppResources.String.txt_connect_down);
        MainScreen.waitUntil(() -> down.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(down, ShadowToast.getTextOfLatestToast());
        assertEquals("Lovely", box.getText().toString());
        AppStart.capture(comments.getWindow().getDecorView(), "target/screens/comments.png");
    }
}
