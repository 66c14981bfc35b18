/*
 * Immutable record of one hot spot the user posted. It holds the id, type and position as
 * returned, plus the note and the full and thumbnail image strings. Everything is fixed in the
 * constructor and only read through getters.
 */
package com.cyratro.plogging.utils;

/**
 * One of the user's own hot spots, as the my-hot-spot query returns it.
 */
public class HotSpotInfo {
    private int id;
    private int type;
    private double lat;
    private double lng;
    private String note;
    /**
     * Kept as the raw strings received. Nothing here parses them or checks that the two lists pair
     * up.
     */
    private String imgArray;
    private String imgThumbArray;

    public HotSpotInfo(int id, int type, double lat, double lng, String note, String imgArray, String imgThumbArray) {
        this.id = id;
        this.type = type;
        this.lat = lat;
        this.lng = lng;
        this.note = note;
        this.imgArray = imgArray;
        this.imgThumbArray = imgThumbArray;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getNote() {
        return note;
    }

    public String getImgArray() {
        return imgArray;
    }

    public String getImgThumbArray() {
        return imgThumbArray;
    }
}
