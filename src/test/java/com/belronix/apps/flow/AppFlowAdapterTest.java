package com.belronix.apps.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.carl.Media.LoadingACTest;
import com.android.carl.Media.ui.MainScreen;
import com.android.carl.carllib.offerbar.OfferAppInfo;
import com.android.carl.carllib.util.FileUtil;
import com.belronix.apps.AppResources;
import com.belronix.apps.AppsFlow;
import com.belronix.apps.NewAPPACTest;
import com.belronix.apps.data.ApkInfo;
import com.belronix.apps.data.AppRegistry;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppFlowAdapterTest {
    static final String PKG = "org.example.walks";

    /** The sample APK (version 7), packed by aapt, where a finished download leaves it. */
    private static String downloadedApk(AppsFlow activity) throws Exception {
        File apk = new File(FileUtil.getExternalCachePath(activity, "download/") + PKG + ".apk");
        apk.getParentFile().mkdirs();
        return NewAPPACTest.packSampleApk(apk).getPath();
    }

    private static void install(AppsFlow activity, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The row's action text once the offered app (the CL Center's answer, handed in here) is given the state LoadAppsTask gives it. */
    private static String action(AppFlowAdapter adapter, ListView list) {
        OfferAppInfo offered = new OfferAppInfo();
        offered.packageName = PKG;
        offered.name = "Walks";
        offered.position = AppRegistry.getState(PKG);
        adapter.items = new OfferAppInfo[] {offered};
        return ((TextView) adapter.getView(0, null, list)
                .findViewById(AppResources.id.flow_item_action)).getText().toString();
    }

    @Test
    public void eachOfferedAppShowsTheStateItsInstalledVersionGives() throws Exception {
        AppsFlow activity = Robolectric.buildActivity(AppsFlow.class).setup().get();
        // the store's own load (no CL Center here) ends first, so it doesn't replace the rows set below
        assertTrue(MainScreen.waitUntil(() -> LoadingACTest.shows(activity.getWindow().getDecorView(), "Your may on the Mars")));
        ListView list = (ListView) activity.findViewById(AppResources.id.apps_flow_list);
        AppFlowAdapter adapter = (AppFlowAdapter) list.getAdapter();
        assertEquals("Download", action(adapter, list));

        String apk = downloadedApk(activity);
        AppRegistry.put(PKG, new ApkInfo(activity, apk));
        assertEquals("Install", action(adapter, list));

        install(activity, 5);
        AppRegistry.put(PKG, new ApkInfo(activity, apk));
        assertEquals("Update", action(adapter, list));

        install(activity, 7);
        AppRegistry.put(PKG, new ApkInfo(activity, apk));
        assertEquals("Remove", action(adapter, list));

        // the installer's broadcast moves the shown row on
        shadowOf(activity.getPackageManager()).removePackage(PKG);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Install", ((TextView) adapter.getView(0, null, list)
                .findViewById(AppResources.id.flow_item_action)).getText().toString());
    }
}
