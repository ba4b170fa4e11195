/*
 * Provides a per-device id string that is cached in a static field and in preferences under a
 * fixed key, so it is built only once. When READ_PHONE_STATE is granted, the id is a UUID built
 * from hashes of the Android ID, device id and SIM serial; otherwise it joins the Android ID, ten
 * random letters and the last five digits of the current time. It also holds a static level with
 * threshold checks and a static callback slot.
 */
package com.android.carl.carllib.offerbar;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.PermissionUtil;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.DiaDD;

import java.util.UUID;

public class UuidHelper {

    static String uuid;
    protected static OfferLoginCallback listener;
    public static int level = -1;

    /**
     * Reads the static cache first, then the stored pref; only when both are absent does it
     * request the permission and build a new id, which saveUuid stores in both places.
     */
    public static String getUuid(Context context) {
        String uuidStr = "";

        if (uuid == null) {
            uuid = PrefsHelper.getString2(context, "gloabal_sps_uuid");
            if (uuid != null) {
                uuidStr = uuid;
                return uuidStr;
            }else {
                boolean success = PermissionUtil.requestPermission(context, Manifest.permission.READ_PHONE_STATE,
                        PermissionUtil.PERMISSION_REQUEST_CODE);

                if (success) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String tmDevice, tmSerial;

                    tmDevice = "";
                    try {
                        // Concatenating with "" turns a null result into the text "null", so
                        // hashCode never sees null; any failure of getDeviceId leaves it empty.
                        tmDevice = "" + tm.getDeviceId();
                    }catch (Throwable e){

                    }

                    tmSerial = "" + tm.getSimSerialNumber();

                    String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    // The Android ID hash fills the high 64 bits, and the device id hash shifted
                    // left by 32 is combined by OR with the SIM serial hash for the low 64 bits.
                    UUID deviceUuid = new UUID(androidId.hashCode(),
                            ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                    String uuidStr2 = deviceUuid.toString();

                    saveUuid(context, uuidStr2);
                    uuidStr = uuidStr2;

                } else {

                    DiaDD.showToast(context,"not permission");
                    String androidIdle = "" + Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    // without the phone state: android id, random letters and the last digits of the time
                    String str2 = new FileUtil().randomLetters(10);

                    // Keeps the last five characters of the millisecond clock; example: a 13-digit
                    // value gives start 8, so substring(8) keeps 5 digits, and shorter strings are
                    // clamped to start at 0.
                    String str3 = "" + System.currentTimeMillis();
                    int length = str3.length();
                    int start = length - 5;
                    if (start < 0){
                        start = 0;
                    }
                    str3 = str3.substring(start);

                    uuidStr = androidIdle + str2 + str3;

                    TagLogger.logDebug("getUUID", " my gen my uuid is " + uuidStr);

                    saveUuid(context, uuidStr);
                }
            }
        } else {
            uuidStr = uuid;
        }

        return uuidStr;
    }

    /**
     * Null or empty ids are not cached or stored, so the next call tries again.
     */
    private static void saveUuid(Context context, String uuidStr2) {
        if (uuidStr2 != null && !"".equals(uuidStr2)) {
            uuid = uuidStr2;
            PrefsHelper.putString2(context, "gloabal_sps_uuid", uuid);
        }
    }

    public static void setListener(OfferLoginCallback listener) {
        UuidHelper.listener = listener;
    }

    /**
     * For an int, this and isLevelAtLeast5 give the same answer; with the default of -1, every
     * level check is false.
     */
    public static boolean isLevelOver4(){
        return UuidHelper.level > 4;
    }
    public static boolean isLevelPositive() {
        return level > 0;
    }

    public static boolean isLevelAtLeast5() {
        return level >= 5;
    }
    public static boolean isLevelAtLeast15() {
        return level >= 15;
    }

    public interface OfferLoginCallback {
        void onUuidChanged(String uuid,String source);
    }

}
