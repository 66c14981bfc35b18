/*
 * Converts dp and sp values to pixels using the context's display density; the int forms round to
 * the nearest pixel.
 */
package com.cyratro.plogging.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the cast rounds the value. For example, 10 dp at density 2.625 is
        // 26.25, plus 0.5 gives 26.75, and the cast gives 26.
        return (int) (dip2pxFloat(context, dipValue) + 0.5f);
    }

    public static float dip2pxFloat(Context context, float dipValue) {
        return dipValue * context.getResources().getDisplayMetrics().density;
    }

    public static int sp2px(Context context, int spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
