package com.belronix.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicCardAddACTest {

    @Test
    public void saysWhenNothingIsEnteredAndKeepsAPostTheServerRefused() throws InterruptedException {
        TopicCardAddAC activity = Robolectric.buildActivity(TopicCardAddAC.class,
                new Intent().putExtra("tid", 3)).setup().get();

        activity.findViewById(R.id.topic_card_submit).performClick();
        assertEquals(activity.getString(R.string.txt_nothing_to_submit), ShadowToast.getTextOfLatestToast());

        activity.textInput.setText("a walk by the river");
        activity.onActivityResult(activity.REQUEST_PICK_IMAGES, Activity.RESULT_OK, new Intent()
                .putExtra("KEY_SELE_FILES", new String[] {"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"}));
        activity.findViewById(R.id.topic_card_submit).performClick();
        for (int i = 0; i < 200 && !"failed in connecting with cl center".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }

        assertEquals("failed in connecting with cl center", ShadowToast.getTextOfLatestToast());
        assertEquals("a walk by the river", activity.textInput.getText().toString());
        assertEquals(2, activity.selectedImagePaths.length);
    }

    @Test
    public void keepsTwelvePicturesTakesACameraPhotoAndRefusesATooShortVoiceNote() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        TopicCardAddAC activity = Robolectric.buildActivity(TopicCardAddAC.class,
                new Intent().putExtra("tid", 3)).setup().get();
        String[] fourteen = new String[14];
        for (int i = 0; i < fourteen.length; i++) {
            fourteen[i] = "/sdcard/DCIM/p" + i + ".jpg";
        }
        activity.onActivityResult(activity.REQUEST_PICK_IMAGES, Activity.RESULT_OK, new Intent().putExtra("KEY_SELE_FILES", fourteen));
        assertEquals(activity.getString(R.string.warn_max_img_size), ShadowToast.getTextOfLatestToast());
        assertEquals(12, activity.selectedImagePaths.length);

        // the camera app writes the photo where it was asked to
        activity.findViewById(R.id.topic_card_take_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String photo = activity.cameraImagePath;
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.onActivityResult(activity.REQUEST_TAKE_PHOTO, Activity.RESULT_OK, null);
        com.android.carl.Media.ui.MainScreen.waitUntil(() -> activity.selectedImagePaths.length == 1);
        assertEquals(photo, activity.selectedImagePaths[0]);

        // a press on the voice button held well under two seconds
        android.view.View press = activity.findViewById(R.id.new_card_audio_press);
        long down = android.os.SystemClock.uptimeMillis();
        press.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        press.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 400, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(activity.getString(R.string.warn_record_time_short), ShadowToast.getTextOfLatestToast());
        assertEquals(null, activity.audioPath);
    }

    @Test
    public void aPickedAudioWithALengthIsReadyToPlayAndOneWithoutIsRefused() throws Exception {
        TopicCardAddAC activity = Robolectric.buildActivity(TopicCardAddAC.class,
                new Intent().putExtra("tid", 3)).setup().get();
        java.io.File song = new java.io.File(activity.getExternalCacheDir(), "song.mp3");
        song.createNewFile();
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(activity,
                com.android.carl.carllib.util.FileUtil.getFileUri(song, null)), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
        activity.onActivityResult(activity.REQUEST_PICK_AUDIO, Activity.RESULT_OK,
                new Intent().putExtra("KEY_SELE_FILES", new String[] {song.getPath()}));
        String play = activity.getString(R.string.txt_play);
        com.android.carl.Media.ui.MainScreen.waitUntil(() -> play.equals(activity.audioProgressView.getText().toString()));
        assertEquals(4000, activity.recordDuration);
        assertEquals(play, activity.audioProgressView.getText().toString());

        java.io.File noise = new java.io.File(activity.getExternalCacheDir(), "noise.mp3");
        noise.createNewFile();
        TopicCardAddAC other = Robolectric.buildActivity(TopicCardAddAC.class, new Intent().putExtra("tid", 3)).setup().get();
        other.onActivityResult(other.REQUEST_PICK_AUDIO, Activity.RESULT_OK,
                new Intent().putExtra("KEY_SELE_FILES", new String[] {noise.getPath()}));
        String invalid = other.getString(R.string.txt_music_invalide);
        com.android.carl.Media.ui.MainScreen.waitUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
    }
}
