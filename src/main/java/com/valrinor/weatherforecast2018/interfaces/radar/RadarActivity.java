/*
 * Radar screen, built as the view half of a presenter pair with RadarPresenter. onCreate reads an
 * optional address ID from the intent, then hands it to the presenter. The presenter calls back
 * into showAddress, loadRadarContent, setAddLocationState and the other view methods to fill the
 * layout. The screen has a web view for the radar, a drawer navigation menu, a radar-type drop
 * menu and a temperature legend. In Windy mode the web view gets an HTML string and the legend is
 * hidden; otherwise it loads a URL and the legend is shown. A broadcast receiver lets other
 * screens switch the shown address by name. Leaving the screen returns the current address name as
 * the activity result.
 */
package com.valrinor.weatherforecast2018.interfaces.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseActivity;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.radar.RadarType;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.interfaces.mylocation.MyLocationActivity;
import com.valrinor.weatherforecast2018.interfaces.navmenu.NavigationMenu;
import com.valrinor.weatherforecast2018.interfaces.radar.helpers.RadarFacade;
import com.valrinor.weatherforecast2018.interfaces.radar.helpers.WindyHelper;
import com.valrinor.weatherforecast2018.interfaces.radar.views.RadarTypeMenu;
import com.valrinor.weatherforecast2018.interfaces.radar.views.TemperatureRadarView;
import com.valrinor.weatherforecast2018.utils.DisplayUtils;
import com.utility.UtilsLib;

import jp.wasabeef.blurry.Blurry;

public class RadarActivity extends BaseActivity implements RadarView, View.OnClickListener {
    private Context context;
    private RelativeLayout contentLayout;
    private RelativeLayout addLocationLayout;
    private RelativeLayout progressLayout;
    private LinearLayout clickLocationLayout;
    private ImageView forecastButton;
    private ImageView reloadButton;
    private ImageView closeButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView dropMenuButton;
    private TextView progressText;
    private TextView addressText;
    private TextView typeText;
    private ViewGroup dropMenuContainer;
    private WebView webView;
    private ViewGroup menuButton;
    private NavigationMenu navigationMenu;
    private DrawerLayout drawerLayout;
    private FrameLayout navigationMenuFrame;
    private FrameLayout dropMenuFrame;
    private FrameLayout temperatureFrame;
    private RelativeLayout changePageLayout;
    private TemperatureRadarView temperatureView;

    /**
     * Tracks whether the radar-type drop menu is open, so the drop-menu button can toggle it.
     */
    private boolean dropMenuVisible = false;
    /**
     * Formatted name of the address last passed to showAddress. It is returned as the result when
     * the screen closes, and stays "" if no address was ever shown.
     */
    private String addressName = "";

    private RadarPresenter presenter;

    private RadarTypeMenu dropMenuView;
    /**
     * Address ID from the launching intent. It stays "" when none was passed, and the presenter
     * then picks the first saved address.
     */
    private String addressId = "";

    private void toggleDropMenu() {
        // Opening the menu needs a network connection, while closing it never does. So with no
        // connection an open menu can still be closed but a closed one shows a toast.
        if (!dropMenuVisible && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.lbl_alert_not_connect));
        } else {
            dropMenuVisible = !dropMenuVisible;
            if (dropMenuVisible) {
                openDropMenu();
            } else {
                closeDropMenu();
            }
        }
    }

    private void readAddressId() {
        // Must run before the presenter is constructed in onCreate, because the presenter receives
        // addressId only in its constructor.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("ADDRESS_ID")) {
            addressId = getIntent().getStringExtra("ADDRESS_ID");
        }
    }

    /**
     * Registered in onCreate for "RECEIVER_APPLICATION" broadcasts. A "NAVIGATE_PAGE" action
     * carries an address name to switch to.
     */
    BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null)
            {
                String action = intent.getExtras().getString("action");
                if (action.equals("NAVIGATE_PAGE"))
                {
                    final String name = intent.getExtras().getString("address_name");
                    Handler handler = new Handler();
                    // After 150 ms the drop menu is closed and the presenter selects the address
                    // whose formatted name matches. If no address matches, nothing changes.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            closeDropMenu();
                            presenter.selectAddressByName(name);
                        }
                    }, 150);
                }
            }
        }
    };

    private void closeDropMenu() {
        // Closed, so the next tap on the type button opens it again.
        dropMenuVisible = false;
        // Removes any Blurry overlay drawn on the web view, so the radar is visible again once the
        // menu closes.
        Blurry.delete(webView);
        // Removing the menu view matters because openDropMenu adds a fresh RadarTypeMenu on every
        // open. Without this, menus would stack up.
        dropMenuFrame.removeAllViews();
        dropMenuFrame.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        // The temperature legend comes back only outside Windy mode, matching what init shows.
        if (!RadarFacade.useWindy) {
            temperatureFrame.setVisibility(View.VISIBLE);
        }
        dropMenuButton.setVisibility(View.VISIBLE);
    }

    private void showForecastLayout() {
        // In Windy mode the temperature legend stays hidden and the forecast button is shown. The
        // page-change row is centred vertically.
        temperatureFrame.setVisibility(View.GONE);
        forecastButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) changePageLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        changePageLayout.setLayoutParams(layoutParams);
    }

    private void updateScreenSize() {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // The usable height leaves out a 56 dp bar and the status bar. Both results are stored in
        // dp on WindyHelper's static fields. For example, a 1080 x 1920 px screen at density 3
        // with a 72 px status bar gives 1920 - (168 + 72) = 1680 px, which is 560 dp, and a width
        // of 360 dp.
        int screenHeight = DisplayUtils.getScreenHeight(context) - (UtilsLib.convertDPtoPixel(context, 56) + DisplayUtils.getStatusBarHeight(context));
        WindyHelper.width = (int) UtilsLib.convertPixelsToDp(context, screenWidth);
        WindyHelper.height = (int) UtilsLib.convertPixelsToDp(context, screenHeight);
    }

    private void openDropMenu() {
        // The drop-menu button is hidden while the close button is shown, so only one of them is
        // tappable at a time.
        dropMenuFrame.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        dropMenuButton.setVisibility(View.GONE);
        temperatureFrame.setVisibility(View.GONE);
        if (dropMenuFrame != null) {
            // A new menu view is built on every open and given this activity as its
            // RadarTypeListener.
            dropMenuView = new RadarTypeMenu(getContext(), this);
            dropMenuFrame.addView(dropMenuView);
        }
    }

    private void init() {
        contentLayout = findViewById(R.id.rl_content_radar);
        addLocationLayout = findViewById(R.id.rl_add_location);
        progressLayout = findViewById(R.id.rl_progress);
        clickLocationLayout = findViewById(R.id.ll_click_location_address);
        forecastButton = findViewById(R.id.iv_weather_forecast);
        reloadButton = findViewById(R.id.btn_radar_reload);
        closeButton = findViewById(R.id.iv_close_radar);
        dropMenuButton = findViewById(R.id.iv_drop_menu);
        nextButton = findViewById(R.id.iv_next_radar);
        previousButton = findViewById(R.id.iv_previous_radar);
        webView = findViewById(R.id.web_view_radar);
        progressText = findViewById(R.id.tv_progress);
        addressText = findViewById(R.id.tv_address_radar);
        typeText = findViewById(R.id.tv_type_radar);
        dropMenuContainer = findViewById(R.id.btn_drop_menu_radar);
        menuButton = findViewById(R.id.btn_menu_radar);
        drawerLayout = findViewById(R.id.drawer_layout_radar);
        navigationMenuFrame = findViewById(R.id.fr_navigation_menu_radar);
        changePageLayout = findViewById(R.id.fr_change_page);
        dropMenuFrame = findViewById(R.id.fr_drop_menu_radar);
        temperatureFrame = findViewById(R.id.fr_temperature_radar);

        // Both the content and the add-location panels start hidden. The presenter's
        // updateAddressState later picks which one appears.
        contentLayout.setVisibility(View.GONE);
        addLocationLayout.setVisibility(View.GONE);
        forecastButton.setVisibility(View.GONE);

        navigationMenu = new NavigationMenu(context);
        // The activity is the menu's listener through RadarView, which extends
        // NavigationMenuListener.
        navigationMenu.setNavigationMenuListener(this);
        navigationMenuFrame.addView(navigationMenu);

        menuButton.setOnClickListener(this);
        dropMenuContainer.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        clickLocationLayout.setOnClickListener(this);
        forecastButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        addressText.setOnClickListener(this);

        // Screen size is computed here, before onCreate calls presenter.loadInitialState, so
        // WindyHelper has its dimensions before any radar content is requested.
        if (RadarFacade.useWindy) {
            updateScreenSize();
            showForecastLayout();
        } else {
            temperatureFrame.setVisibility(View.VISIBLE);
        }

        typeText.setText(storedRadarTypeTitle());
    }

    /**
     * The stored radar type's title, as the type menu shows it.
     */
    private String storedRadarTypeTitle() {
        // Finds the stored type by comparing each RadarType's type string with the saved
        // preference, and returns "" when none matches.
        String stored = AppPreferences.getRadarType(context);
        for (RadarType type : RadarFacade.getRadarTypes(context)) {
            if (type.type.equals(stored)) {
                return type.title;
            }
        }
        return "";
    }

    public void returnSelectedAddress() {
        // Ends the screen and passes back the last shown address name, or "" if none was shown,
        // for the caller to pick up.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("address_name", addressName);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void returnCurrentAddress() {

        // Returns the first saved address rather than the one currently shown.
        String address = presenter.getDefaultAddressName();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("address_name", address);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void showAddress(Address address) {
        addressName = address.formattedAddress;
        addressText.setText(addressName);
        // Also refreshes the radar type label, so it matches the stored type whenever the address
        // changes.
        typeText.setText(storedRadarTypeTitle());
    }

    @Override
    public void closeMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void setNavigationButtonsVisible(boolean visible) {
        if (visible) {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadRadarContent(String url) {
        // JavaScript is enabled for both modes, and the transparent background lets the layout
        // behind show through while the page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // In Windy mode the argument is an HTML document, not a URL, and it is loaded with an
        // empty base URL.
        if (RadarFacade.useWindy) {
            String html = url;
            webView.loadDataWithBaseURL("", html, "text/html; charset=utf-8", "UTF-8", "");
            webView.getSettings().setAppCacheEnabled(true);
        } else {
            webView.loadUrl(url);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setAllowContentAccess(true);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shows the web view's load progress as a percentage, for example 42 shows "42%".
                progressText.setText(String.valueOf(newProgress) + "%");
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The web view is hidden from page start until the page finishes, and the progress
                // panel takes its place during that time.
                webView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                webView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setAddLocationState(boolean active) {
        // With active true the add-location panel replaces the radar, and the type controls are
        // hidden. The false branch leaves addressText unchanged, so the address label is set only
        // through showAddress.
        if (active) {
            contentLayout.setVisibility(View.GONE);
            addLocationLayout.setVisibility(View.VISIBLE);
            addressText.setText(R.string.lbl_add_location);
            dropMenuContainer.setVisibility(View.GONE);
            typeText.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            addLocationLayout.setVisibility(View.GONE);
            dropMenuContainer.setVisibility(View.VISIBLE);
            typeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepareAction() {
        // The only preparation done before a navigation menu action is closing the drawer.
        closeMenu();
    }

    @Override
    public void onBackPressed() {
        // Back sends the shown address name as the result, the same as the forecast button does
        // but without its network check.
        returnSelectedAddress();
    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu_radar:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.btn_drop_menu_radar:
                toggleDropMenu();
                break;
            // Next selects the following address with wrap-around. selectAddress inside the
            // presenter already reloads the radar, so this case stops here.
            case R.id.iv_next_radar:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.lbl_alert_not_connect));
                } else {
                    presenter.selectNextAddress();
                }
                break;
            case R.id.iv_previous_radar:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.lbl_alert_not_connect));
                    return;
                }
                // Previous runs selectPreviousAddress and then continues into the reload case
                // below. That reloads the radar once more and closes the drop menu.
                presenter.selectPreviousAddress();
                // falls through to reload the radar
            case R.id.btn_radar_reload:
                presenter.refreshRadar();
                closeDropMenu();
                break;
            // The location row and the address label both open MyLocationActivity.
            case R.id.ll_click_location_address:
                Intent intent = new Intent(context, MyLocationActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_weather_forecast:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.lbl_alert_not_connect));
                } else {
                    returnSelectedAddress();
                }
                break;
            case R.id.tv_address_radar:
                Intent intentA = new Intent(context, MyLocationActivity.class);
                startActivity(intentA);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_map);
        // context is assigned first, because readAddressId, the presenter and init all need it.
        context = this.getContext();
        readAddressId();
        presenter = new RadarPresenter(context, addressId);
        presenter.setView(this);
        // init finds the views before loadInitialState runs, because the presenter immediately
        // calls view methods that use them.
        init();
        presenter.loadInitialState();
        registerReceiver(navigationReceiver, new IntentFilter("RECEIVER_APPLICATION"));
    }

    @Override
    protected void onDestroy() {
        // detach unregisters the presenter from EventBus. Without it, the presenter would keep
        // receiving events for a destroyed view.
        presenter.detach();
        // Pairs with the registration in onCreate.
        unregisterReceiver(navigationReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // The type menu is closed right after a pick, so the open flag is cleared along with it.
        dropMenuVisible = false;
        typeText.setText(type.title);
        // refreshRadar reads the type from AppPreferences, not from this argument.
        presenter.refreshRadar();
        closeDropMenu();
    }

    @Override
    public void setAppSettings(AppSettings settings) {
        if (temperatureFrame != null) {
            // The legend view is rebuilt with the new settings each time the presenter pushes
            // settings, first on load and again on every settings change.
            temperatureFrame.removeAllViews();
            temperatureView = new TemperatureRadarView(getContext(), this, settings);
            temperatureFrame.addView(temperatureView);
        }
    }
}
