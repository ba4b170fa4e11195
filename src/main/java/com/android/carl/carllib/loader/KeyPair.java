package com.android.carl.carllib.loader;

import java.io.Serializable;

public class KeyPair implements Serializable {
        String key;
        String value;
        int version = 1;

        public KeyPair(String key, String value) {
            super();
            this.key = key;
            this.value = value;
        }
    }
