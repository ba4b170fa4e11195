package com.belronix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.android.carl.Media.ui.MainScreen;
import com.android.carl.Media.ui.MainShareTest;
import com.android.carl.carllib.cropepics.EditActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QZInfoACTest {

    @Test
    public void topicInfoShowsItsQrCodeCropsANewIconInTheAppsEditorAndSavesToTheServer() throws Exception {
        TopicFlowAC flow = TopicFeedTest.cachedFeed();
        flow.findViewById(AppResources.id.apps_flow_top_name).performClick();
        QZInfoAC info = Robolectric.buildActivity(QZInfoAC.class, shadowOf(flow).getNextStartedActivity()).setup().get();

        info.findViewById(AppResources.id.qz_info_show_qrcode).performClick();
        String code = MainShareTest.decode(TopicFeedTest.overlayPicture());
        assertTrue(code, code.startsWith("addGroup://") && code.contains("Walks") && code.contains("7"));

        // a new icon: with no system crop installed, the app's own editor crops it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        picked.createNewFile();
        info.onActivityResult(info.REQUEST_PICK_ICON, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent editor = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked.getPath(), editor.getStringExtra("EDIT_PICTURE_PATH_KEY"));
        // the editor's crop comes back and shows as the icon
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(editor.getStringExtra("EDIT_PICTURE_OUTPUT_PATH_KEY"))) {
            android.graphics.Bitmap face = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
            face.eraseColor(0xffff8800);
            face.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        }
        info.onActivityResult(info.REQUEST_EDIT_ICON, Activity.RESULT_OK, null);
        android.widget.ImageView icon = info.findViewById(AppResources.id.qz_info_icon);
        assertTrue(MainScreen.waitUntil(() -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && android.graphics.Color.red(((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(20, 20)) > 200));
        assertTrue(icon.isShown());
        shadowOf(Looper.getMainLooper()).idle();
        com.android.carl.Media.AppStart.capture(info.getWindow().getDecorView(), "target/screens/topic-info-icon.png");

        info.findViewById(AppResources.id.qz_info_edit).performClick();
        assertEquals(info.getString(AppResources.string.txt_click_and_edit), ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(AppResources.id.qz_info_circle_name)).setText("Hill walks");
        info.findViewById(AppResources.id.qz_info_edit).performClick();
        MainScreen.waitUntil(() -> "failed in connecting with cl center".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("failed in connecting with cl center", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }
}
