package com.android.carl.carllib.util;

import android.content.Context;
import android.text.Html;

import com.android.carl.carllib.offerbar.OfferAppInfo;
import com.android.carl.carllib.offerbar.OfferManager;

/**
 * The offer line on the lock screen: the first offered app not installed, as "name: info" (the
 * offer texts are HTML).
 */
public class AdOfferBar {

	public static String getText(Context context) {
		OfferAppInfo[] offers = OfferManager.getInstance(context).getOffers();
		if (offers != null) {
			for (OfferAppInfo offer : offers) {
				if (offer != null && !offer.installed && offer.appId != OfferManager.targetAppId) {
					return Html.fromHtml(offer.name + ": " + offer.info).toString();
				}
			}
		}
		return "";
	}
}
