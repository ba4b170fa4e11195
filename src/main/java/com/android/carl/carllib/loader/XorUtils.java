/*
 * Applying xor twice over one range restores the bytes, so it both scrambles and unscrambles.
 */
package com.android.carl.carllib.loader;

public class XorUtils {
    // xors buffer[from, to) with 0xf
    public static void xor(byte[] buffer, int from, int to) {
        for (int i = from; i < to; i++) {
            buffer[i] ^= 0xf;
        }
    }
}
