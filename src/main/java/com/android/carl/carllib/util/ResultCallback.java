package com.android.carl.carllib.util;

/**
 * Generic result callback receiving codes, string results and an extra payload.
 */
public interface ResultCallback {
    /**
     * The meaning of the returned int is defined by each implementation.
     */
    int onResult(int[] requestCodes, String[] results, Object dataBack);
}
