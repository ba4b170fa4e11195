/*
 * Collects the string constants used as preference keys. The fields are public static but not
 * final, so any code can reassign a key at run time and change which entry later reads and writes
 * use.
 */
package com.android.carl.carllib.util;

public class PrefKeys {

    /* pref keys */
    public static String crashLogLockCountKey = "KEY_CRASH_LOG_LOCK_COUNT" ;
    public static String skipVersionCodeKey = "KEY_SPS_VERSION_CODE_SKIP" ;
    public static String spsStpSvsAKey = "KEY_SPS_STP_SVS_A" ;
    public static String spsStpSvsBKey = "KEY_SPS_STP_SVS_B" ;
    public static String spsStpSvsBUrlKey = "KEY_SPS_STP_SVS_B_URL" ;
    public static String spsStpSvsClKey = "KEY_SPS_STP_SVS_CL" ;
    public static String spsStpSvsClRsKey = "KEY_SPS_STP_SVS_CL_RS" ;
    public static String spsStpSvsRsKey = "KEY_SPS_STP_SVS_RS" ;
    public static String pvPingDataKey = "KEY_SPS_PV_PING_DATA" ;
    public static String adCardKey = "KEY_SPS_AD_CARD" ;

}
