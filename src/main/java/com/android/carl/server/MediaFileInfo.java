/*
 * Records a media item's path and file name once, and writes them as one JSON object for
 * MediaBundle's listing.
 */
package com.android.carl.server;

import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.carllib.util.FileUtil;

import java.io.File;

public class MediaFileInfo {
	public String path ;
	public String name;
	
	public MediaFileInfo(MediaItem item) {
		this.path = item.getPathOrEmpty();
		name = FileUtil.getFileName(path);
	}
	
	public String getName() {
		return name;
	}
	public void appendJson(StringBuilder sb) {
		sb.append("{");
		sb.append("\"name\":\"").append(name).append("\",");
		// File.length reads the size at call time and yields 0 if the file no longer exists.
		sb.append("\"length\":").append(new File(path).length());
		sb.append("}");
	}
	

}
