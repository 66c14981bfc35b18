/*
 * Limits typed text to MAX_EN units of length and can count each character in the range U+4E00 to
 * U+9FA5 as two units. Android calls filter on every edit, and the whole insertion is rejected
 * when the result would go over the limit.
 */
package com.cyratro.plogging.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringLengthFilter implements InputFilter {

    int MAX_EN;
    String regEx = "[\\u4e00-\\u9fa5]";
    boolean isChineseUsed2Len = false;


    public StringLengthFilter(int mAX_EN) {
        MAX_EN = mAX_EN;
        isChineseUsed2Len = false;
    }

    public StringLengthFilter(int mAX_EN, boolean isCh2Len) {
        MAX_EN = mAX_EN;
        isChineseUsed2Len = isCh2Len;
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // The range dstart..dend is replaced by source, so it no longer counts.
        String kept = new StringBuilder(dest).delete(dstart, dend).toString();
        // For example, with the two-unit option and MAX_EN of 6, kept "ab" (2) plus source "中文" (2
        // + 2) totals 6 and is accepted unchanged. One more character makes 7, so an empty string
        // is returned and the insertion is dropped entirely rather than cut short.
        return ((kept.length() + getChineseCount(kept)) +
                (source.toString().length() + getChineseCount(source.toString())) > MAX_EN ? "" : source);
    }

    // Counts CJK characters so each one can count as two when enabled
    private int getChineseCount(String str) {
        int count = 0;
        // Without the two-unit option the count stays 0, so every character counts as one unit.
        if(isChineseUsed2Len) {
            Pattern pat = Pattern.compile(regEx);
            Matcher matcher = pat.matcher(str);
            while (matcher.find()) {
                // The pattern has no groups, so groupCount is 0 and this loop runs once, adding
                // one for each matched character.
                for (int i = 0; i <= matcher.groupCount(); i++) {
                    count++;
                }
            }
        }
        return count;

    }
}
