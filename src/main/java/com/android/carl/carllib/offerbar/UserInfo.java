/*
 * Holds a user's profile and keeps one process-wide current user in a static field. That user is
 * loaded lazily from preferences under "user_info_*" keys and written back by saveUser. JSON
 * conversion goes both ways with the com.app.cache classes, though the JsonObject constructor
 * reads no password and toJson writes only name, password, uuid and description. A user counts as
 * logged in with a stored password plus either a uuid or a positive uid. A user who is not logged
 * in has the uuid reset from UuidHelper on every call to getCurrentUser.
 */
package com.android.carl.carllib.offerbar;

import android.content.Context;

import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.StringHandle;
import com.app.cache.JsonArray;
import com.app.cache.JsonBlockParser;
import com.app.cache.JsonObject;
import com.app.cache.JsonPair;

public class UserInfo {

	/**
	 * Cached user returned by getCurrentUser; loaded from preferences on the first call.
	 */
	static UserInfo current;

	public static String keyName = "name";

	public static String keyPassword = "pswd";

	public static String keyIcon = "icon";

	public static String keyUuid = "uuid";

	public static String keyDesc = "desc";

	public String name;

	public String password;

	public String icon;

	public String uuid;

	public int providerKey;

	public String description;

	public long uid;

	int status = 0;

	public UserInfo(JsonObject jsonObject) {
		name = jsonObject.getString(keyName);
		icon = jsonObject.getString(keyIcon);
		uuid = jsonObject.getString(keyUuid);
		description = jsonObject.getString(keyDesc);
		uid = jsonObject.getLong("uid");
		providerKey = jsonObject.getInt("providerKey");
	}

	public UserInfo() {

	}

	public UserInfo(UserInfo user) {
		copyFrom(user);
	}

	/** may cause Io work */
	public static UserInfo getCurrentUser(Context context) {
		if (current == null) {
			current = loadUser(context);
		}
		// Runs on every call, so a user who is not logged in has uuid replaced by UuidHelper's
		// value each time, even right after loading from preferences.
		if (!current.isLoggedIn()) {
			current.uuid = UuidHelper.getUuid(context);
		}
		return current;
	}

	/** builds a user from the first object of a JSON array, or null */
	public static UserInfo fromJson(String json) {
		// A null json gives null, as does a parse result with no objects. Any objects after the
		// first are ignored.
		UserInfo user = null;
		if (json != null) {
			JsonArray jsonArray = new JsonBlockParser().parse(json);
			if (jsonArray.getSize() > 0) {
				JsonObject jsonObject = jsonArray.getItem(0);
				user = new UserInfo(jsonObject);
			}
		}
		return user;
	}

	/**
	 * The file name is "user_avator" plus the token's extension, placed under the external cache
	 * path.
	 */
	public static String getAvatarPath(Context context, String token) {
		String ext = FileUtil.getFileExtension(token);
		String path = FileUtil.getExternalCachePath(context, "user_avator" + ext);
		return path;
	}

	/**
	 * user must be non-null. Each field is stored under its own key, null strings included.
	 */
	public static void saveUser(Context context, UserInfo user) {
		PrefsHelper.putString2(context, "user_info_uuid", user.uuid);
		PrefsHelper.putString2(context, "user_info_name", user.name);
		PrefsHelper.putString2(context, "user_info_icon", user.icon);
		PrefsHelper.putString2(context, "user_info_pswd", user.password);
		PrefsHelper.putString2(context, "user_info_desc", user.description);
		PrefsHelper.putInt2(context, "user_info_provider", user.providerKey);
		PrefsHelper.putLong2(context, "user_info_uid", user.uid);
	}

	public static void clearPassword(Context context) {
		PrefsHelper.remove2(context, "user_info_pswd");
	}

	/**
	 * A missing uuid is generated and saved right away, so later loads return the same value.
	 * providerKey defaults to -1 when absent.
	 */
	private synchronized static UserInfo loadUser(Context context) {
		UserInfo user = new UserInfo();
		user.uuid = PrefsHelper.getString2(context, "user_info_uuid");
		if (user.uuid == null) {
			user.uuid = UuidHelper.getUuid(context);
			PrefsHelper.putString2(context, "user_info_uuid", user.uuid);
		}
		user.name = PrefsHelper.getString2(context, "user_info_name");
		user.icon = PrefsHelper.getString2(context, "user_info_icon");
		user.password = PrefsHelper.getString2(context, "user_info_pswd");
		user.description = PrefsHelper.getString2(context, "user_info_desc");
		user.uid = PrefsHelper.getLong2(context, "user_info_uid");
		user.providerKey = PrefsHelper.getInt2(context, "user_info_provider", -1);
		user.uid = PrefsHelper.getLong2(context, "user_info_uid");
		return user;
	}

	public String toJson() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addPair(new JsonPair(keyName, name));
		jsonObject.addPair(new JsonPair(keyPassword, password));
		jsonObject.addPair(new JsonPair(keyUuid, uuid));
		jsonObject.addPair(new JsonPair(keyDesc, description));
		jsonObject.build();
		StringBuilder builder = new StringBuilder();
		jsonObject.appendTo(builder);

		return builder.toString();
	}

	/**
	 * Copies all seven fields, password included; other must be non-null.
	 */
	public void copyFrom(UserInfo other) {
		name = other.name;
		icon = other.icon;
		uuid = other.uuid;
		description = other.description;
		uid = other.uid;
		providerKey = other.providerKey;
		password = other.password;
	}

	/**
	 * name is overwritten whenever other has one, and uid is always overwritten. icon (together
	 * with its providerKey) and description are taken only if this user lacks them. password and
	 * uuid are kept.
	 */
	public void mergeFrom(UserInfo other) {
		if (other.name != null) {
			name = other.name;
		}
		if (other.icon != null && icon == null) {
			this.icon = other.icon;
			this.providerKey = other.providerKey;
		}

		this.uid = other.uid;

		if (other.description != null && description == null) {
			description = other.description;
		}
	}

	/**
	 * Example: uid 5 with a password counts as logged in even when uuid is null, while no password
	 * always gives false.
	 */
	public boolean isLoggedIn() {
		return (uuid != null && password != null) || (uid > 0 && password != null);
	}

	/**
	 * A providerKey of 0 or below, including the -1 loaded by default, goes through withScheme; a
	 * positive one is passed to withSchemeAndPort.
	 */
	public String getIconToken() {
		if (icon == null) {
			return null;
		}
		if (providerKey <= 0) {
			return StringHandle.withScheme(icon, 3);
		}
		return StringHandle.withSchemeAndPort(icon, 1, providerKey);
	}

	@Override
	public String toString() {
		return uid + " " + name + " " + uuid + "  " + password;
	}
}
