/*
 * Concatenates two arrays into a new one. Subclasses supply the typed array through newArray,
 * since generic arrays cannot be created directly.
 */
package com.android.carl.carllib.util;

public abstract class ArrayMerger<T>{


    public T[] concat(T[] a, T[] b){
        // If one side is null or empty, the other array itself is returned uncopied, and two nulls
        // give null.
        if (a == null || a.length == 0){
            return b;
        }
        if (b == null || b.length == 0){
            return a;
        }

        int len1 = a.length, len2 = b.length;
        T[] newa = newArray(len1+len2);
        int i,j;
        for (i = 0; i < len1; i++){
            newa[i] = a[i];
        }

        for (j = 0; j < len2; j++){
            newa[i+j] = b[j];
        }

        return newa;
    }

    protected abstract T[] newArray(int size);
}
