/*
 * Interface for an offer that exposes a label, a description, a tag and a payload.
 */
package com.android.carl.carllib.offerbar;

public interface OfferSource {
	String getLabel();

	String getDescription();

	Object getTag();

	Object getPayload();
}
