/*
 * Holds one attached photo as a full image and a thumbnail, each with a file path, plus a second
 * copy of the image path taken when the object is built. Setters can replace any field, but the
 * stored copy changes only through its own setter.
 */
package com.cyratro.plogging;

import android.graphics.Bitmap;
import android.util.Log;

public class AttachedPhoto {
    private Bitmap bmImg;
    private String bmFilePath;
    private Bitmap bmThumbnail;
    private String bmThumbnailFilePath;
    private String bmFilePathBackup;

    public AttachedPhoto(Bitmap bmImg, String bmFilePath, Bitmap bmThumbnail, String bmThumbnailFilePath) {
        this.bmImg = bmImg;
        this.bmFilePath = bmFilePath;
        this.bmThumbnail = bmThumbnail;
        this.bmThumbnailFilePath = bmThumbnailFilePath;
        // Records the starting path, so it survives later setBmFilePath calls; a null bmFilePath
        // throws NullPointerException here in both constructors.
        this.bmFilePathBackup = bmFilePath.substring(0);
    }

    /**
     * Builds the object from paths alone, so both bitmaps stay null until they are set.
     */
    public AttachedPhoto(String bmFilePath, String bmThumbnailFilePath) {
        this.bmFilePath = bmFilePath;
        this.bmThumbnailFilePath = bmThumbnailFilePath;
        this.bmFilePathBackup = bmFilePath.substring(0);
    }

    public Bitmap getBmImg() {
        return bmImg;
    }

    public void setBmImg(Bitmap bmImg) {
        this.bmImg = bmImg;
    }

    public String getBmFilePath() {
        return bmFilePath;
    }

    public void setBmFilePath(String bmFilePath) {
        this.bmFilePath = bmFilePath;
    }

    public Bitmap getBmThumbnail() {
        return bmThumbnail;
    }

    public void setBmThumbnail(Bitmap bmThumbnail) {
        this.bmThumbnail = bmThumbnail;
    }

    public String getBmThumbnailFilePath() {
        return bmThumbnailFilePath;
    }

    public void setBmThumbnailFilePath(String bmThumbnailFilePath) {
        this.bmThumbnailFilePath = bmThumbnailFilePath;
    }

    public String getBmFilePathBackup() {
        // Logs the value at debug level on every read.
        Log.d("AttachedPhoto", "getBmFilePathBackup=>" + bmFilePathBackup);
        return bmFilePathBackup;
    }

    public void setBmFilePathBackup(String bmFilePathBackup) {
        this.bmFilePathBackup = bmFilePathBackup;
    }
}
