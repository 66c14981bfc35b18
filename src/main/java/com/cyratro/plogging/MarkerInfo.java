/*
 * Immutable tag hung on a map marker, so a tap can find the hot spot again by idx and carry its
 * type, message and image strings to the detail screen. Every field is set once in the constructor
 * and only read afterwards.
 */
package com.cyratro.plogging;

/**
 * The tag of a hot-spot marker on the map: its index in the latest query response and what the
 * hot-spot screen needs.
 */
public class MarkerInfo {
    private int idx;
    private int type;
    private String message;
    /**
     * Both image values are kept as the raw strings received. Nothing here parses them or checks
     * that the full and thumbnail lists match.
     */
    private String imgArray;
    private String imgThumbArray;

    public MarkerInfo(int idx, int type, String message, String imgArray, String imgThumbArray) {
        this.idx = idx;
        this.type = type;
        this.message = message;
        this.imgArray = imgArray;
        this.imgThumbArray = imgThumbArray;
    }

    public int getIdx() {
        return idx;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getImgArray() {
        return imgArray;
    }

    public String getImgThumbArray() {
        return imgThumbArray;
    }
}
