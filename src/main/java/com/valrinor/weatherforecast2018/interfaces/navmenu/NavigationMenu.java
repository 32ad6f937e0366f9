/*
 * Builds the side menu view, binds its rows, and turns each row click into an action: starting
 * another screen, sharing weather, opening the store or feedback, and telling the host listener to
 * close or prepare. The constructor inflates the layout and binds the views before it creates the
 * presenter and applies defaults. setNavigationMenuListener must be called before any row is
 * clicked, because every click handler calls the listener. onDestroy detaches the presenter, which
 * ends its event subscription.
 */
package com.valrinor.weatherforecast2018.interfaces.navmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseSubView;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.interfaces.mylocation.MyLocationActivity;
import com.valrinor.weatherforecast2018.interfaces.notification.SettingDailyNotificationActivity;
import com.valrinor.weatherforecast2018.interfaces.radar.RadarActivity;
import com.valrinor.weatherforecast2018.interfaces.settings.SettingsActivity;
import com.valrinor.weatherforecast2018.interfaces.themes.ThemeWidgetsActivity;
import com.valrinor.weatherforecast2018.utils.WeatherTextUtils;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.utils.common.FeedbackUtils;
import com.utility.UtilsLib;

public class NavigationMenu extends BaseSubView implements NavigationMenuView {
    @BindView(R.id.ll_home_setting_menu)
    LinearLayout llHomeSettingMenu;
    @BindView(R.id.ll_edit_location_menu)
    LinearLayout llEditLocationSettingMenu;
    @BindView(R.id.ll_get_full_version)
    LinearLayout llGetFullVersion;
    @BindView(R.id.ll_setting_menu)
    LinearLayout llSettingMenu;
    @BindView(R.id.ll_feedback_setting_menu)
    LinearLayout llFeedbackSettingMenu;
    @BindView(R.id.ll_rate_setting_menu)
    LinearLayout llRateSettingMenu;
    @BindView(R.id.ll_more_setting_menu)
    LinearLayout llMoreSettingMenu;
    @BindView(R.id.ll_gift_setting_menu)
    LinearLayout llGiftSettingMenu;
    @BindView(R.id.tv_version_number)
    TextView tvVersionNumber;

    private View menuView;
    private NavigationMenuListener listener;
    private Context context;
    private NavigationMenuPresenter presenter;

    public NavigationMenu(Context context) {
        super(context);

        this.context = context;
        initView();
    }

    /**
     * The version shown is a fixed literal and is not read from the package.
     */
    private void setVersionText() {
        tvVersionNumber.setText("4.1");
    }

    /**
     * Inflates with no parent and then adds the view itself. ButterKnife.bind must run before
     * setDefaults, which touches llGiftSettingMenu, or that field would still be null.
     */
    @SuppressLint("InflateParams")
    public void initView() {
        menuView = LayoutInflater.from(context).inflate(R.layout.view_navigation_menu, null);
        addView(menuView);

        ButterKnife.bind(this, menuView);

        // The presenter registers on the event bus when it is created, so onDestroy must be called
        // to end that registration.
        presenter = new NavigationMenuPresenter(getContext());
        presenter.setView(this);
        setDefaults();
        setVersionText();
    }

    @Override
    public void onSettingsChanged(AppSettings appSettings) {
    }

    public void setGiftVisible(boolean isShow) {
        if (isShow) {
            llGiftSettingMenu.setVisibility(View.VISIBLE);
        } else {
            llGiftSettingMenu.setVisibility(View.GONE);
        }
    }

    /**
     * The view ids for these handlers are wired in NavigationMenu_ViewBinding, which calls each
     * method by name.
     */
    @OnClick
    void onAddWidgets() {
        listener.prepareAction();
        // From the radar screen this row returns the current address to that activity instead of
        // opening the widget themes screen.
        if (getBaseActivity() instanceof RadarActivity) {
            ((RadarActivity) getBaseActivity()).returnCurrentAddress();
            return;
        }

        Intent intent = new Intent(context, ThemeWidgetsActivity.class);
        context.startActivity(intent);
    }

    @OnClick
    void onAdsGift() {
        listener.closeMenu();
    }

    @OnClick
    void onEditLocation() {
        // Without a network connection the location screen is not opened and the host is told the
        // page is ready instead; in both cases the menu closes afterwards.
        if (UtilsLib.isNetworkConnect(context)) {
            Intent intent = new Intent(context, MyLocationActivity.class);
            context.startActivity(intent);
        } else {
            listener.onPageReady();
        }

        listener.closeMenu();
        // The radar activity is finished even when no screen was started above.
        if (getBaseActivity() instanceof RadarActivity) {
            getBaseActivity().finish();
        }
    }

    @OnClick
    void onFeedback() {
        FeedbackUtils.sendFeedback(context);
        listener.closeMenu();
    }

    @OnClick
    void onGetProVersion() {
        WeatherUtils.openAppInStore(context);
        listener.closeMenu();
    }

    @OnClick
    void onInviteFriends() {
        listener.prepareAction();
        Address currentAddress = AppDataStore.getCurrentAddress(context);
        // With no saved current address nothing is shared, and the menu is not closed.
        if (currentAddress == null) {
            return;
        }

        // Weather is looked up by the address id and shared together with the current app
        // settings.
        WeatherEntity weatherEntity = AppDataStore.getWeatherEntity(context, currentAddress.id);
        WeatherTextUtils.shareWeather(context, weatherEntity, AppDataStore.getAppSettings(context));
    }

    @OnClick
    void onMoreApps() {
        listener.closeMenu();
    }

    @OnClick
    void onNotification() {
        listener.closeMenu();

        Intent intent = new Intent(context, SettingDailyNotificationActivity.class);
        context.startActivity(intent);
    }

    @OnClick
    void onRateApp() {
        FeedbackUtils.rateApp(context);
        listener.closeMenu();
    }

    @OnClick
    void onSettings() {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);

        listener.closeMenu();
        // As in onEditLocation, leaving from the radar screen finishes that activity after the
        // settings screen starts.
        if (getBaseActivity() instanceof RadarActivity) {
            getBaseActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        presenter.detach();
    }

    public void setNavigationMenuListener(NavigationMenuListener listener) {
        this.listener = listener;
    }

    protected void setDefaults() {
        setGiftVisible(false);
    }
}
