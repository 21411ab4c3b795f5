/*
 * Shows a privacy page bundled in the app's assets in a WebView. The back button finishes the
 * activity and then runs ActivityAnimator's stackBackAnimation through reflection. Any reflection
 * failure is printed, not thrown.
 */
package com.example.kj.fsimagerecover;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.qxq.utils.ActivityAnimator;

public class PrivateActivity extends AppCompatActivity {

    private WebView webView;
    private ImageView back_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);

        webView = findViewById(R.id.private_web);
        webView.loadUrl("file:////android_asset/information_mz.html");

        back_btn = findViewById(R.id.back_btn_id);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ActivityAnimator mActivityAnimator = new ActivityAnimator();
                // 通过反射动态调用指定的动画方法
                try {
                    // getMethod finds only a public stackBackAnimation that takes an Activity. A
                    // missing method or a failing call ends in the catch below.
                    mActivityAnimator.getClass().getMethod("stackBackAnimation",
                            Activity.class).invoke(mActivityAnimator, PrivateActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
