package com.android.carl.carllib.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = new File(context.getExternalCacheDir(), "thumbs");

    /** A new process: the singleton is built again from the saved index. */
    private DiskCache restart() throws Exception {
        DiskCache.flushAll();
        Field instance = DiskCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DiskCache.getInstance(context, dir.getPath());
    }

    private String cached(DiskCache cache, String url) throws IOException {
        File file = cache.getFile(url);
        file.createNewFile();
        cache.put(url, file.getPath());
        return file.getPath();
    }

    @Test
    public void findsAnEntryByUrlAfterARestartAndTrimsTheOldest() throws Exception {
        dir.mkdirs();
        DiskCache cache = restart();
        String[] oldPaths = new String[5];
        for (int i = 0; i < oldPaths.length; i++) {
            oldPaths[i] = cached(cache, "http://pictures.example/old/" + i);
        }

        cache = restart();
        assertEquals(oldPaths[0], cache.get("http://pictures.example/old/0"));

        // Entries that came through a restart unread rank below the others: 1001 entries are
        // trimmed to 750, those first.
        for (int i = 0; i < 996; i++) {
            cached(cache, "http://pictures.example/new/" + i);
        }
        int files = oldPaths.length;
        for (int wait = 0; wait < 200 && files > 0; wait++) {
            Thread.sleep(20);
            files = 0;
            for (int i = 1; i < oldPaths.length; i++) {
                files += new File(oldPaths[i]).exists() ? 1 : 0;
            }
        }
        assertEquals(0, files);
        assertNull(cache.get("http://pictures.example/old/1"));
        int kept = cache.get("http://pictures.example/old/0") != null ? 1 : 0;
        for (int i = 0; i < 996; i++) {
            kept += cache.get("http://pictures.example/new/" + i) != null ? 1 : 0;
        }
        assertEquals(750, kept);
    }
}
