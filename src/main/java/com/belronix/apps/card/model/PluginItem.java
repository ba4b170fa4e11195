/*
 * Describes a plugin package by version, download url, name, theme, local file path and package
 * name. It is read from JSON and written back by toJson with the same keys. launchPlugin loads the
 * file at localPath through PluginManager and starts the plugin's main activity.
 */
package com.belronix.apps.card.model;

import android.app.Activity;

import androidx.pluginmgr.PluginManager;
import androidx.pluginmgr.environment.PlugInfo;

import java.io.File;
import java.util.Collection;

import org.json.JSONObject;

import com.android.carl.carllib.offerbar.OfferMeta;
import com.app.cache.JsonBuilder;

public class PluginItem extends OfferMeta {

    //插件版本
    public int version;
    //插件资源url
    public String url;
    public int providerKey;
    //插件名字
    public String pluginName;
    //插件的Theme
    public int theme;
    //插件本地路径
    public String localPath;
    //插件包名
    public String packageName;
    
    public PluginItem(JSONObject json) {
        super();
        if(json != null) {
            this.version = json.optInt("version");
            this.url = json.optString("url");
            // The key is "prividerKey" both here and in toJson, so the value round-trips.
            this.providerKey = json.optInt("prividerKey");
            // A missing name, path or package gives null, while a missing url gives the empty
            // string from optString.
            this.pluginName = json.optString("pluginName",null);
            this.theme = json.optInt("theme");
            this.localPath = json.optString("localPath", null);
            this.packageName = json.optString("packageName", null);
        }
    }
    
    public String toJson() {
        JsonBuilder bu = new JsonBuilder();
        bu.put("version", version);
        bu.put("url", url);
        bu.put("prividerKey", providerKey);
        bu.put("pluginName", pluginName);
        bu.put("localPath", localPath);
        bu.put("theme", theme);
        bu.put("packageName", packageName);
        return bu.toJson();
    }

    /**
     * The theme argument, not the theme field, is applied to the plugin's window.
     */
    public void launchPlugin(Activity act, int theme) {
        PluginManager pm = PluginManager.getSingleton();
        File file = new File(localPath);  
        try {  
            Collection<PlugInfo> plugins = pm.loadPlugin(file);  
            if(plugins != null) {
                // Only the first loaded plugin is started; an empty collection makes next() throw,
                // which the catch below logs like any other failure.
                PlugInfo p = plugins.iterator().next();  
                p.windowTheme = theme;
                pm.startMainActivity(act, p.getPackageName());  
                // Zero for both animations turns off the activity transition.
                act.overridePendingTransition(0, 0);
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }

    
    
}
