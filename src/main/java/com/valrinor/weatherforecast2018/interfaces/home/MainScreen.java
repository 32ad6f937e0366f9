/*
 * Runs the home screen: a swipeable pager of weather pages, one per address, with a side menu,
 * ads, location detection and network and GPS prompts. Addresses come from HomePresenter through
 * showAddresses. That method keeps the page views that are still valid, rebuilds the pager
 * adapter, and then creates page views one at a time on a 500 ms chain. When there is more than
 * one address the pager wraps: index 0 and the last index are clone pages, and selecting one jumps
 * to a real page on the opposite side. The flags stopped, destroyed and pendingAddressUpdate hold
 * back address updates and navigation while the activity is in the background, and onResume
 * replays them. The locating flag lets only one location request run at a time across the network,
 * GPS and permission dialogs.
 */
package com.valrinor.weatherforecast2018.interfaces.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseActivity;
import com.valrinor.weatherforecast2018.core.ads.AppOpenManager;
import com.valrinor.weatherforecast2018.core.ads.InterstitialAdManager;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.interfaces.customviews.CirclePageIndicator;
import com.valrinor.weatherforecast2018.interfaces.customviews.CustomViewPager;
import com.bumptech.glide.Glide;
import com.valrinor.weatherforecast2018.interfaces.daily.DailyActivity;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherFragmentListener;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherView;
import com.valrinor.weatherforecast2018.interfaces.home.pager.WeatherPagerAdapter;
import com.valrinor.weatherforecast2018.interfaces.hourly.HourlyActivity;
import com.valrinor.weatherforecast2018.interfaces.mylocation.MyLocationActivity;
import com.valrinor.weatherforecast2018.interfaces.navmenu.NavigationMenu;
import com.valrinor.weatherforecast2018.interfaces.radar.RadarActivity;
import com.valrinor.weatherforecast2018.interfaces.radar.helpers.WindyHelper;
import com.valrinor.weatherforecast2018.interfaces.themes.ThemeWidgetsActivity;
import com.valrinor.weatherforecast2018.services.LocationService;
import com.valrinor.weatherforecast2018.services.notifications.ongoing.OngoingNotificationService;
import com.valrinor.weatherforecast2018.utils.DisplayUtils;
import com.valrinor.weatherforecast2018.utils.PrefHelper;
import com.valrinor.weatherforecast2018.utils.WeatherTextUtils;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.AdHolder;
import com.valrinor.weatherforecast2018.ads.AdsHelper;
import com.valrinor.weatherforecast2018.ads.PermissionHelper;
import com.valrinor.weatherforecast2018.notification.LockScreenController;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as HomeView for the presenter and also as the listener for the navigation menu and the
 * weather pages; setNavigationMenuListener and asHomeCallbacks both pass this instance.
 */
public class MainScreen extends BaseActivity implements HomeView, View.OnClickListener {

    private WeatherPagerAdapter pagerAdapter;
    private NavigationMenu navigationMenu;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.fr_navigation_menu)
    FrameLayout frNavigationMenu;
    @BindView(R.id.fr_splash)
    FrameLayout frSplash;
    @BindView(R.id.ll_adview_banner)
    LinearLayout llAdsBanner;
    @BindView(R.id.view_pager_addresses)
    CustomViewPager viewPagerAddresses;
    @BindView(R.id.circle_page_indicator)
    CirclePageIndicator circlePageIndicator;
    /**
     * Page views keyed by address id, with the edge clones stored under "first_" + id and "last_"
     * + id. The pager adapter receives this same map. rebuildWeatherViews swaps in a new map, and
     * setupPager then hands that new map to a new adapter.
     */
    private Map<String, WeatherView> weatherViews = new HashMap<>();
    /**
     * Working copy of the presenter's list; showAddresses clears and refills it instead of
     * replacing the reference, so the adapter built in setupPager sees the same list object.
     */
    private List<Address> addresses = new ArrayList<>();

    private HomePresenter presenter;
    private Context context;
    private Handler handler = new Handler();
    /**
     * The refresh last posted by schedulePageRefresh, kept so that the next call can cancel it
     * before posting its own.
     */
    private Runnable pendingPageRunnable;

    private MaterialDialog wifiDialog;
    private MaterialDialog gpsDialog;

    /**
     * Set in onStop and releaseResources and cleared only in onRestart; showAddresses and the
     * posted page-creation steps check it. destroyed is set only in releaseResources and never
     * cleared, so scheduleLoadPages stops for good after it is set.
     */
    private volatile boolean stopped = false;
    private volatile boolean destroyed = false;
    /**
     * radarOpen is true from launching RadarActivity until the next onResume, and while it holds
     * the NAVIGATE_PAGE broadcast is ignored. locating marks a location request in progress;
     * onLocationRequested returns early while it is true, so every cancel and dead-end path resets
     * it.
     */
    private boolean radarOpen = false, locating = false;
    /**
     * Set when showAddresses arrives while stopped. onResume then asks for a reload, and until it
     * completes any navigation request is parked in pendingAddressName.
     */
    private boolean pendingAddressUpdate = false;
    /**
     * Pager index last reported by onPageSelected; it stays -1 until a page is first selected.
     */
    private int currentPage = -1;
    /**
     * Address name to navigate to once the pager is rebuilt; an empty string means none is parked.
     * navigateToAddress and navigatePendingAddress reset it after use.
     */
    private String pendingAddressName = "";

    /**
     * The callback registered here only logs the result code. Registration happens in the
     * constructor because the AndroidX result API requires it before the activity starts.
     */
    public MainScreen() {
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() != Activity.RESULT_OK) {
                    DebugLog.logd("Permission Deny !! ");
                }
                DebugLog.logd("onActivityResult");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        DebugLog.logd("MainScreen :: start");
        AppOpenManager.startupHandled = true;
        ButterKnife.bind(this);
        initBindings();
        //Init
        presenter = new HomePresenter(context);
        presenter.setView(this);
        UtilsLib.preventCrashError(context);
        WeatherUtils.resetBackgroundResId();
        setupNavigationMenu();
        handleIntentNavigation();
        checkPermissions();
        try {
            // Both receivers stay registered until onDestroy, so they also fire while the screen
            // is stopped. A failure to register is swallowed so that startup continues.
            registerReceiver(navigateReceiver, new IntentFilter("RECEIVER_APPLICATION"));
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ex) {
        }
        startService(new Intent(context, LocationService.class));

        AppPreferences.setScreenHeight(context, DisplayUtils.getScreenHeight(context));
        // Addresses are requested after the views, the presenter and the receivers exist; the
        // result arrives through showAddresses.
        presenter.loadAddresses();
        loadAds();
    }

    /**
     * Loads the native, banner and interstitial ads. The banner container is set to GONE right
     * after its load call, so loading does not make it visible.
     */
    public void loadAds() {
        AdsHelper.loadNativeAd(this, R.layout.ad_native_adapter);
        AdsHelper.loadBannerAd(this, llAdsBanner);
        llAdsBanner.setVisibility(View.GONE);
        InterstitialAdManager.getInstance(context).loadInterstitial();
    }

    public void initBindings() {
    }

    /**
     * Shows the splash overlay, which onDataLoaded hides again, and places the navigation menu
     * inside the drawer frame with this activity as its listener.
     */
    public void setupNavigationMenu() {
        frSplash.setVisibility(View.VISIBLE);
        navigationMenu = new NavigationMenu(this.context);
        navigationMenu.setNavigationMenuListener(this);
        frNavigationMenu.addView(navigationMenu);
    }

    /**
     * A launch intent carrying "address_name" selects that address's page. The jump is posted 150
     * ms later; if the addresses have not arrived by then, navigateToAddress finds no match and
     * does nothing.
     */
    public void handleIntentNavigation() {
        final Intent intent = getIntent();
        if (intent.getExtras() != null) {
            final String addressID = intent.getExtras().getString("address_name");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToAddress(addressID);
                }
            }, 150);
        }
    }

    /**
     * Handles the "RECEIVER_APPLICATION" broadcast. The action NAVIGATE_PAGE jumps to the named
     * address unless the radar screen is open; any other action goes to the presenter as a
     * location result, and only while the presenter still exists.
     */
    BroadcastReceiver navigateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getExtras() != null) {
                if (intent.getExtras().getString("action").equals("NAVIGATE_PAGE")) {
                    if (!radarOpen) {
                        final String addressID = intent.getExtras().getString("address_name");

                        DebugLog.loge("address_navigate: " + pendingAddressName);
                        // While an address reload is pending, the pager is about to be rebuilt, so
                        // the name is stored instead; navigatePendingAddress applies it after
                        // setupPager.
                        if (pendingAddressUpdate) {
                            pendingAddressName = addressID;
                            return;
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                navigateToAddress(addressID);
                            }
                        }, 150);
                    }
                } else {
                    if (presenter != null) {
                        presenter.handleLocationResult(intent);
                    }
                }
            }
        }
    };

    /**
     * Matches addressID against formattedAddress rather than id, then selects that page. With more
     * than one address the real pages start at index 1 after the leading clone, hence position +
     * 1. For example, the third address (position 2) of four is pager index 3. With a single
     * address there is no clone, so the index is used as is. If no address matches,
     * pendingAddressName is left untouched.
     */
    private void navigateToAddress(String addressID) {
        for (int position = 0; position < addresses.size(); position++) {
            try {
                if (addresses.get(position).formattedAddress.equals(addressID)) {
                    if (addresses.size() > 1) {
                        setCurrentPage(position + 1, false);
                    } else {
                        setCurrentPage(position, false);
                    }
                    pendingAddressName = "";
                    return;
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    /**
     * When the connection comes back, it closes the network dialog, retries location, and reloads
     * the current page's data. Events reporting a disconnection do nothing.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (UtilsLib.isNetworkConnect(context)) {
                    if (wifiDialog != null && wifiDialog.isShowing()) {
                        wifiDialog.dismiss();
                    }
                    checkLocationAndFetch();
                    if (pagerAdapter != null) {
                        pagerAdapter.reloadData(currentPage);
                    }
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    };

    /**
     * On KitKat and later this returns true only in high-accuracy mode. Battery-saving and
     * device-only modes return false, and checkLocationAndFetch answers that with the low-accuracy
     * dialog. If the setting is missing, the mode stays 0 (LOCATION_MODE_OFF), so the result is
     * false. Older releases count any non-empty allowed-providers string as enabled.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF && (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        } else {
            String locationProviders = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Reloads the data of the page at currentPage, provided the adapter exists.
     */
    @Override
    public void showNotificationSet() {
        if (pagerAdapter != null) {
            pagerAdapter.reloadData(currentPage);
        }
    }

    /**
     * Falls back to the location by network address.
     */
    @Override
    public void onLocationFailed() {
        presenter.requestLocationFromNetwork();
    }

    /**
     * Only copies the presenter's progress state into locating; no view is shown or hidden here.
     */
    @Override
    public void setProgressVisible(boolean isShow) {
        locating = isShow;
    }

    /**
     * When offline, opening the menu shows the network dialog; when online, nothing happens.
     */
    @Override
    public void onMenuOpened() {
        if (!WeatherUtils.isNetworkConnected(this)) {
            onPageReady();
            return;
        }
    }

    @Override
    public void closeMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Shows the network-required dialog, and never more than one at a time. The message is
     * stronger when the presenter has no cached weather to fall back on. Cancel ends the current
     * location request. Turn on opens the Wi-Fi settings with request code 800, which
     * onActivityResult handles.
     */
    @Override
    public void onPageReady() {
        if (wifiDialog != null && wifiDialog.isShowing()) {
            return;
        }
        String message = context.getString(R.string.lbl_require_network_connect);

        if (!presenter.hasCachedData()) {
            message = context.getString(R.string.lbl_alert_not_connect);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(message);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);

        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_turn_on));
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                locating = false;
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(i, 800);
            }
        });
        wifiDialog = builder.build();
        try {
            wifiDialog.show();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

    }

    /**
     * Opens the location manager only when online; otherwise it shows the network dialog.
     */
    @Override
    public void onManageLocations() {
        if (UtilsLib.isNetworkConnect(context)) {
            startActivity(new Intent(context, MyLocationActivity.class));
        } else {
            onPageReady();
        }
    }

    /**
     * Starts a location request. locating is set first, so repeated calls return early until some
     * path clears it. The pager first moves to the first real page and applies any parked address.
     * If offline, the network dialog appears, and locating stays set until its Cancel button, an
     * offline return from Wi-Fi settings, or a later check clears it.
     */
    @Override
    public void onLocationRequested() {
        if (locating) return;
        locating = true;
        navigatePendingAddress();
        if (!UtilsLib.isNetworkConnect(context)) {
            onPageReady();
            return;
        }
        checkLocationAndFetch();
    }

    /**
     * While stopped, the list is not applied at all; only pendingAddressUpdate is set, and
     * onResume asks the presenter to reload so the data arrives again. Otherwise the list is
     * copied in, the views of removed addresses are destroyed, and the pager is rebuilt from
     * scratch.
     */
    @Override
    public void showAddresses(ArrayList<Address> addresses) {
        if (stopped) {
            this.pendingAddressUpdate = true;
            return;
        }
        this.addresses.clear();
        this.addresses.addAll(addresses);
        rebuildWeatherViews();
        setupPager();
        onDataReady();
    }

    @Override
    public void showOngoingNotification() {
        startService(new Intent(this.context, OngoingNotificationService.class));
    }

    /**
     * Returns whether the network is connected; checkPermissions requests permissions only when
     * this is true.
     */
    @Override
    public boolean isAwaitingLocation() {
        if (UtilsLib.isNetworkConnect(context)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSettingsRequested() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Runs the presenter's first-run handling. Then, when online, it requests location permission
     * if GPS use is on in the settings, and phone-state permission if the lock screen is enabled.
     * Granting storage permission (code 1003) calls this method again.
     */
    public void checkPermissions() {
        presenter.handleFirstRun();
        if (isAwaitingLocation()) {
            if (AppDataStore.getAppSettings(context).isUsingGPS && !PermissionHelper.getInstance().hasLocationPermission(context)) {
                PermissionHelper.getInstance().requestLocationPermission(context);
            }
            if (presenter.isLockScreenEnabled() && !PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
                PermissionHelper.getInstance().requestPhoneStatePermission(context);
            }
        }
    }

    /**
     * Only asks PermissionHelper for the overlay permission; the lock screen is switched on later,
     * in the 1002 branch of onActivityResult.
     */
    @Override
    public void onMapRequested() {
        PermissionHelper.getInstance().requestOverlayPermission(context);
    }

    /**
     * Code 1005 returns from the location-source settings opened by the low-accuracy dialog. If
     * GPS is now on, detection is retried; otherwise the request ends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1005) {
            if (WeatherUtils.isGpsEnabled(context)) {
                checkLocationAndFetch();
            } else {
                locating = false;
            }
        }
        // 800 comes back from the Wi-Fi settings of the network dialog; still offline, the request
        // ends so a later one is not blocked.
        if (requestCode == 800 && !UtilsLib.isNetworkConnect(context)) {
            locating = false;
        }
        // Code 808 returns from RadarActivity with the address chosen there. The same deferral as
        // in the broadcast applies when a reload is pending.
        if (requestCode == 808 && data != null) {
            if (data != null && data.getExtras() != null) {
                final String addressID = data.getExtras().getString("address_name");
                DebugLog.loge("address_navigate: " + pendingAddressName);
                if (pendingAddressUpdate) {
                    pendingAddressName = addressID;
                    return;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateToAddress(addressID);
                    }
                }, 150);
                // noOfAddresses is the last pager index, so passing it lets schedulePageRefresh
                // skip the trailing clone. The refresh then runs only if currentPage is still this
                // page a second later.
                int noOfAddresses = viewPagerAddresses.getAdapter().getCount() - 1;
                schedulePageRefresh(currentPage, noOfAddresses);
            }
        }

        // Code 1002: when overlays are allowed, the lock screen is enabled and started, and
        // phone-state permission is requested if it is still missing. Otherwise a toast reports
        // the denial.
        if (requestCode == 1002) {
            if (PermissionHelper.getInstance().canDrawOverlays(context)) {
                presenter.setLockScreen(true);
                LockScreenController.startLockScreen(context);
                if (!PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
                    PermissionHelper.getInstance().requestPhoneStatePermission(context);
                }
            } else {
                WeatherUtils.showToast(context, context.getString(R.string.lbl_alert_overlay_permission_denied));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both handled ids break without doing anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_weather_theme:
                break;
            case R.id.iv_share_weather:
                break;

        }
    }

    /**
     * Returns the live map, not a copy. A reference held by a caller goes stale once
     * rebuildWeatherViews swaps in a new map.
     */
    public Map<String, WeatherView> getWeatherViews() {
        return weatherViews;
    }

    /**
     * Back closes the drawer first; the rate and exit flow runs only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            handleBackPress();
        }
    }

    /**
     * releaseResources may already have run from the exit dialog. A second call finds the map
     * empty and the presenter and menu null, so nothing is destroyed twice. Unregistering is
     * wrapped in a try block to match the guarded registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        releaseResources();
        try {
            unregisterReceiver(navigateReceiver);
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        super.onDestroy();
    }

    /**
     * With several addresses, it first selects index 1, the first real page after the leading
     * clone, then applies any parked name and refreshes that page. With one address or none it
     * does nothing, and any parked name stays.
     */
    private void navigatePendingAddress() {
        if (viewPagerAddresses != null && addresses.size() > 1) {
            try {
                setCurrentPage(1, false);
                if (!this.pendingAddressName.isEmpty()) {
                    DebugLog.loge("address_navigate: " + pendingAddressName);
                    navigateToAddress(pendingAddressName);
                    refreshCurrentPageView();
                    pendingAddressName = "";
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    /**
     * Only hides the progress indicator; the message is not displayed.
     */
    @Override
    public void showError(String message) {
        hideProgress();
    }

    /**
     * An empty displayLanguage means no language has been recorded yet, so the first resume only
     * records it, which onResume does right after this call. On later resumes a mismatch rebuilds
     * the pager.
     */
    private void checkLanguageChange() {
        if (!WeatherUtils.displayLanguage.isEmpty()) {
            if (!Locale.getDefault().getDisplayLanguage().equals(WeatherUtils.displayLanguage)) {
                setupPager();
                WeatherUtils.displayLanguage = Locale.getDefault().getDisplayLanguage();
            }
        }
    }

    /**
     * Chooses how to locate the device. If location is disabled in the presenter's settings or
     * there is no network, the request ends. With permission: GPS on in high-accuracy mode starts
     * the location service; GPS on in a lower mode prompts for high accuracy; GPS off prompts only
     * during an active request. Without permission, it falls back to network location during an
     * active request, when there is at most one address, or when the first address is the
     * current-location entry still at coordinates 0,0.
     */
    private void checkLocationAndFetch() {
        if (!presenter.isLocationEnabled() || !UtilsLib.isNetworkConnect(context)) {
            locating = false;
            return;
        }
        if (PermissionHelper.getInstance().hasLocationPermission(context)) {
            if (WeatherUtils.isGpsEnabled(context)) {
                if (isLocationEnabled()) {
                    showDetectingLocation();
                    WeatherUtils.startLocationService(context);
                } else {
                    showGpsLowAccuracyDialog();
                }
            } else if (this.locating) {
                showLocationServiceDialog();
            }
        } else if (this.locating || this.addresses.size() <= 1 || (this.addresses.get(0).isCurrentAddress && this.addresses.get(0).latitude == 0.0d && this.addresses.get(0).longitude == 0.0d)) {
            showDetectingLocation();
            presenter.requestLocationFromNetwork();
        }
    }

    /**
     * Goes back to index 1, the first real page when pages wrap, and closes the drawer.
     */
    @Override
    public void prepareAction() {
        if (viewPagerAddresses != null && addresses.size() > 1) {
            setCurrentPage(1, false);
        }
        closeMenu();
    }

    /**
     * Applies the flag to the lock-address view of every stored page, the clones included.
     */
    private void setAdsEnabledOnPages(boolean enabled) {
        for (String key : weatherViews.keySet()) {
            if (weatherViews.get(key) != null) {
                weatherViews.get(key).setLockAddressVisible(enabled);
            }
        }
    }

    // Clone pages at both ends let the pager wrap around.
    private void createEdgePages() {
        if (stopped) return;

        // Runs on every scheduleLoadPages step but builds each clone only once, guarded by its
        // key. The leading clone loads the address at adapter index 0 and the trailing clone the
        // address at the last index; only the trailing one is flagged with setClonePage. The
        // lock-address view is shown once WeatherUtils.addressCount reaches 4, the same rule
        // createWeatherView uses.
        if (pagerAdapter.getCount() > 1) {
            if (!weatherViews.containsKey("first_" + pagerAdapter.getAddressId(0))) {
                WeatherView weatherView = new WeatherView(context, this);
                weatherView.load(0, pagerAdapter.getAddressId(0));
                if (WeatherUtils.addressCount >= 4) {
                    weatherView.setLockAddressVisible(true);
                } else {
                    weatherView.setLockAddressVisible(false);
                }
                weatherViews.put("first_" + pagerAdapter.getAddressId(0), weatherView);
                DebugLog.loge("first_" + pagerAdapter.getAddressId(0));
            }
            if (!weatherViews.containsKey("last_" + pagerAdapter.getAddressId(pagerAdapter.getCount() - 1))) {
                WeatherView weatherView = new WeatherView(context, this);
                weatherView.load(pagerAdapter.getCount() - 1, pagerAdapter.getAddressId(pagerAdapter.getCount() - 1));
                weatherView.setClonePage(true);
                if (WeatherUtils.addressCount >= 4) {
                    weatherView.setLockAddressVisible(true);
                } else {
                    weatherView.setLockAddressVisible(false);
                }
                weatherViews.put("last_" + pagerAdapter.getAddressId(pagerAdapter.getCount() - 1), weatherView);
                DebugLog.loge("last_" + pagerAdapter.getAddressId(pagerAdapter.getCount() - 1));
            }
        }
    }

    /**
     * Hides the splash overlay that has been visible since setupNavigationMenu.
     */
    @Override
    public void onDataLoaded() {
        frSplash.setVisibility(View.GONE);
    }

    @Override
    public void onDataReady() {
        super.onDataReady();
    }

    /**
     * The listener is attached to the indicator, which setupPager bound to the pager, so
     * selections reach it through the indicator.
     */
    private void setupPageListener() {
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Makes the pages wrap. 300 ms after a clone page is selected, the pager jumps without
            // animation to a real page on the other side. With 5 pages (indices 0 to 4), selecting
            // 0 jumps to 3 and selecting 4 jumps to 1. Every selection also schedules a debounced
            // data refresh.
            @Override
            public void onPageSelected(final int position) {
                currentPage = position;
                final int noOfAddresses = viewPagerAddresses.getAdapter().getCount() - 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (position == 0 && addresses.size() > 1) {
                            setCurrentPage(noOfAddresses - 1, false);
                        } else if (position == noOfAddresses && addresses.size() > 1) {
                            setCurrentPage(1, false);
                        }
                    }
                }, 300);
                schedulePageRefresh(position, noOfAddresses);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Debounces refreshes: each call cancels the one still waiting, so during fast swiping only
     * the last runs, 1 s later. The data reload is skipped for the clone indices 0 and count,
     * while locating, or when the user has moved off the page. The current page's view is
     * refreshed whenever the adapter exists.
     */
    private void schedulePageRefresh(final int page, final int count) {
        if (handler == null) handler = new Handler();
        if (pendingPageRunnable != null) {
            handler.removeCallbacks(pendingPageRunnable);
        }
        pendingPageRunnable = new Runnable() {
            @Override
            public void run() {
                if (pagerAdapter != null) {
                    try {
                        if (page != 0 && page != count && !locating) {
                            if (page == currentPage) {
                                pagerAdapter.reloadData(page);
                            }
                        }
                    } catch (Exception ex) {
                        DebugLog.loge(ex);
                    }
                    refreshCurrentPageView();
                }
            }
        };
        handler.postDelayed(pendingPageRunnable, 1000);
    }


    /**
     * destroyed and stopped are set first, so any queued scheduleLoadPages step returns without
     * building views. Every page view is then destroyed, the presenter is detached and set to null
     * (the broadcast receiver checks for that), and the menu is torn down.
     */
    private void releaseResources() {
        destroyed = true;
        stopped = true;
        if (weatherViews != null && !weatherViews.isEmpty()) {
            for (String weatherID : weatherViews.keySet()) {
                weatherViews.get(weatherID).destroy();
            }
            weatherViews.clear();
        }
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
        if (navigationMenu != null) {
            navigationMenu.onDestroy();
            navigationMenu = null;
        }
    }

    /**
     * Shares the stored weather of the current address together with the app settings; if no
     * current address is stored, nothing happens.
     */
    @OnClick(R.id.btn_share_home)
    void openShare() {
        Address address = AppDataStore.getCurrentAddress(context);
        if (address == null) return;
        WeatherEntity data = AppDataStore.getWeatherEntity(context, address.id);
        WeatherTextUtils.shareWeather(context, data, AppDataStore.getAppSettings(context));
    }

    @OnClick(R.id.btn_add_widget_home)
    void openWidgets() {
        Intent intent = new Intent(context, ThemeWidgetsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Looks up the view under the adapter's address id for currentPage and refreshes it. A missing
     * view is skipped, and an exception from the lookup is only logged.
     */
    public void refreshCurrentPageView() {
        try {
            if (pagerAdapter != null && weatherViews.get(pagerAdapter.getAddressId(currentPage)) != null) {
                weatherViews.get(pagerAdapter.getAddressId(currentPage)).refreshWeather();
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Registers a view built elsewhere and hands the updated map to the adapter; pagerAdapter must
     * already exist.
     */
    public void addWeatherView(String addressId, WeatherView weatherView) {
        weatherViews.put(addressId, weatherView);
        pagerAdapter.setWeatherViews(weatherViews);
    }

    /**
     * Each call builds a fresh adapter, both on address updates and on language changes, around
     * the shared addresses list and weatherViews map. It then returns to the first real page and
     * starts building page views from index 1. Any exception is swallowed.
     */
    private void setupPager() {
        try {
            pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), context, addresses, weatherViews, this);
            viewPagerAddresses.setAdapter(pagerAdapter);
            circlePageIndicator.setViewPager(viewPagerAddresses);
            circlePageIndicator.setRadius(3 * getResources().getDisplayMetrics().density);
            circlePageIndicator.setClickable(false);
            setupPageListener();
            navigatePendingAddress();
            scheduleLoadPages(1);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the view for the address at position once, keyed by its id, loads it, and hands the
     * map to the adapter again. An out-of-range position or a stopped activity does nothing.
     */
    private void createWeatherView(int position) {
        try {
            if (stopped) return;

            if (position < addresses.size()) {
                if (!weatherViews.containsKey(addresses.get(position).id)) {
                    DebugLog.logd("AddressID: " + addresses.get(position).id);
                    WeatherView weatherView = new WeatherView(context, this);
                    weatherView.load(position, addresses.get(position).id);
                    if (WeatherUtils.addressCount >= 4) {
                        weatherView.setLockAddressVisible(true);
                    } else {
                        weatherView.setLockAddressVisible(false);
                    }
                    weatherViews.put(addresses.get(position).id, weatherView);
                    pagerAdapter.setWeatherViews(weatherViews);
                }
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Spreads view creation over time: each step, 500 ms apart, ensures the edge clones exist,
     * builds one page, and schedules the next index. With 3 addresses and a start at 1, steps 1
     * and 2 build views, and step 3 only checks the clones and ends the chain. Stopping breaks the
     * chain, and onRestart does not restart it; only a new setupPager does.
     */
    private void scheduleLoadPages(final int pageIndex) {
        if (addresses.size() < 1 || destroyed) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stopped) return;
                createEdgePages();
                if (pageIndex <= (addresses.size() - 1)) createWeatherView(pageIndex);
                if (pageIndex <= (addresses.size() - 1)) {
                    scheduleLoadPages(pageIndex + 1);
                }
            }
        }, 500);

    }

    /**
     * The argument is a pager index; values outside 0 to count - 1 are ignored.
     */
    public void setCurrentPage(int addressID, boolean animated) {
        if (addressID >= 0 && addressID <= pagerAdapter.getCount() - 1) {
            try {
                viewPagerAddresses.setCurrentItem(addressID, animated);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Moves the views whose id is still in the address list into a new map, then destroys
     * everything left in the old one. That includes the views of removed addresses and every
     * first_ and last_ clone, whose prefixed keys never match an id. createEdgePages rebuilds the
     * clones after setupPager.
     */
    private void rebuildWeatherViews() {
        Map<String, WeatherView> weatherViewsResetList = new HashMap<>();
        int noOfAddresses = addresses.size();
        for (int i = 0; i < noOfAddresses; i++) {
            if (weatherViews.containsKey(addresses.get(i).id)) {
                weatherViewsResetList.put(addresses.get(i).id, weatherViews.get(addresses.get(i).id));
                weatherViews.remove(addresses.get(i).id);
            }
        }
        clearWeatherViews();
        weatherViews = weatherViewsResetList;
    }

    /**
     * Each view is destroyed before the map is cleared, so no entry is dropped without being
     * destroyed.
     */
    private void clearWeatherViews() {
        for (Map.Entry<String, WeatherView> entry : weatherViews.entrySet()) {
            weatherViews.get(entry.getKey()).destroy();
            DebugLog.logd("Key: " + entry.getKey());
        }
        weatherViews.clear();
    }

    /**
     * Under memory pressure, every page except the visible one releases its heavy views and pauses
     * updates. The visible page only reloads its map, and only at TRIM_MEMORY_RUNNING_CRITICAL.
     */
    public void trimWeatherViews(int level) {
        if (pagerAdapter == null) {
            return;
        }
        String activeAddressID = pagerAdapter.getAddressId(currentPage);
        for (Map.Entry<String, WeatherView> entry : weatherViews.entrySet()) {
            if (!String.valueOf(entry.getKey()).equals(activeAddressID)) {
                weatherViews.get(entry.getKey()).releaseHeavyViews();
                weatherViews.get(entry.getKey()).pauseUpdates();
                continue;
            }
            if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
                weatherViews.get(entry.getKey()).refreshMap();
            }
        }
    }

    @Override
    public void setLocationButtonVisible(boolean visible) {
        setAdsEnabledOnPages(visible);
    }

    /**
     * The count is read before it is incremented. Until the app is rated, presses 1, 4, 7 and so
     * on (counts 0, 3, 6) show the rate dialog, and the other presses show the exit dialog. Once
     * the app is rated, every press goes to the exit dialog.
     */
    private void handleBackPress() {
        int count = AppPreferences.getIntPreference("KEY_COUNT_BACK", this, 0);
        AppPreferences.saveInt("KEY_COUNT_BACK", count + 1, this);

        if (!PrefHelper.isRated(this)) {
            if (count % 3 == 0) {
                PrefHelper.showRateDialog(this, 0);
            } else {
                showExitDialog();
            }
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        boolean shouldShow = SharedPreference.getBoolean(context, "EXIT_APP_PREF", Boolean.FALSE);
        // "Never show again" was ticked: close at once.
        if (shouldShow) {
            releaseResources();
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        // The dialog's ad container receives the native ad held in AdHolder.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
        LinearLayout ll_ads_container = dialogView.findViewById(R.id.ll_ads_container_exit);
        AdsHelper.showAdView(ll_ads_container, AdHolder.nativeAdView);
        // The preference is written on every toggle, so it sticks even if the user then taps No.
        CheckBox checkBox = dialogView.findViewById(R.id.cb_never_show_again);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreference.setBoolean(context, "EXIT_APP_PREF", b);
            }
        });
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Resources are released at once, and finish is posted 150 ms later, after the
                // dialog has been dismissed.
                releaseResources();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 150);
            }
        });

        builder.setNegativeButton(R.string.msg_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        try {
            builder.show();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

    }

    /**
     * Stops the pager's parent views from intercepting the current touch gesture.
     */
    @Override
    public void onWeatherUpdated() {
        viewPagerAddresses.requestDisallowInterceptTouchEvent(true);
    }

    public void showDetectingLocation() {
        showProgress(context.getString(R.string.lbl_detecting_location));
    }

    /**
     * Glide's caches are trimmed first, then the page views, before the framework handler runs.
     */
    @Override
    public void onTrimMemory(final int level) {
        DebugLog.loge("\n **************** \nonTrimMemory level: " + level + "\n ****************");
        Glide.get(context).onTrimMemory(level);
        trimWeatherViews(level);
        super.onTrimMemory(level);
    }

    /**
     * Opens the radar for the address inside the interstitial's onAdSkipped callback, using
     * request code 808 so the address chosen there comes back to onActivityResult. radarOpen mutes
     * the navigation broadcast in the meantime. onAdClosed only preloads the next ad.
     */
    @Override
    public void onAddressSelected(final Address address) {
        InterstitialAdManager.peekInstance().showInterstitial(new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdSkipped() {
                Intent intent = new Intent(context, RadarActivity.class);
                intent.putExtra("ADDRESS_ID", address.id);
                startActivityForResult(intent, 808);
                radarOpen = true;
            }

            @Override
            public void onAdClosed() {
                InterstitialAdManager.peekInstance().preload();
            }
        });
    }

    /**
     * Shown when location is on but not in high-accuracy mode. Settings opens the location sources
     * with code 1005; Cancel ends the request.
     */
    private void showGpsLowAccuracyDialog() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.lbl_alert_gps_low_accuracy_mode);
        builder.cancelable(false);
        builder.negativeText(R.string.lbl_cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                locating = false;
            }
        });
        builder.positiveText(R.string.lbl_settings);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1005);
            }
        });
        builder.build().show();
    }

    /**
     * At most one copy is shown at a time. Cancel ends the request, first falling back to network
     * location when there is at most one address. Turn on opens the location settings through
     * PermissionHelper.
     */
    public void showLocationServiceDialog() {
        if (gpsDialog != null && gpsDialog.isShowing()) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(context.getString(R.string.lbl_require_location_service));
        builder.canceledOnTouchOutside(true);
        builder.cancelable(false);

        builder.negativeText(context.getString(R.string.lbl_cancel));
        builder.positiveText(context.getString(R.string.lbl_turn_on));
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (addresses.size() <= 1) {
                    showDetectingLocation();
                    presenter.requestLocationFromNetwork();
                }
                locating = false;
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                PermissionHelper.getInstance().openLocationSettings(context);
            }
        });
        gpsDialog = builder.build();
        gpsDialog.show();
    }

    /**
     * Code 1003 is storage: granted re-runs checkPermissions, denied closes the screen. Code 1004
     * is location: granted retries detection if GPS is on and otherwise asks to turn location on.
     * Code 1010 is phone state and only shows a toast on denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DebugLog.loge("requestCode: " + requestCode);
        switch (requestCode) {
            case 1003: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                } else {
                    WeatherUtils.showToast(context, getApplicationContext().getString(R.string.lbl_alert_storage_permission_denied));
                    finish();
                }
            }
            break;

            case 1004: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (WeatherUtils.isGpsEnabled(context)) {
                        checkLocationAndFetch();
                    } else {
                        showLocationServiceDialog();
                    }
                } else {
                    WeatherUtils.showToast(context, getApplicationContext().getString(R.string.lbl_alert_location_permission_denied));
                }
            }
            break;
            case 1010: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    WeatherUtils.showToast(context, getApplicationContext().getString(R.string.lbl_alert_phone_state_permission_denied));
                }
            }
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing radarOpen lets the navigation broadcast through again. A pending update is
        // cleared before the reload, so the data that comes back through showAddresses is applied
        // rather than deferred again; stopped is already false, because onRestart ran first.
        this.radarOpen = false;
        if (pendingAddressUpdate) {
            pendingAddressUpdate = false;
            showProgress(context.getString(R.string.lbl_please_wait));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.reloadAddresses();
                }
            }, 100);

        }

        checkLanguageChange();
        // Recorded after the check, so the next resume compares against this value.
        WeatherUtils.displayLanguage = Locale.getDefault().getDisplayLanguage();
    }

    /**
     * Only onRestart clears stopped, so a screen that was stopped accepts address updates again
     * before onResume runs.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        stopped = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Radar dimensions are recomputed on every start.
        updateRadarSize();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Passes the id as "hourly_data_id"; onHourlyDetailRequested passes it as "address_id" to the
     * same activity.
     */
    @Override
    public void onDayHoursRequested(final String addressId, final String addressName, final String timeZone) {
        InterstitialAdManager.peekInstance().showInterstitial(new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdSkipped() {
                Intent intent = new Intent(context, HourlyActivity.class);
                intent.putExtra("hourly_data_id", addressId);
                intent.putExtra("address_name", addressName);
                intent.putExtra("time_zone", timeZone);
                startActivity(intent);
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * As with the other detail requests, the activity opens only in the interstitial's onAdSkipped
     * callback; onAdClosed does nothing.
     */
    @Override
    public void onDailyDetailRequested(final String addressId, final String addressName, final String timeZone) {
        InterstitialAdManager.peekInstance().showInterstitial(new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdSkipped() {
                Intent i = new Intent(context, DailyActivity.class);
                i.putExtra("address_id", addressId);
                i.putExtra("address_name", addressName);
                i.putExtra("time_zone", timeZone);
                startActivity(i);
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onHourlyDetailRequested(final String addressId, final String addressName, final String timeZone) {
        InterstitialAdManager.peekInstance().showInterstitial(new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdSkipped() {
                Intent intent = new Intent(context, HourlyActivity.class);
                intent.putExtra("address_id", addressId);
                intent.putExtra("address_name", addressName);
                intent.putExtra("time_zone", timeZone);
                startActivity(intent);
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Computes the radar area in dp: the full screen width by the screen height minus a 56 dp
     * action bar and the status bar. For example, at density 3 with a 2340 px screen and a 72 px
     * status bar: 2340 - (168 + 72) = 2100 px, stored as 700 dp. The fallback size is the width
     * plus 10 dp by a fixed 240.
     */
    private void updateRadarSize() {
        int width = DisplayUtils.getScreenWidth(context);
        int actionbarHeight = UtilsLib.convertDPtoPixel(context, 56);
        int statusbarHeight = DisplayUtils.getStatusBarHeight(context);
        int height = DisplayUtils.getScreenHeight(context) - (actionbarHeight + statusbarHeight);
        WindyHelper.width = (int) UtilsLib.convertPixelsToDp(context, width);
        WindyHelper.height = (int) UtilsLib.convertPixelsToDp(context, height);
        WindyHelper.fallbackWidth = (int) UtilsLib.convertPixelsToDp(context, width) + 10;
        WindyHelper.fallbackHeight = 200 + 40;
    }

    /**
     * Returns this activity typed as the listener the weather pages call back into.
     */
    public WeatherFragmentListener asHomeCallbacks() {
        return this;
    }

}
