// Stand-in for the com.qxq helper library's base activity, which no registry serves.
package com.qxq.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.qxq.utils.ActivityAnimator;

/**
 * Sets the content view, then runs initData, initLayout and initListener in that order.
 */
public abstract class QxqBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The loading dialog shown by showLoadingDialog.
     */
    protected Dialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentViewId());
        initData();
        initLayout();
        initListener();
    }

    protected abstract int setContentViewId();

    protected abstract void initData();

    protected abstract void initLayout();

    protected abstract void initListener();

    public void backAnimActivity() {
        finish();
        new ActivityAnimator().stackBackAnimation(this);
    }

    public void startAnimActivity(Class<?> cls, String name, String value) {
        Intent intent = new Intent(this, cls);
        if (name != null && value != null) {
            intent.putExtra(name, value);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public void showLoadingDialog(Context context, String message) {
        dlg = ProgressDialog.show(this, null, message, true, false);
    }
}
