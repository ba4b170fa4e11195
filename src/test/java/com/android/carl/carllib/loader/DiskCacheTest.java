package com.android.carl.carllib.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        String[] oldPaths = new String[500];
        for (int i = 0; i < oldPaths.length; i++) {
            oldPaths[i] = cached(cache, "http://pictures.example/old/" + i);
        }

        cache = restart();
        assertEquals(oldPaths[7], cache.get("http://pictures.example/old/7"));

        for (int i = 0; i < 501; i++) {
            cached(cache, "http://pictures.example/new/" + i);
        }
        int files = oldPaths.length;
        for (int wait = 0; wait < 200 && files > 249; wait++) {
            Thread.sleep(20);
            files = 0;
            for (String path : oldPaths) {
                files += new File(path).exists() ? 1 : 0;
            }
        }
        // 1001 entries are trimmed to 750: the 251 removed are all from before the restart.
        assertEquals(249, files);
        int kept = 0;
        for (int i = 0; i < oldPaths.length; i++) {
            kept += cache.get("http://pictures.example/old/" + i) != null ? 1 : 0;
        }
        assertEquals(249, kept);
        for (int i = 0; i < 501; i++) {
            assertFalse(cache.get("http://pictures.example/new/" + i) == null);
        }
    }
}
