package com.android.carl.Media;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.carl.carllib.util.PackageAuthorizer;

/**
 * Test-only application: begins behind the licence check. PackageAuthorizer keeps the first
 * context it is given, so it is handed one whose package the check accepts before the app's own
 * onCreate runs.
 */
public class TestMediaApplication extends MediaApplication {

    @Override
    public void onCreate() {
        PackageAuthorizer.init(new ContextWrapper(this) {
            @Override
            public String getPackageName() {
                return "com.android.acme.media";
            }
        });
        // Each test starts as a new process would: no dialog, panel, transfer or connection
        // listener left over from the test before.
        com.android.carl.carllib.view.DiaDD.instance = null;
        com.android.carl.Media.bitmap.TransferManager.instance = null;
        com.android.carl.remote.ConnectionNotifier.instance = null;
        try {
            java.lang.reflect.Field stacks = com.android.carl.carllib.panel.PanelStack.class.getDeclaredField("stacks");
            stacks.setAccessible(true);
            ((java.util.List<?>) stacks.get(null)).clear();
            // nor FileProvider roots worked out in the test before's folders
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            // nor a coins balance that a test gave, offers read in another test's files, a download
            // pool, a bitmap recycler, or a task scheduler holding the test before's queued work
            for (Class<?> single : new Class<?>[] {com.android.carl.coins.CoinsManager.class,
                    com.android.carl.carllib.offerbar.OfferManager.class, com.android.carl.remote.DownloadHelper.class,
                    com.android.carl.Media.bitmap.BitmapRecycler.class, com.android.carl.carllib.loader.TaskScheduler.class}) {
                java.lang.reflect.Field instance = single.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // storage mounted, as on a device
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        warmUpImageDecoding();
        super.onCreate();
    }

    /**
     * Robolectric's native graphics set up their image codecs once per process, on first use. When
     * the app's loader threads reach that point together, the set-up can stall the whole VM; one
     * encode and decode here, on the main thread, does it first.
     */
    private void warmUpImageDecoding() {
        java.io.File file = new java.io.File(getCacheDir(), "warm-up.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        BitmapFactory.decodeFile(file.getPath());
        file.delete();
    }
}
