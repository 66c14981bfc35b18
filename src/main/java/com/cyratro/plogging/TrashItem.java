/*
 * Immutable pair of a trash tag and its count, set in the constructor and only read back.
 */
package com.cyratro.plogging;

/**
 * One kind of trash picked up on a run and how many of it.
 */
public class TrashItem {
    private String tag;
    private int count;

    public TrashItem(String tag, int count) {
        this.tag = tag;
        this.count = count;
    }

    public String getTag() {
        return tag;
    }

    public int getCount() {
        return count;
    }
}
