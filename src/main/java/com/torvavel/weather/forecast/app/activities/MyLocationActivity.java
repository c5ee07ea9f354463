/*
 * Shows a filterable list of famous cities. A tapped city is added to the stored saved places
 * unless one with the same label is already there, and the screen then finishes with a result. The
 * cities are read once in onCreate. filter rebuilds the visible cities and the adapter's labels
 * together, so a clicked position always points at the right city.
 */
package com.torvavel.weather.forecast.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.androfire.weather.radar.widget.R;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.models.FamousCity;
import com.torvavel.weather.forecast.app.models.location.Address;
import com.torvavel.weather.forecast.app.models.location.Geometry;
import com.torvavel.weather.forecast.app.models.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Lists the famous cities with a filter; a picked one is added to the saved places. */
public class MyLocationActivity extends BaseActivity {
    /**
     * The cities now listed, in the same order as the adapter's rows, so a row position indexes
     * straight into it.
     */
    private final List<FamousCity> shown = new ArrayList<>();
    private List<FamousCity> cities;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        // A missing or unparsable city list becomes an empty list, so the empty view shows and
        // filter doesn't fail.
        cities = ApplicationModules.getInstance().getFamousCities(this);
        if (cities == null) {
            cities = new ArrayList<>();
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.lv_famous_cities);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.tv_no_city));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(shown.get(position));
            }
        });
        EditText filter = findViewById(R.id.et_filter_city);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // An empty query matches every city, because contains("") is always true, so the full list
        // shows on opening.
        filter("");
    }

    private void filter(String query) {
        // Both sides are lower-cased with Locale.ROOT, so matching doesn't change with the device
        // language; " Par" becomes "par" and matches "Paris, France".
        String q = query.trim().toLowerCase(Locale.ROOT);
        shown.clear();
        adapter.clear();
        for (FamousCity city : cities) {
            if (city.getName().toLowerCase(Locale.ROOT).contains(q) || city.getCountry().toLowerCase(Locale.ROOT).contains(q)) {
                shown.add(city);
                adapter.add(city.getName() + ", " + city.getCountry());
            }
        }
    }

    private void pick(FamousCity city) {
        String name = city.getName() + ", " + city.getCountry();
        // A missing or unparsable saved list starts empty, so the first pick creates it.
        ArrayList<Address> saved = Preference.getAddressList(this);
        if (saved == null) {
            saved = new ArrayList<>();
        }
        boolean known = false;
        for (Address address : saved) {
            // Each saved label is compared without regard to case, and |= keeps the result true
            // once any label matches.
            known |= name.equalsIgnoreCase(address.getFormatted_address());
        }
        if (!known) {
            // The city's label becomes the stored address's formatted name, and its geometry is
            // built from the city's latitude and longitude.
            Address address = new Address(name, false);
            address.setGeometry(new Geometry(new Location(city.getLatitude(), city.getLongitude())));
            saved.add(address);
            Preference.saveAddressList(this, saved);
        }
        // The result is sent even when the city was already saved, so the caller still gets the
        // picked label.
        setResult(RESULT_OK, new Intent().putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true).putExtra("KEY_FORMATTED_ADDRESS", name));
        finish();
    }
}
