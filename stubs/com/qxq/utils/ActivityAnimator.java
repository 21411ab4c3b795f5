// Stand-in for the com.qxq helper library's screen transitions, which no registry serves.
package com.qxq.utils;

import android.app.Activity;

public class ActivityAnimator {
    /**
     * The back transition: the previous screen comes in while this one fades out.
     */
    public void stackBackAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
