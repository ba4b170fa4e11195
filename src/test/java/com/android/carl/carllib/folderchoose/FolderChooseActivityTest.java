package com.android.carl.carllib.folderchoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.ui.MainScreen;
import com.android.carl.carllib.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderChooseActivityTest {

    /** The names the list shows, sorted. */
    private static String listed(FolderChooseActivity chooser) {
        String[] names = new String[chooser.adapter.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) chooser.adapter.getView(i, null, chooser.listView)).getText().toString();
        }
        java.util.Arrays.sort(names);
        return String.join(" ", names);
    }

    @Test
    public void theChooserListsSubfoldersGoesInAndUpAndReturnsTheChosenFolder() throws Exception {
        File root = MainScreen.tree();
        new File(root, "DCIM/Trips").mkdirs();
        FolderChooseActivity chooser = Robolectric.buildActivity(FolderChooseActivity.class,
                new Intent().putExtra("FolderChooseActivity_ini_path", root.getPath())).setup().get();
        assertTrue(listed(chooser).startsWith("DCIM Docs"));

        for (int i = 0; i < chooser.adapter.getCount(); i++) {
            TextView row = (TextView) chooser.adapter.getView(i, null, chooser.listView);
            if (row.getText().toString().equals("DCIM")) {
                row.performClick();
                break;
            }
        }
        assertEquals("Trips", listed(chooser));
        assertEquals(new File(root, "DCIM").getPath(), chooser.pathView.getText().toString());
        AppStart.capture(chooser.getWindow().getDecorView(), "target/screens/folder-chooser.png");

        shadowOf(chooser).clickMenuItem(R.id.folder_up);
        assertTrue(listed(chooser).startsWith("DCIM Docs"));
        shadowOf(chooser).clickMenuItem(R.id.folder_up);
        assertEquals(root.getPath(), chooser.pathView.getText().toString());

        shadowOf(chooser).clickMenuItem(R.id.folder_ok);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(root.getPath(), shadowOf(chooser).getResultIntent().getData().getPath());
    }
}
