// Stand-in for com.bigkoo.svprogresshud, which no registry serves.
package com.bigkoo.svprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress indicator with a status text over the screen.
 */
public class SVProgressHUD {
    /**
     * Clear: the screen behind stays visible and takes no touches.
     */
    public enum SVProgressHUDMaskType {
        Clear
    }

    private final ProgressDialog dialog;

    public SVProgressHUD(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
    }

    public void showWithStatus(String status, SVProgressHUDMaskType maskType) {
        dialog.setMessage(status);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
