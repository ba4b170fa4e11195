package com.app.cache;

public class IndexRange extends TextRange {

    public IndexRange(int start, int end) {
        super(start, end);
    }

    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
