/*
 * Wraps the media items chosen for sharing, without folders, and exposes them as a count, file
 * paths, a JSON listing, a zip archive or a download name. The JSON text and the archive path are
 * built on first request and then reused, so later changes to the files on disk do not show.
 * getFileName gives the single file's own name, or the key plus ".zip" when several files are
 * bundled.
 */
package com.android.carl.server;

import com.android.carl.Media.thumbnail.FolderItem;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.ZipUtils;
import com.android.carl.carllib.util.serverlog.CLApplication;

import java.util.ArrayList;
import java.util.LinkedList;

public class MediaBundle  {

	String cachedJson = null ;
	private String cachedFile;
	String key = null;
	LinkedList<MediaFileInfo> items = new LinkedList<MediaFileInfo>();
	public MediaBundle(String key, MediaItem[] srcItems) {
		this.key = key;
		
		if (srcItems != null) {
			for (MediaItem item : srcItems) {
				// Folders are skipped, so getCount can be smaller than the source array length.
				if (item instanceof FolderItem) 
					continue;
				items.add(new MediaFileInfo(item));
			}
			
		}
	}
	
	public int getCount(){
		return items.size();
	} 
	
	public String getPath(int index) {
		if (index < items.size()) {
			return items.get(index).path;
		}
		return null;
	}
	/**
	 * the structure of the json is {\"size\":xx, \"data\":[{\"name\":\"somefilename.xx\", \"length\":xxxx}, ...]}
	 */
	public String toJson() {
		if (cachedJson == null){
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"size\":").append(items.size());
			sb.append(",");		
			sb.append("\"data\":");
			sb.append("[");
			for (MediaFileInfo item : items ) {
				// A comma goes in only after a previous object, whose text ends in a closing
				// brace; the first item follows the opening bracket and gets none.
				if (sb.charAt(sb.length() - 1) == '}') {
					sb.append(",");
				}
				item.appendJson(sb);
			}
			sb.append("]");
			sb.append("}");
			cachedJson = sb.toString();
		}
		return cachedJson;
	}
	
	/**
	 * Synchronized, together with the null check, so that concurrent requests build the archive
	 * only once.
	 */
	public synchronized String writeListFile() {
		if (cachedFile == null) {
			String servePath = FileUtil.createExternalCachePath(CLApplication.getAppContext(),".txt");
			ArrayList<String> paths = new ArrayList<String>();
			for (MediaFileInfo item : items) {
				paths.add(item.path);
			}
			ZipUtils.zipFiles(paths, servePath);
			cachedFile = servePath;
		} 
		return cachedFile;
	}
	
	public String getJson() {
		return toJson();
	}
	
	public String getFileName() {
		
		if (getCount() == 0 ) 
			return null;
		else  if (getCount() == 1) {
			return items.get(0).getName();
		} 
		String result = key + ".zip";
				
		return result;
	}

	public String getKey() {
		return key;
	}

}
