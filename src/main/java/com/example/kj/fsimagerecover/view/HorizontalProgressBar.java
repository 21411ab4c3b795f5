/*
 * A ProgressBar that, when inflated from a layout, uses the platform's horizontal bar style
 * instead of the default spinner.
 */
package com.example.kj.fsimagerecover.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HorizontalProgressBar extends ProgressBar {
    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
