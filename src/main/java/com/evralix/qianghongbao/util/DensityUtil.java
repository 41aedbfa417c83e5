/*
 * Converts between dp and pixels using the display density, adding 0.5 before truncating so
 * positive results round half up.
 */
package com.evralix.qianghongbao.util;

import android.content.Context;

/**
 * dp / px conversion by the screen density.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // E.g. 10dp at density 1.5 gives (int) 15.5 = 15 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
