package com.belronix.apps.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Animatable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    static class Progress implements Animatable {
        boolean running;

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }
    }

    @Test
    public void playsAFileReportsItCurrentAndStops() {
        String path = "/sdcard/Music/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MusicPlayer player = MusicPlayer.createDetached();
        Progress progress = new Progress();

        assertTrue(player.play(path, progress));
        assertTrue(player.isCurrentPath(path));
        assertTrue(progress.isRunning());
        assertEquals(0f, player.getProgress(progress), 0.01f);

        player.onControlAction(MusicPlayer.ACTION_STOP);
        assertFalse(player.isCurrentPath(path));
        assertFalse(progress.isRunning());

        assertTrue(player.play(path, progress));
        assertFalse(player.play(path, progress));
        assertFalse(player.isCurrentPath(path));
    }
}
