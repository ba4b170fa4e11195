/*
 * Serializable record pairing a key with a file name, with a version starting at 1 and a hit
 * count.
 */
package com.android.carl.carllib.loader;

import java.io.Serializable;

public class KeyPair implements Serializable {
        String key;
        String fileName;
        int version = 1;
        int hits;

        public KeyPair(String key, String fileName) {
            super();
            this.key = key;
            this.fileName = fileName;
        }
    }
