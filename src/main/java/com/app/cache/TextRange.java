package com.app.cache;

/**
 * Mutable range of indexes, start inclusive, end exclusive.
 */
public class TextRange {

    public int start;
    public int end;

    public TextRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
