/*
 * Shows the daily forecast for one saved address, which comes from intent extras. onCreate reads
 * the extras, attaches a DailyPresenter, fills the header and starts loading an interstitial ad.
 * onResume loads a banner and, 200 ms later, asks the presenter for data; the presenter calls back
 * setBackground or showBackgroundResource, then setupRecyclerView and showDailyData. dailyData is
 * the one list shared with the adapter, so it is refilled in place. The back button and system
 * back both leave through the interstitial.
 */
package com.valrinor.weatherforecast2018.interfaces.daily;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseActivity;
import com.valrinor.weatherforecast2018.core.ads.InterstitialAdManager;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.DataDay;
import com.valrinor.weatherforecast2018.interfaces.customviews.TextViewLight;
import com.valrinor.weatherforecast2018.interfaces.daily.adapter.DailyAdapter;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.AdHolder;
import com.valrinor.weatherforecast2018.ads.AdsHelper;

import java.util.ArrayList;

public class DailyActivity extends BaseActivity implements DailyView {

    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.tv_address)
    TextViewLight tvAddressName;
    @BindView(R.id.tv_title)
    TextViewLight tvTitle;

    @BindView(R.id.rv_hourly)
    RecyclerView rvDaily;
    @BindView(R.id.ll_ads_container)
    LinearLayout llAdsContainer;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.ll_view_banner_hourly)
    LinearLayout llBannerHourly;

    private String addressId;
    private String addressName;
    private String timeZone;
    private DailyPresenter presenter;
    /**
     * This same instance is handed to DailyAdapter, so it must be changed in place, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private DailyAdapter adapter;
    private Context context;
    /**
     * Shared interstitial manager; it is set in onCreate and is used on exit and to preload the
     * next ad.
     */
    private InterstitialAdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hourly);
        ButterKnife.bind(this);
        context = this;
        readIntentExtras();
        presenter = new DailyPresenter();
        presenter.setView(this);
        bindHeader();
        // Reuses an existing manager if one is there, and creates one only when peekInstance gives
        // null.
        adManager = InterstitialAdManager.peekInstance();
        if (adManager == null) {
            adManager = InterstitialAdManager.getInstance(context);
        }
        adManager.loadInterstitial();
    }

    @Override
    protected void onDestroy() {
        // Detaching before super.onDestroy tells the presenter its view is gone.
        presenter.detach();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBannerAd();
        // The Handler is bound to the main thread's looper here, so the load runs on the UI
        // thread. Because it runs on every resume, each return to the screen reloads the data and
        // builds a new adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.loadDailyWeather(context, addressId);
            }
        }, 200);
    }

    @Override
    public void setBackground(String url) {
        // A null or empty url leaves the current background in place.
        if (url != null && !url.isEmpty()) {
            WeatherUtils.loadImage(context, ivBackground, url, WeatherUtils.backgroundResId);
        }
    }

    @Override
    public void showBackgroundResource(int resId) {
        WeatherUtils.loadIconPlaceholder(context, resId, ivBackground);
    }

    @Override
    public void setupRecyclerView(AppSettings appSettings) {
        // A new adapter is built on every load, around the same dailyData list. The presenter
        // calls this before showDailyData, so on a first load the list is still empty and the
        // progress bar stays until data arrives.
        adapter = new DailyAdapter(context, dailyData, appSettings, timeZone);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvDaily.setLayoutManager(layoutManager);
        rvDaily.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        rvDaily.setAdapter(adapter);
        if (!dailyData.isEmpty()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDailyData(ArrayList<DataDay> data) {
        // Clear and then addAll keeps the list instance the adapter holds, so notifyDataSetChanged
        // redraws every row.
        dailyData.clear();
        dailyData.addAll(data);
        adapter.notifyDataSetChanged();
        // Hidden even when data is empty, so a missing forecast shows an empty list rather than a
        // spinner.
        progressBar.setVisibility(View.GONE);

    }


    /**
     * Each extra is optional, and a missing one leaves its field null. A null addressId makes the
     * presenter return at once, so the list stays empty and the progress bar keeps showing.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("address_id")) {
            addressId = extras.getString("address_id");
        }
        if (extras != null && extras.containsKey("address_name")) {
            addressName = extras.getString("address_name");
        }
        if (extras != null && extras.containsKey("time_zone")) {
            timeZone = extras.getString("time_zone");
        }
    }

    private void bindHeader() {
        // A missing name shows as empty text rather than "null".
        tvAddressName.setText(addressName == null ? "" : addressName);
        tvTitle.setText(context.getString(R.string.lbl_daily_weather));
    }


    private void loadBannerAd() {
        if (AdHolder.otherBannerAd != null) {
            ViewGroup adsParent = findViewById(R.id.ll_ads_container);
        }
        AdsHelper.loadOtherBannerAd(context, llBannerHourly);
    }

    /**
     * No id is given here; DailyActivity_ViewBinding attaches this handler to btn_back.
     */
    @OnClick
    void onBack() {
        exitWithAd();
    }

    @Override
    public void onBackPressed() {
        exitWithAd();
    }

    private void exitWithAd() {
        // Only onAdSkipped finishes the activity. onAdClosed only preloads the next interstitial.
        adManager.showInterstitial(new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdSkipped() {
                finish();
            }

            @Override
            public void onAdClosed() {
                adManager.preload();
            }
        });
    }
}
