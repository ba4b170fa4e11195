/*
 * Extends PrefKeys without adding any members.
 */
package com.belronix.apps.player;

import com.android.carl.carllib.util.PrefKeys;

public class SimpleUploadTask extends PrefKeys {
}
