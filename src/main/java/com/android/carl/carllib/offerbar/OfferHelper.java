/*
 * Supplies bundled offer data: a drawable for each built-in app id, a default list of five apps
 * built from string-array resources, and JSON serialization of app lists through the com.app.cache
 * Json classes. toJson wraps all apps in one object together with a data version number, which is
 * 7 unless another is passed to toJsonWithVersion.
 */
package com.android.carl.carllib.offerbar;

import android.content.Context;
import android.content.res.Resources;

import com.android.carl.carllib.R;
import com.app.cache.JsonArray;
import com.app.cache.JsonObject;
import com.app.cache.JsonPair;

public class OfferHelper {
	int defaultVersion = 7;

	/**
	 * Ids 0 to 4 match the ids used in getDefaultApps. Any other id returns -1, which OfferAdapter
	 * treats as no icon. context is not used.
	 */
	public int getIconRes(Context context, int id) {
		int iconRes;
		switch (id) {
			case 1:
				iconRes = R.drawable.cat_trans;
			break;
			case 2:
				iconRes = R.drawable.pic_editor;
			break;
			case 3:
				iconRes = R.drawable.game6c;
			break;
			case 4:
				iconRes = R.drawable.game24;
			break;
			case 0:
				iconRes = R.drawable.carl_media;
			break;

			default:
				iconRes = -1;
			break;
		}
		return iconRes;
	}

	public String toJson(Context context, OfferAppInfo[] offerAppInfos) {
		return toJsonWithVersion(context, offerAppInfos, defaultVersion);
	}

	/**
	 * Returns the empty string for a null or empty array. Otherwise each app becomes one element
	 * of the array under KEY_JS_APPS_DATA, in input order, and the object is built before being
	 * appended to the builder.
	 */
	public String toJsonWithVersion(Context context, OfferAppInfo[] offerAppInfos, int version) {
		String json = "";
		if (offerAppInfos == null || offerAppInfos.length == 0) {
			return json;
		}

		JsonObject jsonObject = new JsonObject();
		int size = offerAppInfos.length;
		JsonArray jsonArray = new JsonArray(size);
		for (int i = 0; i < size; i++) {
			jsonArray.setItem(i, toAppParams(offerAppInfos[i]));
		}
		jsonObject.addPair(new JsonPair("KEY_JS_APPS_DATA", jsonArray));
		jsonObject.addPair(new JsonPair("offer_data_version", Integer.valueOf(version)));
		jsonObject.build();
		StringBuilder builder = new StringBuilder();
		jsonObject.appendTo(builder);
		json = builder.toString();
		return json;
	}

	/**
	 * Optional fields are added only when non-null, and latestVersionCode only when above 0. Id,
	 * name and version code are always added, after the optional ones. build() is called once all
	 * pairs are in.
	 */
	public static JsonObject toAppParams(OfferAppInfo offerApp) {
		JsonObject jsonObject = new JsonObject();
		JsonPair appId = new JsonPair("KEY_ID", Integer.valueOf(offerApp.appId));
		JsonPair appName = new JsonPair("KEY_NAME", offerApp.name);
		if (offerApp.info != null) {
			jsonObject.addPair(new JsonPair("KEY_INFO", offerApp.info));
		}
		JsonPair appVersionCode = new JsonPair("KEY_VERSON_CODE", Integer.valueOf(offerApp.versionCode));
		if (offerApp.downloadUrl != null) {
			jsonObject.addPair(new JsonPair("KEY_U_DN", offerApp.downloadUrl));
		}
		if (offerApp.latestVersionCode > 0) {
			jsonObject.addPair(new JsonPair("KEY_VERSON_HIEST", Integer.valueOf(offerApp.latestVersionCode)));
		}
		if (offerApp.extraInfo != null) {
			jsonObject.addPair(new JsonPair("KEY_EXTRA_INFO", offerApp.extraInfo));
		}
		if (offerApp.webUrl != null) {
			jsonObject.addPair(new JsonPair("KEY_U_WEB", offerApp.webUrl));
		}
		if (offerApp.updateInfo != null) {
			jsonObject.addPair(new JsonPair("KEY_UPDATE_INFO", offerApp.updateInfo));
		}
		if (offerApp.largeImageUrl != null) {
			jsonObject.addPair(new JsonPair("KEY_LARGE_IMAGE", offerApp.largeImageUrl));
		}
		if (offerApp.packageName != null) {
			jsonObject.addPair(new JsonPair("KEY_PAKAGE_NAME", offerApp.packageName));
		}
		jsonObject.addPair(appId);
		jsonObject.addPair(appName);
		jsonObject.addPair(appVersionCode);
		jsonObject.build();
		return jsonObject;
	}

	/**
	 * Ids 0 to 4 line up with the cases in getIconRes, so each default app resolves to a bundled
	 * icon there.
	 */
	public OfferAppInfo[] getDefaultApps(Context context) {
		Resources resources = context.getResources();
		OfferAppInfo[] apps = new OfferAppInfo[5];
		apps[0] = new OfferAppInfo(0, 531, resources.getStringArray(R.array.ap_carl_media));
		apps[1] = new OfferAppInfo(1, 111, resources.getStringArray(R.array.ap_cl_transfer));
		apps[2] = new OfferAppInfo(2, 204, resources.getStringArray(R.array.ap_collage_draw));
		apps[3] = new OfferAppInfo(3, 210, resources.getStringArray(R.array.ap_game_6c));
		apps[4] = new OfferAppInfo(4, 160, resources.getStringArray(R.array.ap_game_24));
		return apps;
	}
}
