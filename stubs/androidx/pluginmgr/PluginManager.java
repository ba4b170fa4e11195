/*
 * Stand-in for the plugin host library (androidx.pluginmgr), which no registry serves: only the
 * members this app calls. It reads a plugin APK's package with the package manager and starts
 * that package's launcher activity where one is installed; it loads no code into this app.
 */
package androidx.pluginmgr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.pluginmgr.environment.PlugInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PluginManager {

    private static PluginManager singleton;

    private final Context context;
    private final Map<String, PlugInfo> plugins = new HashMap<>();

    private PluginManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (singleton == null) {
            singleton = new PluginManager(context.getApplicationContext());
        }
    }

    public static PluginManager getSingleton() {
        return singleton;
    }

    /** The plugins in an APK file; null when it is no readable APK. */
    public Collection<PlugInfo> loadPlugin(File apk) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (info == null) {
            return null;
        }
        PlugInfo plugin = new PlugInfo(info.packageName);
        plugins.put(info.packageName, plugin);
        Collection<PlugInfo> loaded = new ArrayList<>();
        loaded.add(plugin);
        return loaded;
    }

    public void startMainActivity(Context from, String packageName) {
        Intent launch = from.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            from.startActivity(launch);
        }
    }

    public void uninstallPluginByPkg(String packageName) {
        plugins.remove(packageName);
    }
}
