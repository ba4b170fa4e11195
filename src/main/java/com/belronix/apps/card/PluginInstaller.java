/*
 * Launches a plugin from a stored local copy or downloads a fresh one. Each plugin's metadata is
 * kept as JSON in a private app file named after pluginName, and install compares it with the
 * requested item. After a download, the callback's PathListener records the new localPath and
 * rewrites that file, so the next install can find it.
 */
package com.belronix.apps.card;

import android.app.Activity;
import android.content.Context;

import androidx.pluginmgr.PluginManager;

import com.android.carl.carllib.util.DownloadManager;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.app.cache.JsonBlockParser;
import com.belronix.apps.card.model.PluginItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class PluginInstaller {
	
	
	private PluginItem loadInfo(Context context, String key) {
		
		// getFileStreamPath resolves the key inside the app's private files directory, the same
		// place openFileOutput writes to in saveInfo.
		File file = context.getFileStreamPath(key);
		if( file != null && file.exists()) {

			String text = (new FileUtil()).readText(file);

			if( !StringHandle.isEmpty(text)) {
                JSONObject jo = JsonBlockParser.parseObject(text);
                PluginItem items = new PluginItem(jo);
				return items;
			}
		}
		return null;
	}
	
	private void saveInfo(Context context, PluginItem item) {
		if( item == null || context == null) {
			return;
		}
		String text = item.toJson();
		FileOutputStream out;
		try {
			// MODE_PRIVATE replaces any earlier record for the same pluginName.
			out = context.openFileOutput(item.pluginName, Context.MODE_PRIVATE);
			out.write(text.getBytes());
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void downloadAndInstall(final PluginItem item, CardProgressCallback callback) {
		if( item != null && !StringHandle.isEmpty(item.packageName) ) {
			// Any installed copy of the package is removed before the new download begins.
			PluginManager.getSingleton().uninstallPluginByPkg(item.packageName); // safe uninstall
		}

        Context context = CLApplication.appContext;
		DownloadManager manager = new DownloadManager();
		
		String strUrl = StringHandle.toClOrUrl(item.url, item.providerKey);
		String filePath = FileUtil.createTimestampFile(context, "plugs", ".apk");
		
		if( callback != null) {
			callback.setFilePath(filePath);
			callback.setInfo(item);
			callback.setListener(new CardProgressCallback.PathListener() {
				
				@Override
				public void onFilePath(String path) {
					item.localPath = path;
					saveInfo(CLApplication.appContext, item);
				}
			});
		}
		// started once the callback knows its path and item: a quick download completes at once
		manager.downloadFile(strUrl, filePath, callback);
	}
	


	public void install(final Activity activity , final PluginItem item, CardProgressCallback callback , int requestCode ) {
		if( item != null ) {
			PluginItem storedItem = loadInfo(activity, item.pluginName);
			// The stored copy is reused only when its version is at least the requested one and
			// its file still exists. Example: stored 3 and requested 2 with the file present
			// launches, while requested 4 downloads.
			if( storedItem != null && storedItem.version >= item.version && storedItem.localPath != null ) {
				if( !  (new File(storedItem.localPath).exists()  )) {
					downloadAndInstall(item,callback);
				}else {
					storedItem.launchPlugin(activity, requestCode);
				}
			}else {
				downloadAndInstall(item,callback);
			}
		}
	}
	
	

}
