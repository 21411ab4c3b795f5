// Stand-in for the com.qxq helper library's toast helper, which no registry serves.
package com.qxq.utils;

import android.content.Context;
import android.widget.Toast;

public class QxqToastUtil {
    private final Context context;

    private QxqToastUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static QxqToastUtil getInstance(Context context) {
        return new QxqToastUtil(context);
    }

    public void showLongToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
