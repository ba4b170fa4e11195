package com.android.carl.Media.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.android.carl.Media.AppStart;
import com.android.carl.Media.R;
import com.android.carl.Media.TestMediaStore;
import com.android.carl.Media.files.FileSelectionActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileSelectionActivityTest {

    /** The picker as carllib's FileChooser asks for it, for pictures. */
    private static FileSelectionActivity pick(boolean several) {
        Intent intent = new Intent("com.android.carl.Media.File_Select")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("KEY_SELE_MODE", several)
                .putExtra("KEY_TYPE", 1);
        android.content.pm.ResolveInfo picker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(FileSelectionActivity.class.getName(), picker.activityInfo.name);
        return Robolectric.buildActivity(FileSelectionActivity.class, intent).setup().get();
    }

    @Test
    public void theFilePickerReturnsOnePictureAsTheDataUriOrSeveralAsKeySeleFiles() throws Exception {
        File root = MainScreen.tree();
        TestMediaStore.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File alps = new File(root, "DCIM/alps.jpg"), beach = new File(root, "DCIM/beach.jpg");
        MainScreenJobsTest.media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, alps);
        MainScreenJobsTest.media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, beach);

        FileSelectionActivity single = pick(false);
        MyNewSpace files = single.findViewById(R.id.file_sele_files);
        MainScreen.waitForPart(files, "beach.jpg");
        MainScreen.row(files, "beach.jpg").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        assertEquals(beach.getPath(), shadowOf(single).getResultIntent().getData().getPath());

        FileSelectionActivity several = pick(true);
        files = several.findViewById(R.id.file_sele_files);
        MainScreen.waitForPart(files, "beach.jpg");
        MainScreen.row(files, "alps.jpg").performClick();
        MainScreen.row(files, "beach.jpg").performClick();
        AppStart.capture(several.getWindow().getDecorView(), "target/screens/file-picker.png");
        shadowOf(several).clickMenuItem(R.id.sele_file_done);
        String[] chosen = shadowOf(several).getResultIntent().getStringArrayExtra("KEY_SELE_FILES");
        java.util.Arrays.sort(chosen);
        assertArrayEquals(new String[] {alps.getPath(), beach.getPath()}, chosen);
    }
}
