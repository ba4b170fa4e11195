/*
 * Holds the preference key strings for the default and the chosen grid column counts, one pair for
 * portrait and one for landscape.
 */
package com.android.carl.Media.bitmap;

import com.belronix.apps.player.SimpleUploadTask;

public class ColumnSettingKeys extends SimpleUploadTask {

	public static String defaultColumnsKey = "SPS_KEY_MAIN_DFT_COLS",
			columnsKey = "SPS_KEY_MAIN_SET_COLS";
	public static String defaultColumnsLandKey = "SPS_KEY_MAIN_DFT_COLS_LAND",
			columnsLandKey = "SPS_KEY_MAIN_SET_COLS_LAND";

}
