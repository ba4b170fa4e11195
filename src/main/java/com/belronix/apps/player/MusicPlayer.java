package com.belronix.apps.player;

import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one audio file at a time on Android's MediaPlayer, running the given Animatable (a
 * progress drawable) while it plays.
 */
public class MusicPlayer implements MediaPlayer.OnCompletionListener {

    /** The action CLMusicReceiver passes to stop; any other action plays the last file again. */
    public static final int ACTION_STOP = 3;

    private static MusicPlayer instance;

    private MediaPlayer player;
    private String currentPath;
    private String lastPath;
    private Animatable animatable;

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    /** A player of its own, for a list whose items play apart from the shared player. */
    public static MusicPlayer createDetached() {
        return new MusicPlayer();
    }

    /**
     * Starts path, or stops it when it is the one playing. True when path is playing now.
     */
    public boolean play(String path, Animatable animatable) {
        if (isCurrentPath(path)) {
            stop();
            return false;
        }
        stop();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
            return false;
        }
        mp.setOnCompletionListener(this);
        mp.start();
        player = mp;
        currentPath = lastPath = path;
        this.animatable = animatable;
        if (animatable != null) {
            animatable.start();
        }
        return true;
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        currentPath = null;
        if (animatable != null) {
            animatable.stop();
            animatable = null;
        }
    }

    public boolean isCurrentPath(String path) {
        return path != null && path.equals(currentPath);
    }

    /**
     * How far the current file has played, 0 to 1; the given Animatable now shows it.
     */
    public float getProgress(Animatable animatable) {
        if (player == null) {
            return 0;
        }
        this.animatable = animatable;
        int duration = player.getDuration();
        return duration > 0 ? (float) player.getCurrentPosition() / duration : 0;
    }

    public void onControlAction(int action) {
        if (action == ACTION_STOP) {
            stop();
        } else if (currentPath == null && lastPath != null) {
            play(lastPath, null);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }
}
