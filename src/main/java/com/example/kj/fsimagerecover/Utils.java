package com.example.kj.fsimagerecover;

import android.content.res.Resources;

public class Utils {
    /**
     * Pixels to density-independent pixels at the display's density, rounded.
     */
    public static int px2dip(int px) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
