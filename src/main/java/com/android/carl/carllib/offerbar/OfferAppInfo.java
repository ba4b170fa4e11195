/*
 * A serializable record for one promoted app. It can be filled from the cache library's JsonObject
 * or from org.json's JSONObject with the same KEY_* names, from a positional string array, or from
 * explicit arguments. Both JSON constructors clamp the like count, dislike count and providerKey
 * to zero or more, and they rewrite info and updateInfo text. merge copies only non-null strings
 * and positive version codes from another record, so a partial record leaves existing values in
 * place. The OfferSource accessors expose the icon, web URL, name and info.
 */
package com.android.carl.carllib.offerbar;

import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.DownloadProgress;
import com.app.cache.JsonObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分发数据模型类
 */
public class OfferAppInfo extends OfferMeta implements OfferSource, Serializable {

	/**
	 * -1 marks an id that was never set; the no-argument constructor keeps it.
	 */
	public int		appId			= -1;	// app的ID
	public int		sourceId;		// app来源

	public String	name;
	public String	info;			// 简介，可包含html
	public String	packageName;
	public String	iconUrl;		// 图标地址
	public String	webUrl;			// 网页地址
	public String	downloadUrl;	// 直接下载地址
	public String	extraInfo;		// 其它配置信息
	public int		versionCode;	// 当前版本
	public int		latestVersionCode; // 最新版本

	public String	updateInfo;		// 升级信息描述

	public String	largeImageUrl;	// 大图地址
	public int		likeCount;
	public int		dislikeCount;
	public int		providerKey;
	public boolean	installed;
	public int		position;
	public DownloadProgress.ProgressCallback	downloadProgress;

	public OfferAppInfo(JsonObject json) {

		if (json != null) {
			info = json.getString("KEY_INFO");
			name = json.getString("KEY_NAME");
			appId = json.getInt("KEY_ID");
			downloadUrl = json.getString("KEY_U_DN");
			iconUrl = json.getString("KEY_U_ICON");
			webUrl = json.getString("KEY_U_WEB");
			updateInfo = json.getString("KEY_UPDATE_INFO");
			versionCode = json.getInt("KEY_VERSON_CODE");
			largeImageUrl = json.getString("KEY_LARGE_IMAGE");
			packageName = json.getString("KEY_PAKAGE_NAME");
			extraInfo = json.getString("KEY_EXTRA_INFO");
			latestVersionCode = json.getInt("KEY_VERSON_HIEST");

			likeCount = json.getInt("KEY_LIKE_CC");

			if (likeCount < 0) {
				likeCount = 0;
			}
			dislikeCount = json.getInt("KEY_DISLIKE_CC");

			if (dislikeCount < 0) {
				dislikeCount = 0;
			}
			providerKey = json.getInt("provider_key");
			if (providerKey < 0) {
				providerKey = 0;
			}

			// Two passes. The first turns each literal backslash-n pair into a real newline, and
			// the second removes any backslashes left. For example, the characters a\nb\x become
			// a, a newline, then bx. A null value becomes "".
			if (updateInfo != null) {
				updateInfo = updateInfo.replace("\\n", "\n");
			} else {
				updateInfo = "";
			}
			if (updateInfo != null) {
				updateInfo = updateInfo.replace("\\", "");
			} else {
				updateInfo = "";
			}
			if (info != null) {
				info = info.replace("\\n", "\n");
			} else {
				info = "";
			}
			if (info != null) {
				info = info.replace("\\", "");
			} else {
				info = "";
			}
			TagLogger.logDebug(this, "id:" + appId);
			TagLogger.logDebug(this, updateInfo + "||" + info);
		}
	}

	public OfferAppInfo(JSONObject json) {

		if (json != null) {

			info = json.optString("KEY_INFO");
			name = json.optString("KEY_NAME");
			appId = json.optInt("KEY_ID");
			// optString with a null default keeps missing fields null, so merge will not copy
			// them. The plain optString calls return "" for missing keys, and merge treats "" as a
			// value to copy. Missing int keys read as 0.
			downloadUrl = json.optString("KEY_U_DN", null);
			iconUrl = json.optString("KEY_U_ICON");
			webUrl = json.optString("KEY_U_WEB", null);
			updateInfo = json.optString("KEY_UPDATE_INFO");
			versionCode = json.optInt("KEY_VERSON_CODE");
			largeImageUrl = json.optString("KEY_LARGE_IMAGE", null);
			packageName = json.optString("KEY_PAKAGE_NAME");
			extraInfo = json.optString("KEY_EXTRA_INFO", null);
			latestVersionCode = json.optInt("KEY_VERSON_HIEST");

			likeCount = json.optInt("KEY_LIKE_CC");

			if (likeCount < 0) {
				likeCount = 0;
			}
			dislikeCount = json.optInt("KEY_DISLIKE_CC");

			if (dislikeCount < 0) {
				dislikeCount = 0;
			}
			providerKey = json.optInt("provider_key");
			if (providerKey < 0) {
				providerKey = 0;
			}

			// Same two-pass rewrite as the JsonObject constructor.
			updateInfo = updateInfo == null ? ""
					: updateInfo.replace("\\n", "\n");

			updateInfo = updateInfo == null ? "" : updateInfo.replace("\\", "");

			info = info == null ? "" : info.replace("\\n", "\n");

			info = info == null ? "" : info.replace("\\", "");

			TagLogger.logDebug(this, "id:" + appId);

			TagLogger.logDebug(this, updateInfo + "||" + info);

		}
	}

	public OfferAppInfo() {}

	public OfferAppInfo(int appId, int versionCode, String[] params) {
		// This overload uses appId as the sourceId too.
		this(appId, appId, versionCode, params);
	}

	public OfferAppInfo(int appId, int sourceId, int versionCode, String[] params) {
		this.appId = appId;
		this.sourceId = sourceId;
		this.versionCode = versionCode;

		// Array positions map to fields: 0 name, 1 info, 2 webUrl, 3 downloadUrl, 4 updateInfo, 5
		// largeImageUrl. Entries past index 5 are ignored. Every space becomes &nbsp;, so "My App"
		// is stored as My&nbsp;App. A null entry throws NullPointerException at replaceAll.
		if (params != null) {
			int count = params.length;
			for (int i = 0; i < count; i++) {
				String p = params[i].replaceAll(" ", "&nbsp;");
				switch (i) {
					case 0:
					{
						name = p;
					}
						break;
					case 1:
					{

						info = p;
					}
						break;
					case 2:
					{
						webUrl = p;
					}
						break;
					case 3:
					{
						downloadUrl = p;
					}
						break;
					case 4:
					{
						updateInfo = p;
					}
						break;
					case 5:
					{
						largeImageUrl = p;
					}
						break;
				}
			}
		}
	}

	public OfferAppInfo(int appId, int versionCode, String name, String updateInfo, String info) {
		this.appId = appId;
		// Records built from these explicit arguments get sourceId -1.
		this.sourceId = -1;
		this.versionCode = versionCode;
		this.updateInfo = updateInfo;
		this.info = info;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}



	//----------------------接口实现--------------------------



	@Override
	public String getLabel() {
		// The label is the icon URL passed through StringHandle.withSchemeAndPort with 1 and
		// providerKey.
		return StringHandle.withSchemeAndPort(iconUrl, 1, providerKey);
	}

	@Override
	public String getDescription() {
		return webUrl;
	}

	@Override
	public Object getPayload() {
		return getName();
	}

	@Override
	public Object getTag() {
		return getInfo();
	}

	/**
	 * A null argument throws NullPointerException. Fields left null in the argument keep their
	 * current values here.
	 */
	public void merge(OfferAppInfo offerAppInfo) {
		if (offerAppInfo.name != null) {
			name = offerAppInfo.name;
		}
		if (offerAppInfo.iconUrl != null) {
			iconUrl = offerAppInfo.iconUrl;
		}
		if (offerAppInfo.info != null) {
			info = offerAppInfo.info;
		}

		if (offerAppInfo.webUrl != null) {
			webUrl = offerAppInfo.webUrl;
		}

		if (offerAppInfo.downloadUrl != null) {
			downloadUrl = offerAppInfo.downloadUrl;
		}
		if (offerAppInfo.updateInfo != null) {
			updateInfo = offerAppInfo.updateInfo;
		}
		if (offerAppInfo.largeImageUrl != null) {
			largeImageUrl = offerAppInfo.largeImageUrl;
		}

		// 版本号为正数时才覆盖
		if (offerAppInfo.versionCode > 0) {
			versionCode = offerAppInfo.versionCode;
		}

		if (offerAppInfo.extraInfo != null) {
			extraInfo = offerAppInfo.extraInfo;
		}

		if (offerAppInfo.latestVersionCode > 0) {
			latestVersionCode = offerAppInfo.latestVersionCode;
		}
	}
}
