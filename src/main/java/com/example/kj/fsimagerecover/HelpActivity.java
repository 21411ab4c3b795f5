package com.example.kj.fsimagerecover;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Short usage help, a bundled page shown the way PrivateActivity shows the privacy statement.
 */
public class HelpActivity extends PrivateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WebView) findViewById(R.id.private_web)).loadUrl("file:///android_asset/help.html");
    }
}
