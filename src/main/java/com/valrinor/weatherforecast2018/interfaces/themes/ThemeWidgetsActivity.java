/*
 * Shows a grid of widget previews and, when the user taps one, asks the launcher to pin that
 * widget to the home screen. onCreate binds the views, obtains the shared interstitial manager and
 * starts loading an ad, then sets up the toolbar, the grid and the banner in that order. The
 * adapter reports taps through onWidgetSelected, which forwards the provider class to
 * requestPinWidget. Both the toolbar's up arrow and the back key go through onBack, so the screen
 * closes only from the interstitial callback.
 */
package com.valrinor.weatherforecast2018.interfaces.themes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valrinor.weatherforecast2018.AppBase;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseActivity;
import com.valrinor.weatherforecast2018.core.ads.InterstitialAdManager;
import com.valrinor.weatherforecast2018.ads.AdsHelper;

public class ThemeWidgetsActivity extends BaseActivity implements ThemeWidgetsAdapter.OnThemeSelectListener {

    @BindView(R.id.rv_widgets)
    RecyclerView rvWidgets;
    @BindView(R.id.toolbar_widget)
    Toolbar toolbar;

    private Context context;
    private ThemeWidgetsAdapter adapter;
    @BindView(R.id.ll_view_banner_widget)
    LinearLayout llBannerWidget;

    private InterstitialAdManager adHelper;

    /**
     * Needs context assigned and rvWidgets bound first. With two columns, items fill the grid row
     * by row; for example, positions 0 and 1 share the first row.
     */
    private void setupWidgetList() {
        adapter = new ThemeWidgetsAdapter();
        int gridCount = 2;
        GridLayoutManager manager = new GridLayoutManager(context, gridCount);
        rvWidgets.setLayoutManager(manager);
        rvWidgets.setItemAnimator(new DefaultItemAnimator());
        rvWidgets.setAdapter(adapter);
        adapter.setListener(this);
        adapter.setItems(ThemeWidgetCatalog.getWidgetList(context), R.drawable.bg_wind_widget);
    }

    /**
     * Installing the toolbar as the action bar comes first so that the getSupportActionBar calls
     * below have a bar to configure.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    private void onNavigationClicked(View view) {
        onBack();
    }

    private void setupViews() {
        toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));
        // The banner ad is placed into llBannerWidget, which ButterKnife has bound by this point.
        AdsHelper.loadOtherBannerAd(context, llBannerWidget);
    }

    private void onBack() {
        // Leaving the screen goes through the interstitial: finish() runs only in onAdSkipped, and
        // onAdClosed preloads the next ad.
        adHelper.showInterstitial(new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdClosed() {
                adHelper.preload();
            }

            @Override
            public void onAdSkipped() {
                finish();
            }
        });
    }

    /**
     * Request pin widget.
     *
     * @param widgetProvider The widget provider
     */
    public void requestPinWidget(Class<?> widgetProvider) {
        // Pinning uses an API added in Android O. On older versions the method returns without
        // doing anything, so a tap has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final ComponentName provider = new ComponentName(AppBase.getInstance(), widgetProvider);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppBase.getInstance());
            Bundle extras = new Bundle();
            extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW, R.drawable.widget_preview_4x1);
            PendingIntent broadcast;
            // The callback intent targets WidgetPinReceiver, which the system notifies after the
            // user confirms the pin.
            Intent intent = new Intent(context, WidgetPinReceiver.class);

            // From Android S a PendingIntent must state its mutability. It is made mutable so the
            // system can add the new widget's id to the callback intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // A fixed request code means each tap reuses the same PendingIntent slot instead
                // of creating a new one.
                broadcast = PendingIntent.getBroadcast(AppBase.getInstance(),
                        123456,
                        intent,
                        PendingIntent.FLAG_MUTABLE);
            } else {
                // Before S, FLAG_UPDATE_CURRENT keeps the single PendingIntent but refreshes it
                // with this intent's extras.
                broadcast = PendingIntent.getBroadcast(AppBase.getInstance(),
                        123456,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The launcher shows its own confirmation, and nothing is pinned until the user
            // accepts there.
            appWidgetManager.requestPinAppWidget(provider, extras, broadcast);
        }
    }

    @Override
    public void onWidgetSelected(Class<?> widget) {
        requestPinWidget(widget);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the activity does not finish directly; closing
        // waits for the interstitial callback.
        onBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget);
        // Binding must come before every setup call, because they all dereference the @BindView
        // fields.
        ButterKnife.bind(this);
        getContext();
        context = this;

        // Reuses an interstitial manager if one already exists and falls back to getInstance with
        // this activity only when peekInstance gives null. loadInterstitial starts fetching early
        // so an ad can be ready when onBack runs.
        adHelper = InterstitialAdManager.peekInstance();
        if (adHelper == null) {
            adHelper = InterstitialAdManager.getInstance(context);
        }
        adHelper.loadInterstitial();

        setupToolbar();
        setupWidgetList();
        setupViews();
    }

}
