/*
 * Sends the user's feedback text to the server's feedback endpoint as a signed GET request. The
 * send button trims the text and passes it to send, which stops with a toast when nothing is left.
 * Otherwise it signs the content and device_id pairs with Public_object.return_key. A reply whose
 * JSON code is 200 thanks the user and closes the screen, a network error shows a failure toast,
 * and any other reply leaves the screen open.
 */
package com.example.kj.fsimagerecover;

import android.view.View;
import android.widget.EditText;

import com.example.kj.fsimagerecover.public_obj.DeviceIdUtil;
import com.example.kj.fsimagerecover.public_obj.Public_object;
import com.qxq.base.QxqBaseActivity;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.utils.QxqToastUtil;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.TreeMap;

/**
 * Sends the user's feedback with this device's id, signed like the other requests.
 */
public class FeedbackActivity extends QxqBaseActivity {
    private EditText feedback_text;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData() {
        feedback_text = findViewById(R.id.feedback_text);
    }

    @Override
    protected void initLayout() {
    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                backAnimActivity();
                break;
            case R.id.send_btn:
                send(feedback_text.getText().toString().trim());
                break;
        }
    }

    private void send(String content) {
        // The text was trimmed in onClick, so input made only of whitespace also stops here.
        if (content.length() == 0) {
            QxqToastUtil.getInstance(this).showLongToast("请输入反馈内容");
            return;
        }
        String device_id = DeviceIdUtil.getDeviceId(this);
        // A TreeMap keeps its keys sorted, so the signature is taken over
        // "content=...&device_id=..." in that order.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("content", content);
        map.put("device_id", device_id);
        try {
            // Only the content is URL-encoded, as UTF-8, while the signature covers the raw text.
            // encode declares a checked exception, which is why this sits in the try.
            String url = "feedback?device_id=" + device_id + "&content=" + URLEncoder.encode(content, "UTF-8") + "&sign=" + Public_object.return_key(map);
            QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
                @Override
                public void onComplete(String result) {
                    try {
                        // A reply that isn't JSON or has no code goes to the catch below and shows
                        // nothing.
                        if (new JSONObject(result).getInt("code") == 200) {
                            QxqToastUtil.getInstance(FeedbackActivity.this).showLongToast("感谢您的反馈!");
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    QxqToastUtil.getInstance(FeedbackActivity.this).showLongToast("发送失败，请稍后再试");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
