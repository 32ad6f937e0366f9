/*
 * Shows a list of hourly forecast rows for one place or one cached data set, with a banner ad and
 * an interstitial ad on leaving. onCreate binds the views, reads the intent extras and creates the
 * presenter. Each onResume loads the banner and, 200 ms later, asks the presenter to load by
 * address id, or by hourly data id when no address id was given. The presenter answers through
 * HourlyView in a fixed order: title, selected offset, list setup, then rows. The adapter shares
 * the hourlyData list, so new rows replace its contents in place.
 */
package com.valrinor.weatherforecast2018.interfaces.hourly;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.ads.InterstitialAdManager;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.DataHour;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewLight;
import com.valrinor.weatherforecast2018.interfaces.hourly.adapter.HourlyAdapter;
import com.valrinor.weatherforecast2018.base.BaseActivity;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.AdHolder;
import com.valrinor.weatherforecast2018.ads.AdsHelper;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyActivity extends BaseActivity implements HourlyView {
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.tv_address)
    TextViewLight tvAddressName;
    @BindView(R.id.tv_title)
    TextViewLight tvTitle;
    @BindView(R.id.rv_hourly)
    RecyclerView rvHourly;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.ll_view_banner_hourly)
    LinearLayout llBannerHourly;

    /**
     * Shared interstitial manager, taken from peekInstance when one already exists and otherwise
     * created in onCreate.
     */
    private InterstitialAdManager adsManager;

    private Context context;

    private HourlyPresenter presenter;
    private String addressId, addressName, timeZone;
    private String hourlyDataId;
    /**
     * This same instance is handed to the adapter in setupList; updateHourlyData clears and
     * refills it, so the adapter shows the new rows after notifyDataSetChanged.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private HourlyAdapter adapter;
    /**
     * Value set by the presenter and passed to the adapter as its offset; it stays 0 until the
     * presenter sets it.
     */
    private int selectedIndex = 0;

    /**
     * Each extra is read only when its key is present, so a missing key leaves its field null.
     * addressId later decides which load path onResume takes.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("address_id"))
            addressId = extras.getString("address_id");
        
        if (extras != null && extras.containsKey("address_name"))
            addressName = extras.getString("address_name");

        if (extras != null && extras.containsKey("hourly_data_id"))
            hourlyDataId = extras.getString("hourly_data_id");

        if (extras != null && extras.containsKey("time_zone"))
            timeZone = extras.getString("time_zone");
    }

    private void initViews() {
        // The spinner stays visible until updateHourlyData runs, setupList finds rows already
        // present, or a load error is shown.
        progressBar.setVisibility(View.VISIBLE);

        tvAddressName.setText(addressName == null ? "" : addressName);
    }

    private void loadBanner() {
        if (AdHolder.otherBannerAd != null) {
            ViewGroup adsContainer = this.findViewById(R.id.ll_ads_container);
        }

        // Runs on every resume, so the banner is requested again each time the screen comes back.
        AdsHelper.loadOtherBannerAd(context, llBannerHourly);
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        closeWithAd();
    }

    @Override
    public void onBackPressed() {
        closeWithAd();
    }

    // shows the interstitial ad before leaving the screen
    private void closeWithAd() {
        // onAdSkipped finishes the activity, while onAdClosed starts preloading the next
        // interstitial.
        adsManager.showInterstitial(new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdSkipped() {
                HourlyActivity.this.finish();
            }

            @Override
            public void onAdClosed() {
                adsManager.preload();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hourly);
        ButterKnife.bind(this);
        context = this;

        readIntentExtras();
        initViews();

        // The presenter is created after the extras and views are ready, because its callbacks
        // write to the bound views and setupList uses timeZone.
        presenter = new HourlyPresenter(context);
        presenter.setView(this);

        // An interstitial manager that is already alive is reused; otherwise one is built with
        // this context. An ad load starts in either case.
        adsManager = InterstitialAdManager.peekInstance();
        if (adsManager == null) {
            adsManager = InterstitialAdManager.getInstance(context);
        }
        adsManager.loadInterstitial();
    }

    @Override
    protected void onDestroy() {
        // After the detach, the presenter's weather callbacks find getView() null and do nothing.
        presenter.detach();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadBanner();
        // Posted on a new Handler with a 200 ms delay. Because this runs on every resume,
        // returning to the screen reloads the data. A null or empty addressId selects the data-id
        // path.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (addressId == null || addressId.isEmpty()) {
                    presenter.loadHourlyByDataId(hourlyDataId);
                } else {
                    presenter.loadHourlyByAddress(addressId);
                }
            }
        }, 200);
    }

    @Override
    public void setBackground(String url) {
        // A null or empty URL leaves the current background as it is.
        if (url != null && !url.isEmpty())
            WeatherUtils.loadImage(context, ivBackground, url, WeatherUtils.backgroundResId);
    }

    @Override
    public void showLoadError() {
        UtilsLib.showToast(context, getString(R.string.lbl_get_hourly_data_by_time_failure));
        // Hides the spinner so a failed load does not still look as if it were loading.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // Before setupList runs there is no adapter yet; the stored index is then passed to the
        // adapter's constructor instead.
        if (adapter != null)
            adapter.setOffset(selectedIndex);
    }

    @Override
    public void showBackgroundIcon(int backgroundResourceId) {
        WeatherUtils.loadIconPlaceholder(context, backgroundResourceId, ivBackground);
    }

    @Override
    public void setupList(AppSettings appSettings) {
        // Each call builds a new adapter and layout manager over the shared hourlyData list. The
        // spinner is hidden here only if rows are already present.
        adapter = new HourlyAdapter(context, hourlyData, appSettings, timeZone, selectedIndex);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvHourly.setLayoutManager(layoutManager);
        rvHourly.setItemAnimator(new DefaultItemAnimator());
        rvHourly.setAdapter(adapter);

        if (!hourlyData.isEmpty())
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void updateHourlyData(ArrayList<DataHour> hourlyData) {
        this.hourlyData.clear();
        this.hourlyData.addAll(hourlyData);
        // The adapter must already exist, so setupList has to run first; the presenter always
        // calls the two in that order.
        adapter.notifyDataSetChanged();

        progressBar.setVisibility(View.GONE);
    }
}
