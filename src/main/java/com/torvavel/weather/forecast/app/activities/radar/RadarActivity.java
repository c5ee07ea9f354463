package com.torvavel.weather.forecast.app.activities.radar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.activities.BaseActivity;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.models.location.Address;
import com.torvavel.weather.forecast.app.models.location.Location;
import com.torvavel.weather.forecast.app.utils.WeatherUtils;

import java.util.ArrayList;

/**
 * Shows the radar page given as ADDRESS_ID under a toolbar whose back icon closes it. The toolbar's
 * menu moves the radar to another saved place and hands that place's name back as ADDRESS_NAME.
 */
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
        final WebView webView = findViewById(R.id.web_radar);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain client keeps links inside this view instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("ADDRESS_ID"));

        final ArrayList<Address> places = ApplicationModules.getAddressList(this);
        for (int i = 0; i < places.size(); i++) {
            String name = places.get(i).getFormatted_address();
            // Named as the home title names it: an unnamed current place is "Current location".
            if ((name == null || name.isEmpty()) && places.get(i).isCurrentAddress) {
                name = getString(R.string.txt_current_location);
            }
            toolbar.getMenu().add(Menu.NONE, i, i, name);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Location location = places.get(item.getItemId()).getGeometry().getLocation();
                webView.loadUrl(WeatherUtils.buildRadarUrl(location.getLat(), location.getLng()));
                setResult(RESULT_OK, new Intent().putExtra("ADDRESS_NAME", item.getTitle().toString()));
                return true;
            }
        });
    }
}
