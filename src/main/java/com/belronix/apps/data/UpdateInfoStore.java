/*
 * Persists an OfferAppInfo and an array of Topic entries as one JSON object in a single file,
 * app_update.info, under the app's external cache path. The constructor loads the file at once,
 * the setters stage new values, and save writes the whole current state back, replacing the file's
 * contents. Save and load both resolve the path lazily through initFilePath, so they address one
 * file. On load the object's appinfo member becomes appInfo and its data array becomes entries;
 * the count member that save writes is not read back.
 */
package com.belronix.apps.data;

import android.content.Context;

import com.android.carl.carllib.offerbar.OfferAppInfo;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.TagLogger;
import com.app.cache.JsonArray;
import com.app.cache.JsonBlockParser;
import com.app.cache.JsonObject;
import com.app.cache.JsonPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpdateInfoStore {
	
	String filePath;
	OfferAppInfo appInfo;
	Topic[] entries;
	int retryCount=0;

	private final String versionKey = "app_version";
	private final String dataKey = "data";
	private final String updateInfoKey = "update_info";
	private final String downloadUrlKey = "dn_url";
	private final String pvKey = "KEY_PV_KEY";
	private final String countKey="count";

	public UpdateInfoStore(Context context){
		load(context);
	}
	private void initFilePath(Context context){
		filePath = FileUtil.getExternalCachePath(context, "") +"app_update.info";
		TagLogger.logError(this, "save update info dir:" + filePath);
	}
	/**
	 * Returns null when no appInfo is set. Version code and provider key are written every time;
	 * update info, info, package name and download URL are added only when non-null, so a record
	 * may hold as few as two pairs.
	 */
	private JsonObject buildAppInfoRecord() {
		JsonObject record = null;
		if (appInfo != null) {
			record = new JsonObject();
			record.addPair(new JsonPair("KEY_VERSON_CODE",
					appInfo.versionCode));
			if (appInfo.updateInfo != null) {
				record.addPair(new JsonPair("KEY_UPDATE_INFO",
						appInfo.updateInfo));
			}
			if (appInfo.info != null) {
				record.addPair(new JsonPair("KEY_INFO",
						appInfo.info));
			}
			if (appInfo.packageName != null) {
				record.addPair(new JsonPair("KEY_PAKAGE_NAME",
						appInfo.packageName));
			}
			if (appInfo.downloadUrl != null) {
				record.addPair(new JsonPair("KEY_U_DN",
						appInfo.downloadUrl));
			}
			record.addPair(new JsonPair("provider_key", appInfo.providerKey));
			record.build();
		}
		return record;
	}
	public void save(Context context) {
		if (filePath == null) {
			initFilePath(context);
		}
		TagLogger.logError(this, "save update info dir:" + filePath);
		File saveFile = new File(filePath);
		// A missing file and its parent directories are created first; if creation throws, nothing
		// is written and the method returns.
		if (!saveFile.exists()) {
			TagLogger.logError(this, "file not exist!!!");
			saveFile.getParentFile().mkdirs();
			try {
				saveFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				TagLogger.logError(this, "create file to save data fail");
				return;
			}
		}
		JsonObject saveObject = new JsonObject();
		// Members are written only when present, so a store with neither appInfo nor entries saves
		// an empty object.
		if (appInfo != null) {
			JsonObject appInfoObject = buildAppInfoRecord();
			saveObject.addPair(new JsonPair("appinfo", appInfoObject));
		}
		if (entries != null && entries.length > 0) {
			saveObject.addPair(new JsonPair(countKey, entries.length));
			int count = entries.length;
			JsonArray array = new JsonArray(entries.length);
			for (int i = 0; i < count; i++) {
				JsonObject item = new JsonObject();
				item.addPair(new JsonPair("tid", entries[i].tid));
				item.addPair(new JsonPair("latest", entries[i].latest));
				// The boolean is stored as 1 for true and 0 for false.
				item.addPair(new JsonPair("hasNew", entries[i].hasNew ? 1 : 0));
				item.build();
				array.addItem(item);
			}
			array.build();
			saveObject.addPair(new JsonPair(dataKey, array));
		}
		saveObject.build();
		StringBuilder buffer = new StringBuilder();
		saveObject.appendTo(buffer);
		FileOutputStream fos=null;
		try {
			// FileOutputStream without append truncates the file, so each save replaces the
			// previous document instead of adding to it; getBytes uses the platform default
			// charset.
			fos=new FileOutputStream(saveFile);
			try {
				fos.write(buffer.toString().getBytes());
			} catch (IOException e) {
				TagLogger.logError(this, "write udpate info out fail");
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	public void setAppInfo(OfferAppInfo appInfo) {
		// Null is ignored, so this cannot clear a stored appInfo.
		if (appInfo != null) {
			this.appInfo = appInfo;
		}
	}

	public void setEntries(Topic[] entries) {
		// Null or empty arrays are ignored, so the previous entries stay and later saves keep
		// writing them.
		if (entries != null && entries.length != 0) {
			this.entries = entries;
		}
	}
	
	public Topic[] getEntries(){
		return entries;
	}

	public void load(Context context) {
		if(filePath==null){
			initFilePath(context);
		}
		File f=new File(filePath);
		if(f.exists()){
			FileInputStream fis=null;
			try {
				fis=new FileInputStream(f);
				JsonBlockParser parser = new JsonBlockParser();
				JsonArray array = parser.parse(fis);
				// Only the first parsed object is used; an empty parse leaves both fields
				// untouched.
				if(array!=null&&array.getSize()>0){
					JsonObject data = array.getItem(0);
					Object versionObj=data.getValue("appinfo");
					// The exact-class check rejects a missing member or one of another JSON type,
					// leaving appInfo as it was.
					if(versionObj!=null&&versionObj.getClass()==JsonObject.class){
						appInfo=new OfferAppInfo((JsonObject)versionObj);
					}
					Object dataobj=data.getValue(dataKey);
					JsonArray entriesArray=null;
					if(dataobj!=null&&dataobj.getClass()==JsonArray.class){
						entriesArray=(JsonArray)data.getValue(dataKey);
					}
					// An absent or empty data array keeps whatever entries the store already had;
					// otherwise each item becomes a Topic in file order.
					if(entriesArray!=null&&entriesArray.getSize()>0){
						entries=new Topic[entriesArray.getSize()];
						for(int i=0;i<entries.length;i++){
							entries[i]=new Topic(entriesArray.getItem(i));
						}
					}
					
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				if(fis!=null){
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			TagLogger.logError(this, "file not exist!!!");
		}
	}

}
