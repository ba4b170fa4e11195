package com.belronix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
        return cachedFeed("{\"desc\":\"First walk of the year\",\"cid\":5,\"type\":1,\"tid\":7}");
    }

    static TopicFlowAC cachedFeed(String post) throws Exception {
        File cache = new File(FileUtil.getExternalCachePath(RuntimeEnvironment.getApplication(), "cashFlows"), "7");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), ("[{\"tid\":7,\"cid\":5,\"providerKey\":0,\"data\":[" + post + "]}]").getBytes("UTF-8"));
        TopicFlowAC flow = Robolectric.buildActivity(TopicFlowAC.class,
                new Intent().putExtra("tid", 7).putExtra("name", "Walks")).setup().get();
        String failed = flow.getString(AppResources.string.txt_network_fail);
        MainScreen.waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        return flow;
    }

    @Test
    public void aTopicFeedWithNoServerShowsItsCachedFirstPageAndSaysTheNetworkFailed() throws Exception {
        TopicFlowAC flow = cachedFeed();
        ListAdapter posts = flow.adapter;
        assertEquals("First walk of the year", ((com.belronix.apps.data.Post) posts.getItem(0)).desc);
        // a vote goes to the server, which is not there
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        flow.listView.getChildAt(0).findViewById(AppResources.id.flow_item_good).performClick();
        String voteFailed = flow.getString(AppResources.string.txt_fail_good);
        MainScreen.waitUntil(() -> voteFailed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(voteFailed, ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((com.belronix.apps.data.Post) posts.getItem(0)).good);
        AppStart.capture(flow.getWindow().getDecorView(), "target/screens/topic-feed.png");
    }

    @Test
    public void aPostsCommentsWithNoServerKeepTheBoxAndSayTheServerIsDown() throws Exception {
        TopicFlowAC flow = cachedFeed();
        flow.adapter.getView(0, null, flow.listView).findViewById(AppResources.id.flow_item_comments).performClick();
        Intent open = shadowOf(flow).getNextStartedActivity();
        assertEquals(7, open.getIntExtra("tid", 0));
        assertEquals(5, open.getLongExtra("cid", 0));
        CommentAC comments = Robolectric.buildActivity(CommentAC.class, open).setup().get();

        comments.findViewById(AppResources.id.input_bar_submit_btn).performClick();
        assertEquals(comments.getString(AppResources.string.txt_commnet_null), ShadowToast.getTextOfLatestToast());
        android.widget.EditText box = comments.findViewById(AppResources.id.input_bar_data_box);
        box.setText("Lovely");
        comments.findViewById(AppResources.id.input_bar_submit_btn).performClick();
        String down = comments.getString(AppResources.string.txt_connect_down);
        MainScreen.waitUntil(() -> down.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(down, ShadowToast.getTextOfLatestToast());
        assertEquals("Lovely", box.getText().toString());

        // an answer with no comments ends the loading and says there are none yet
        comments.adapter.parseComments("[]", 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.TextView footer = (android.widget.TextView) comments.commentList.getChildAt(comments.commentList.getChildCount() - 1);
        assertEquals(comments.getString(com.android.carl.carllib.R.string.data_empty_comment), footer.getText().toString());

        // comments as the server sends them; a tap on one quotes its author for the reply
        comments.adapter.parseComments("[{\"tid\":7,\"cid\":5,\"cmid\":41,\"hasMore\":0,\"data\":["
                + "{\"uid\":3,\"uname\":\"Ann\",\"data\":\"Where is this?\",\"cmid\":41,\"cid\":5,\"tid\":7}]}]", 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        comments.commentList.performItemClick(comments.commentList.getChildAt(0), 0, 0);
        assertEquals("回复 Ann:", ((android.widget.TextView) comments.findViewById(AppResources.id.comment_submit_reply)).getText().toString());
        assertEquals(41, comments.replyCmid);
        AppStart.capture(comments.getWindow().getDecorView(), "target/screens/comments.png");

        // a tap on the post itself opens its detail, the post above its comments
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        flow.listView.getChildAt(0).performClick();
        Intent detail = shadowOf(flow).getNextStartedActivity();
        assertTrue(detail.getBooleanExtra("feed_detail", false));
        CommentAC post = Robolectric.buildActivity(CommentAC.class, detail).setup().get();
        assertTrue(MainScreen.waitUntil(() -> com.android.carl.Media.LoadingACTest.shows(
                post.getWindow().getDecorView(), "First walk of the year")));
    }

    /** The overlay of that class in the view tree, or null. */
    static android.view.View find(android.view.View view, Class<?> kind) {
        if (kind.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The picture the zoom overlay in the newest window is given, once it has one. */
    static android.graphics.Bitmap overlayPicture() throws Exception {
        java.util.List<android.view.View> windows = MainScreen.windows();
        com.belronix.apps.collage.CollageView overlay = (com.belronix.apps.collage.CollageView)
                find(windows.get(windows.size() - 1), com.belronix.apps.collage.CollageView.class);
        java.lang.reflect.Field given = overlay.getClass().getDeclaredField("pendingBitmap");
        given.setAccessible(true);
        MainScreen.waitUntil(() -> {
            try {
                return given.get(overlay) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return (android.graphics.Bitmap) given.get(overlay);
    }

    @Test
    public void aPostsPictureOnceFetchedShowsFullScreenInTheZoomOverlay() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fetched.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(120, 90, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the post's picture was fetched from the CL Center before
        com.android.carl.carllib.util.TempFileCache.getInstance().putValue("cl://walk.jpg", picture.getPath());
        TopicFlowAC flow = cachedFeed("{\"desc\":\"Up the hill\",\"cid\":5,\"type\":1,\"tid\":7,\"imgs\":\"walk.jpg\"}");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View row = flow.listView.getChildAt(0);
        android.widget.AdapterView<?> photos = row.findViewById(AppResources.id.card_item_photoes);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        assertEquals(120, overlayPicture().getWidth());
        java.util.List<android.view.View> windows = MainScreen.windows();
        AppStart.capture(windows.get(windows.size() - 1), "target/screens/topic-photo.png");
    }

    @Test
    public void anAudioPostPlaysWithItsProgressAndTheMusicReceiverStopsAndResumesTheSharedPlayer() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the post's voice note, fetched before
        File voice = new File(com.belronix.apps.data.AppRegistry.audioDir(app) + "7-6.amr");
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), new byte[64]);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(voice.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        TopicFlowAC flow = cachedFeed("{\"desc\":\"Birdsong\",\"cid\":6,\"type\":2,\"tid\":7,\"url\":\".amr\",\"length\":3}");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View audio = flow.listView.getChildAt(0).findViewById(AppResources.id.card_item_audio);
        audio.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(flow.adapter.getMusicPlayer().isCurrentPath(voice.getPath()));
        // the card's progress drawable is the one the player drives
        java.lang.reflect.Field shown = com.belronix.apps.player.MusicPlayer.class.getDeclaredField("animatable");
        shown.setAccessible(true);
        assertEquals(audio.getBackground(), shown.get(flow.adapter.getMusicPlayer()));

        // an audio file opened from the grid plays in the shared player, which the receiver drives
        com.belronix.apps.player.MusicPlayer shared = com.belronix.apps.player.MusicPlayer.getInstance();
        shared.play(voice.getPath(), null);
        new CLMusicReceiver().onReceive(app, new Intent().putExtra("action", com.belronix.apps.player.MusicPlayer.ACTION_STOP));
        assertFalse(shared.isCurrentPath(voice.getPath()));
        new CLMusicReceiver().onReceive(app, new Intent());
        assertTrue(shared.isCurrentPath(voice.getPath()));
        shared.onControlAction(com.belronix.apps.player.MusicPlayer.ACTION_STOP);
    }
}
