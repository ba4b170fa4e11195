/*
 * Holds the offer data type, either read from a JSONObject's "dataType" (optInt gives 0 when it is
 * absent) or set directly.
 */
package com.android.carl.carllib.offerbar;

import org.json.JSONObject;

public class OfferMeta {

	public int dataType;

	public OfferMeta(JSONObject jsonObject) {
		if (jsonObject != null) {
			dataType = jsonObject.optInt("dataType");
		}
	}

	public OfferMeta() {

	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
}
