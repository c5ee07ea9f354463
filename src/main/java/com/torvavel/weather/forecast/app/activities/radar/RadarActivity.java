package com.torvavel.weather.forecast.app.activities.radar;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.activities.BaseActivity;

/** Shows the radar page given as ADDRESS_ID under a toolbar whose back icon closes it. */
public class RadarActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        Toolbar toolbar = findViewById(R.id.toolbar_radar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.web_radar);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain client keeps links inside this view instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("ADDRESS_ID"));
    }
}
