/*
 * A location search screen. Each edit of the search field goes to SearchLocationPresenter, which
 * debounces it and calls back through SearchResultsView. An empty field shows the stored famous
 * and local cities, and a non-empty field shows the results list. The search key, the search icon
 * and the recent label each start a remote search at once. Picking any listed address goes through
 * onAddressSelected, which saves it, refreshes widgets and shows an interstitial ad. The views are
 * bound in onCreate before anything uses them, and the presenter is detached in onDestroy.
 */
package com.valrinor.weatherforecast2018.interfaces.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.tracking.core.Tracker;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.ads.InterstitialAdManager;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewLight;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewRegular;
import com.valrinor.weatherforecast2018.interfaces.search.adapter.AddressSearchAdapter;
import com.valrinor.weatherforecast2018.core.models.FamousCity;
import com.valrinor.weatherforecast2018.core.models.LocalCity;
import com.valrinor.weatherforecast2018.interfaces.search.models.AddressComponent;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.base.BaseActivity;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class SearchLocationActivity extends BaseActivity implements SearchResultsView, AddressSelectListener {
    private Context activityContext;
    private SearchLocationPresenter presenter;
    /**
     * This list is shared with addressAdapter. The show methods refill it in place and notify the
     * adapter, so the field must not be replaced by another list.
     */
    private ArrayList<AddressComponent> addresses = new ArrayList<>();
    private AddressSearchAdapter addressAdapter;
    public Tracker tracker;
    private InterstitialAdManager adsController;

    /**
     * Both city lists are rebuilt from AppDataStore on every onResume.
     */
    private ArrayList<AddressComponent> famousCities = new ArrayList<>();
    private ArrayList<AddressComponent> localCities = new ArrayList<>();

    public SearchLocationActivity() {
    }

    private void setupListeners() {
        // The listener is added after init and the presenter exist, because each keystroke uses
        // both.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // debounced in the presenter
                presenter.onQueryChanged(etSearch.getText().toString().trim());
                // Any edit hides the no-results label until a new result arrives.
                updateNoResultsVisibility(false);
                if (etSearch.getText().toString().trim().isEmpty()) {
                    // With an empty query, showSearchResults(empty) still keeps the no-results
                    // label hidden, because updateNoResultsVisibility checks the trimmed text
                    // first.
                    showSearchResults(new ArrayList<>());
                    scrollFamousLocalCities.setVisibility(View.VISIBLE);
                    rvAddress.setVisibility(View.GONE);
                } else {
                    scrollFamousLocalCities.setVisibility(View.GONE);
                    rvAddress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The keyboard's search action skips the presenter's debounce and searches remotely at
        // once. It returns true to consume that action, and false so other actions keep their
        // default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UtilsLib.hideKeyboard(activityContext, etSearch);
                    if (presenter != null)
                        presenter.searchRemote(etSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        // Binding must come before init and setupListeners, which both use the bound fields.
        ButterKnife.bind(this);

        activityContext = this;
        presenter = new SearchLocationPresenter(this);
        presenter.setView(this);

        init();

        // An existing ad manager is reused as it is. Only when none exists is one created and an
        // interstitial load started, so adsController is non-null after this point.
        adsController = InterstitialAdManager.peekInstance();
        if (adsController == null) {
            adsController = InterstitialAdManager.getInstance(activityContext);
            adsController.loadInterstitial();
        }

        setupListeners();

        // Handler() uses this thread's looper, here the main one, so the keyboard opens about one
        // second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UtilsLib.showKeybroad(activityContext, etSearch);
            }
        }, 1000);
    }

    /**
     * These fields are package-private because SearchLocationActivity_ViewBinding, in the same
     * package, assigns them directly.
     */
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv_address)
    RecyclerView rvAddress;
    @BindView(R.id.scroll_famous_local_cities)
    NestedScrollView scrollFamousLocalCities;
    @BindView(R.id.rv_famous_cities)
    RecyclerView rvFamousCities;
    @BindView(R.id.rv_local_cities)
    RecyclerView rvLocalCities;
    @BindView(R.id.ll_ads_container)
    LinearLayout llAdsContainer;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.tv_recent_address_searched)
    com.valrinor.weatherforecast2018.interfaces.customviews.TextViewRegular tvRecentAddressSearched;
    @BindView(R.id.tv_local_cities)
    com.valrinor.weatherforecast2018.interfaces.customviews.TextViewRegular tvLocalCities;
    @BindView(R.id.tv_no_address_found)
    TextViewLight tvNoAddressFound;


    /**
     * A tap with an empty field closes the screen. Otherwise setText("") fires the TextWatcher,
     * which shows the city panel, and the results list is emptied.
     */
    @OnClick(R.id.iv_close)
    void onClearTextSearch() {
        if (etSearch.getText().toString().isEmpty()) {
            finish();
        } else {
            etSearch.setText("");
            UtilsLib.hideKeyboard(activityContext, etSearch);
            showSearchResults(new ArrayList<>());
        }
    }

    /**
     * Both the recent label and the search icon search remotely with the trimmed text. A blank
     * field sends "".
     */
    @OnClick({R.id.tv_recent_address_searched, R.id.iv_search})
    void onSearch() {
        UtilsLib.hideKeyboard(activityContext, etSearch);
        if (presenter != null)
            presenter.searchRemote(etSearch.getText().toString().trim());
    }


    /**
     * Only the main results list is wired here. The two city lists get their adapters in
     * refreshContent, and both labels start hidden.
     */
    private void init() {
            addressAdapter = new AddressSearchAdapter(activityContext, addresses, this);
            rvAddress.setLayoutManager(new LinearLayoutManager(activityContext));
            rvAddress.setItemAnimator(new DefaultItemAnimator());
            rvAddress.setAdapter(addressAdapter);

            tvRecentAddressSearched.setVisibility(View.GONE);
            tvLocalCities.setVisibility(View.GONE);
    }

    /**
     * The empty-query panel: the stored famous and local cities, tapped as a search result is. The
     * local label shows only with local cities.
     */
    private void refreshContent() {
        famousCities.clear();
        for (FamousCity city : AppDataStore.getFamousCities(activityContext)) {
            famousCities.add(cityComponent(city.address_name, city.country_name, city.latitude, city.longitude));
        }
        localCities.clear();
        for (LocalCity city : AppDataStore.getLocalCities(activityContext)) {
            localCities.add(cityComponent(city.address_name, city.country_name, city.latitude, city.longitude));
        }
        // New adapters are made on each resume, so cities stored while the screen was away appear.
        rvFamousCities.setLayoutManager(new LinearLayoutManager(activityContext));
        rvFamousCities.setAdapter(new AddressSearchAdapter(activityContext, famousCities, this));
        rvLocalCities.setLayoutManager(new LinearLayoutManager(activityContext));
        rvLocalCities.setAdapter(new AddressSearchAdapter(activityContext, localCities, this));
        tvLocalCities.setVisibility(localCities.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Wraps a stored city as an AddressComponent, so the same adapter and selection path as for
     * search results can show it.
     */
    private static AddressComponent cityComponent(String name, String country, double latitude, double longitude) {
        AddressComponent component = new AddressComponent();
        component.formatted_address = name;
        component.insertComponents(country);
        component.insertLocation(latitude, longitude);
        return component;
    }

    /**
     * Receives matches from the local store. It never shows the no-results label, and it shows the
     * recent label only when there is at least one match.
     */
    @Override
    public void showAddresses(ArrayList<AddressComponent> models) {
        progressBar.setVisibility(View.GONE);
        addresses.clear();
        addresses.addAll(models);
        addressAdapter.notifyDataSetChanged();
        updateNoResultsVisibility(false);
        if (addresses.isEmpty()) {
            tvRecentAddressSearched.setVisibility(View.GONE);
        } else {
            tvRecentAddressSearched.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The label is visible only when show is true and the trimmed query is non-empty. For example,
     * a query of "  " trims to "", so the label stays hidden.
     */
    public void updateNoResultsVisibility(boolean show) {
        if (etSearch.getText().toString().trim().isEmpty()) {
            tvNoAddressFound.setVisibility(View.GONE);
        } else {
            // show no results on search
            if (show) {
                tvNoAddressFound.setVisibility(View.VISIBLE);
            } else {
                // hide no results view
                tvNoAddressFound.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshContent();
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        tvRecentAddressSearched.setVisibility(View.GONE);
    }

    /**
     * Offline, the Wi-Fi dialog is shown and nothing is saved. Online, the presenter stores the
     * address later, widgets are refreshed, and the ad is shown.
     */
    @Override
    public void onAddressSelected(Address address) {
        if (!WeatherUtils.isNetworkConnected(activityContext)) {
            showNetworkError();
            return;
        }
        presenter.saveAddress(address);
        WeatherUtils.updateWidgets(this);
        adsController.showInterstitial(new InterstitialAdManager.InterstitialCallback() {
            // In the shown callbacks, the screen finishes only when the ad is skipped. Closing the
            // ad only preloads the next one.
            @Override
            public void onAdSkipped() {
                finish();
            }

            @Override
            public void onAdClosed() {
                adsController.preload();
            }
        });
    }

    @Override
    public void showNetworkError() {
               WeatherUtils.showWifiDialog(activityContext, null);
    }


    /**
     * Receives results after a remote search, including an empty list on error. It hides the
     * recent label, and an empty list with a non-empty query shows the no-results label.
     */
    @Override
    public void showSearchResults(ArrayList<AddressComponent> results) {
        progressBar.setVisibility(View.GONE);
        tvRecentAddressSearched.setVisibility(View.GONE);
        addresses.clear();
        addresses.addAll(results);
        addressAdapter.notifyDataSetChanged();
        if (addresses.isEmpty()) {
            updateNoResultsVisibility(true);
        } else {
            updateNoResultsVisibility(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached first, which completes its debounce stream so no more queries
        // reach this view.
        presenter.detach();
        super.onDestroy();
    }
}
