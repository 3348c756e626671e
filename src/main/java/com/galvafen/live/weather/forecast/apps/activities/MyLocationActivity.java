/*
 * Loads the saved places into a RecyclerView and, while the search box holds text, swaps in a
 * ListView of matches. Each edit of the text calls searchLocal, and an answer is shown only if the
 * box still holds the query it was made for. A tap on a saved place or a match ends in
 * finishWithAddress, which sets the formatted address as the result. The addressListChanged flag
 * is set by the adapter's change callback or by a new save, and resultIntent adds it to every
 * result; back and up go through the finishOnce override.
 */
package com.galvafen.live.weather.forecast.apps.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.adapters.LocationAdapter;
import com.galvafen.live.weather.forecast.apps.adapters.SearchLocationAdapter;
import com.galvafen.live.weather.forecast.apps.database.ApplicationModules;
import com.galvafen.live.weather.forecast.apps.database.Preference;
import com.galvafen.live.weather.forecast.apps.models.Location.Address;
import com.galvafen.live.weather.forecast.apps.models.search.SearchAddress;
import com.galvafen.live.weather.forecast.apps.models.search.SearchAddressEntity;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The saved places: pick one, delete one, or search a city by name (earlier searches, famous and
 * local cities) and add it. MainActivity (request 110) gets RESULT_OK with KEY_ADDRESS_LIST_BE_CHANGED
 * when the list changed and KEY_FORMATTED_ADDRESS for the page to show.
 */
public class MyLocationActivity extends BaseActivity {
    /**
     * The adapter is given this same list, so clicks are resolved by position against whatever it
     * holds now.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private ArrayList<Address> searchResults = new ArrayList<>();
    private LocationAdapter locationAdapter;
    private SearchLocationAdapter searchAdapter;
    private RecyclerView locationList;
    private ListView searchList;
    private EditText searchText;
    /**
     * Once true it stays true, so every later result carries KEY_ADDRESS_LIST_BE_CHANGED.
     */
    private boolean addressListChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_my_location);
        toolbar.setTitle(R.string.lbl_my_locations);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The saved places are added to the list the adapter shares, not assigned over it.
        addresses.addAll(Preference.getAddressList(this));
        locationList = (RecyclerView) findViewById(R.id.rv_my_location);
        locationList.setLayoutManager(new LinearLayoutManager(this));
        // The click callback finishes with the tapped place, and the second callback only marks
        // the list as changed.
        locationAdapter = new LocationAdapter(this, addresses, false,
                (view, position, isLongClick) -> finishWithAddress(addresses.get(position)),
                () -> addressListChanged = true);
        locationList.setAdapter(locationAdapter);

        searchList = (ListView) findViewById(R.id.lv_search_location);
        searchAdapter = new SearchLocationAdapter(this, searchResults,
                (view, position, isLongClick) -> addSearchResult(searchResults.get(position)));
        searchList.setAdapter(searchAdapter);

        searchText = (EditText) findViewById(R.id.et_search_location);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes text of only spaces count as empty, so it brings back the saved
                // places.
                search(s.toString().trim());
            }
        });
    }

    /**
     * An empty query shows the saved places again. Answers for an older query are dropped.
     */
    private void search(String query) {
        // The old matches stay in searchResults; only the visibility changes.
        if (query.isEmpty()) {
            searchList.setVisibility(View.GONE);
            locationList.setVisibility(View.VISIBLE);
            return;
        }
        // The callback receives the query it answers along with the results, which lets
        // showSearchResults tell stale answers apart.
        ApplicationModules.getInstance().searchLocal(this, query, this::showSearchResults);
    }

    private void showSearchResults(String query, List<Address> results) {
        // For example, if the user types "Par" and then "Paris", a late answer for "Par" is
        // ignored because the box now holds "Paris".
        if (!query.equals(searchText.getText().toString().trim())) return;
        searchResults.clear();
        searchResults.addAll(results);
        searchAdapter.notifyDataSetChanged();
        locationList.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
    }

    /**
     * A place not saved yet is added, and remembered under the query for later searches; then its
     * page is shown.
     */
    @SuppressLint("CheckResult")
    @SuppressWarnings("unchecked")
    private void addSearchResult(Address address) {
        // Duplicates are matched on exact formatted-address text; a match finishes with the stored
        // entry and saves nothing.
        for (Address saved : addresses) {
            if (saved.getFormatted_address().equals(address.getFormatted_address())) {
                finishWithAddress(saved);
                return;
            }
        }
        Preference.saveAddress(this, address);
        addressListChanged = true;

        SearchAddressEntity entity = new SearchAddressEntity();
        entity.latitude = address.getGeometry().getLocation().getLat();
        entity.longitude = address.getGeometry().getLocation().getLng();
        entity.address_name = address.getFormatted_address();
        SearchAddress searchAddress = new SearchAddress();
        searchAddress.results = Collections.singletonList(entity);
        // The key is the trimmed box text at the moment of the tap.
        searchAddress.key = searchText.getText().toString().trim();
        Observable<Object> saved = ApplicationModules.getInstance().saveAddressSearched(getApplicationContext(), searchAddress);
        // The save runs on the io scheduler and its value is discarded; the activity finishes
        // without waiting, and errors are only logged.
        saved.subscribeOn(Schedulers.io()).subscribe(MyLocationActivity::ignore, MyLocationActivity::logError);

        finishWithAddress(address);
    }

    private void finishWithAddress(Address address) {
        Intent intent = resultIntent();
        intent.putExtra("KEY_FORMATTED_ADDRESS", address.getFormatted_address());
        setResult(Activity.RESULT_OK, intent);
        // This calls the base finishOnce directly. The override would otherwise replace this
        // result with one that has no address whenever the list changed.
        super.finishOnce();
    }

    private Intent resultIntent() {
        Intent intent = new Intent();
        // A missing extra means the list is unchanged.
        if (addressListChanged) intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        return intent;
    }

    /**
     * Back and up: a changed list still reaches MainActivity, with no page to show.
     */
    @Override
    protected synchronized void finishOnce() {
        // If nothing changed, no result is set and the caller gets the default RESULT_CANCELED.
        if (addressListChanged) setResult(Activity.RESULT_OK, resultIntent());
        super.finishOnce();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finishOnce so that a changed list is still reported.
        finishOnce();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finishOnce();
        return true;
    }

    private static void ignore(Object o) {
    }

    private static void logError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }
}
