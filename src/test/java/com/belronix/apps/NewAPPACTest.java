package com.belronix.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewAPPACTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A small APK (label "Walks", version 7, an icon) packed by aapt from src/test/resources/sample-apk into apk. */
    public static File packSampleApk(File apk) throws Exception {
        Process aapt = new ProcessBuilder("aapt", "package", "-f",
                "-M", "src/test/resources/sample-apk/AndroidManifest.xml",
                "-S", "src/test/resources/sample-apk/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void readsAPickedApkAndReportsTheUploadFailureWithNoServer() throws Exception {
        NewAPPAC activity = Robolectric.buildActivity(NewAPPAC.class).setup().get();
        UserSession.ensureUser(activity);

        activity.onActivityResult(activity.REQUEST_PICK_APK, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(packSampleApk(new File(folder.getRoot(), "walks.apk")))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Walks", text(activity, AppResources.id.app_detail_name));
        assertEquals("org.example.walks", text(activity, AppResources.id.new_app_pkg));
        assertEquals("7", text(activity, AppResources.id.new_app_version_info));

        activity.findViewById(AppResources.id.top_title_container).performClick();
        for (int i = 0; i < 300 && !"failed in connecting with cl center".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        assertEquals("failed in connecting with cl center", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPublishedAppGetsANewDescriptionAndItsDeleteReportsTheMissingServer() throws Exception {
        com.android.carl.carllib.offerbar.OfferAppInfo walks = new com.android.carl.carllib.offerbar.OfferAppInfo();
        walks.appId = 9;
        walks.name = "Walks";
        walks.info = "Trails";
        com.android.carl.carllib.util.PrefsHelper.putMemory("app_detail_app", walks);
        NewAPPAC activity = Robolectric.buildActivity(NewAPPAC.class).setup().get();

        activity.findViewById(AppResources.id.new_app_sub_add_desc).performClick();
        android.widget.EditText editor = activity.findViewById(AppResources.id.new_app_edit_text);
        assertEquals("Trails", editor.getText().toString());
        editor.setText("Trails and hills near you");
        activity.findViewById(AppResources.id.new_app_edit_text_done).performClick();
        assertEquals("Trails and hills near you", text(activity, AppResources.id.new_app_desc_info));
        assertEquals("Trails and hills near you", walks.info);

        activity.findViewById(AppResources.id.app_edit_delete).performClick();
        String failed = activity.getString(AppResources.string.warn_delete_fail);
        com.android.carl.Media.ui.MainScreen.waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }
}
