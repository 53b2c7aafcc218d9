/*
 * Runs a minimal web viewer. onCreate inflates the layout, finds its WebView and hands it the URL
 * from the launching intent, so the page starts loading as soon as the screen opens.
 */
package com.peltanor.callrecorder.autocallrecord.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltanor.callrecorder.autocallrecord.R;

/**
 * Shows the page named by the "privacy_policy_url" extra.
 */
public class BrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("privacy_policy_url"));
    }
}
