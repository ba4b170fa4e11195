package com.android.carl.Media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.Media.thumbnail.ImageItem;
import com.android.carl.Media.thumbnail.VideoItem;
import com.android.carl.carllib.util.PrefKeys;
import com.android.carl.carllib.util.PrefsHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProhibitACTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        assertTrue(com.android.carl.Media.ui.MainScreen.waitUntil(done));
    }

    @Test
    public void theStopFlagsOpenTheStopScreenWhichRestoresEveryLockedPictureAndVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.register();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File picture = new File(dir, "beach.jpg");
        byte[] original = new byte[2048];
        for (int i = 0; i < original.length; i++) {
            original[i] = (byte) (i * 13);
        }
        Files.write(picture.toPath(), original);
        ImageItem item = new ImageItem(context, picture.getPath());
        assertEquals(6, item.getIndent(true));
        assertFalse(picture.exists());
        // a second picture and a video, locked as the grid locks them
        File alps = new File(dir, "alps.jpg");
        File clip = new File(dir, "clip.mp4");
        Files.write(alps.toPath(), original);
        Files.write(clip.toPath(), original);
        new ImageItem(context, alps.getPath()).getIndent(true);
        assertEquals(6, new VideoItem(context, clip.getPath()).getIndent(false));
        assertEquals(3, dir.list((d, name) -> name.endsWith(".carl") || name.endsWith(".carlv")).length);

        // as the offer data sets them
        PrefsHelper.putString2(context, PrefKeys.spsStpSvsRsKey, "Paused for maintenance");
        PrefsHelper.putBoolean2(context, PrefKeys.spsStpSvsAKey, true);
        CarlRecordStore.putStringRes(context, R.string.key_clpp_pswd, "2580");
        LoadingAC lock = LoadingACTest.launch();
        LoadingACTest.type(lock, "2580");
        Intent stop = LoadingACTest.nextScreen(lock);
        assertEquals(ProhibitAC.class.getName(), stop.getComponent().getClassName());

        final ProhibitAC activity = Robolectric.buildActivity(ProhibitAC.class, stop).setup().get();
        assertEquals("Paused for maintenance",
                ((TextView) activity.findViewById(R.id.ac_prohibit_resone)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ac_prohibit_download).getVisibility());
        waitFor(() -> activity.itemList != null);
        activity.findViewById(R.id.ac_prohibit_uncode).performClick();
        waitFor(() -> activity.getString(R.string.txt_decro_succ).equals(ShadowToast.getTextOfLatestToast()));
        for (File file : new File[] {picture, alps, clip}) {
            assertArrayEquals(original, Files.readAllBytes(file.toPath()));
        }
        assertEquals(0, dir.list((d, name) -> name.endsWith(".carl") || name.endsWith(".carlv")).length);
        AppStart.capture(activity.getWindow().getDecorView(), "target/screens/stop.png");
    }

    @Test
    public void anUnofficialCopyIsWarnedAndSentToTheOfficialLink() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.putBoolean2(context, PrefKeys.spsStpSvsBKey, true);
        PrefsHelper.putString2(context, PrefKeys.spsStpSvsBUrlKey, "https://media.example/official");
        ProhibitAC activity = Robolectric.buildActivity(ProhibitAC.class).setup().get();
        assertEquals(activity.getString(R.string.txt_unofficial_version_warning),
                ((TextView) activity.findViewById(R.id.ac_prohibit_resone)).getText().toString());

        activity.findViewById(R.id.ac_prohibit_download).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.android.carl.carllib.offerbar.WebAC.class.getName(), link.getComponent().getClassName());
        assertEquals("https://media.example/official", link.getStringExtra("URL"));
    }
}
