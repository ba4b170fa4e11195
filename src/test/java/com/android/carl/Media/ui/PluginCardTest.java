package com.android.carl.Media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.carl.Media.MainActivity;
import com.android.carl.carllib.offerbar.WebACTest;
import com.android.carl.carllib.util.PrefKeys;
import com.android.carl.carllib.util.PrefsHelper;
import com.belronix.apps.NewAPPACTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginCardTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aStoredPluginCardDownloadsThePluginAndStartsItThroughThePluginHost() throws Exception {
        File apk = NewAPPACTest.packSampleApk(new File(folder.getRoot(), "walks.apk"));
        HttpServer site = WebACTest.site(Files.readAllBytes(apk.toPath()));
        try {
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/walks.apk";
            android.app.Application app = RuntimeEnvironment.getApplication();
            PrefsHelper.putString2(app, PrefKeys.adCardKey, "{\"cards\":[{\"eventType\":202,\"dataType\":10,\"data\":"
                    + "{\"version\":1,\"url\":\"" + url + "\",\"pluginName\":\"walks\",\"packageName\":\"org.example.walks\"}}]}");
            // the plugin's launcher, where the host finds it
            ComponentName launcher = new ComponentName("org.example.walks", "org.example.walks.Start");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

            MainActivity main = MainScreen.open(null).get();
            boolean launched = MainScreen.waitUntil(() -> {
                Intent next = shadowOf(main).peekNextStartedActivity();
                return next != null && "org.example.walks".equals(next.getComponent() == null ? next.getPackage() : next.getComponent().getPackageName());
            });
            assertTrue(launched);
            File[] plugins = new File(app.getExternalCacheDir(), "plugs").listFiles();
            assertEquals(apk.length(), plugins[0].length());
        } finally {
            site.stop(0);
        }
    }
}
