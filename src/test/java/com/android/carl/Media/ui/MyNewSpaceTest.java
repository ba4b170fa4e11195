package com.android.carl.Media.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.carllib.util.FileTypeClassifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyNewSpaceTest {

    /** The names shown once count items are there. */
    private static List<String> shown(MyNewSpace space, int count) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (space.lock) {
                if (space.files != null && space.files.length == count) {
                    for (MediaItem item : space.files) {
                        names.add(item.getClass().getSimpleName() + ":" + new File(item.getPathOrEmpty()).getName());
                    }
                    return names;
                }
            }
            Thread.sleep(10);
        }
        return names;
    }

    @Test
    public void listsAFolderFiltersByTypeAndSearchesByName() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media");
        new File(dir, "trips").mkdirs();
        new File(dir, "trips/day1.jpg").createNewFile();
        for (String name : new String[] {"notes.txt", "beach.jpg", "alps.jpg", "song.mp3"}) {
            new File(dir, name).createNewFile();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyNewSpace space = new MyNewSpace(activity);
        // MainActivity's default filter: every type but the locked files.
        space.setFilteredType(FileTypeClassifier.UNKNOWN & ~0x20);
        space.loadFolder(dir.getAbsolutePath());
        // Each type under its own header, by name within it; folders last.
        assertEquals("[TypedItem:, MediaItem:song.mp3, TypedItem:, ImageItem:alps.jpg, ImageItem:beach.jpg, "
                + "TypedItem:, MediaItem:notes.txt, TypedItem:, FolderItem:trips]", shown(space, 9).toString());

        space.setFilteredType(1);
        assertEquals("[ImageItem:alps.jpg, ImageItem:beach.jpg, FolderItem:trips]", shown(space, 3).toString());

        space.searchFiles("BEA");
        assertEquals("[ImageItem:beach.jpg]", shown(space, 1).toString());
    }
}
