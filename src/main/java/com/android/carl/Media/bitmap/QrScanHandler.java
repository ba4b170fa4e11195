package com.android.carl.Media.bitmap;

import android.app.Activity;
import android.content.Intent;

import com.android.carl.Media.qrcode.QRCodeContentAC;
import com.android.carl.carllib.offerbar.ApkDownloadHelper;

/**
 * What a scanned QR code leads to: a web link opens, any other text shows in QRCodeContentAC.
 */
public class QrScanHandler {

	public static void handleScan(Activity activity, String text) {
		if (text == null) {
			return;
		}
		String lower = text.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			ApkDownloadHelper.openUrl(activity, text);
		} else {
			activity.startActivity(new Intent(activity, QRCodeContentAC.class).putExtra("content", text));
		}
	}
}
