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
}
