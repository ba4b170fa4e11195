/*
 * Stand-in for the plugin host library's plugin record (see androidx.pluginmgr.PluginManager).
 */
package androidx.pluginmgr.environment;

public class PlugInfo {

    public int windowTheme;

    private final String packageName;

    public PlugInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
