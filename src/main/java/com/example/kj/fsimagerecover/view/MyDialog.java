package com.example.kj.fsimagerecover.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog with the given theme that shows the given view.
 */
public class MyDialog extends Dialog {
    public MyDialog(Context context, View content, int themeResId) {
        super(context, themeResId);
        setContentView(content);
    }
}
