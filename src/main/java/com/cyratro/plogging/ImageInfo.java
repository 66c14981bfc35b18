/*
 * Describes an image's size and shape. The two-argument constructor works out the orientation, a
 * ratio class and a reduced "w:h" string from the width and height. The file size is set
 * separately.
 */
package com.cyratro.plogging;

import com.cyratro.plogging.utils.Global;

public class ImageInfo {
    int width = 0, height = 0;
    /**
     * Ratio class: 2 for 16:9, 1 for 4:3, 0 for any other shape.
     */
    int typeRatio = 0;
    public float RATIO_4x3 = (float)4/3;
    public float RATIO_16x9 = (float)16/9;
    boolean isLandscape = false;
    long fileSize = 0;
    String ratioStr = "";

    public ImageInfo() {

    }

    public ImageInfo(int w, int h) {
        setWidth(w);
        setHeight(h);
        float ratioWH = 0;
        // Divides the long side by the short side, so 1920×1080 and 1080×1920 both give about 1.78
        // and match 16:9; a square image goes to the portrait branch.
        if( w > h ) {
            ratioWH = (float)w / (float)h;
            isLandscape = true;
        } else {
            isLandscape = false;
            ratioWH = (float)h / (float)w;
        }
        if( Global.floatEqual(ratioWH, RATIO_16x9) ) {
            typeRatio = 2;
        } else if( Global.floatEqual(ratioWH, RATIO_4x3) ) {
            typeRatio = 1;
        }
        setRatioStr(w, h);
    }


    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTypeRatio() {
        return typeRatio;
    }

    public void setTypeRatio(int typeRatio) {
        this.typeRatio = typeRatio;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public String getRatioStr() {
        return ratioStr;
    }

    public void setRatioStr(int w, int h) {
        // Both sides are divided by the helper's result; if it returns 120 for 1920 and 1080, the
        // string is "16:9".
        int gcd = Global.find_greatest_common_divisor_of_two_number(w, h);
        ratioStr = ""+(w/gcd)+":"+(h/gcd);
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
