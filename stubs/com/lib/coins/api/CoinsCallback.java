/*
 * Stand-in for the coins/offer-wall SDK's callback type (a billing service, not rebuilt here).
 * See com.coins.sdk.CoinsBase.
 */
package com.lib.coins.api;

public interface CoinsCallback {
}
