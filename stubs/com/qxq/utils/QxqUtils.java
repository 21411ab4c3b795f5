// Stand-in for the com.qxq helper library's screen helper, which no registry serves.
package com.qxq.utils;

import android.content.Context;

public class QxqUtils {
    /**
     * The screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
