package com.example.kj.fsimagerecover;

import android.view.View;
import android.widget.TextView;

import com.qxq.base.QxqBaseActivity;

/**
 * Tells a device that is not a member that recovering the "image_size" selected items needs a
 * membership. No payment is taken here.
 */
public class PayActivity extends QxqBaseActivity {
    private int image_size;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initData() {
        image_size = getIntent().getIntExtra("image_size", 0);
    }

    @Override
    protected void initLayout() {
        ((TextView) findViewById(R.id.pay_text)).setText("您选择了" + image_size + "个文件，开通会员后即可恢复");
    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            backAnimActivity();
        }
    }
}
