/*
 * Connects NavigationMenu to its inflated layout. It finds each required row by id, stores it in
 * the menu's field, and attaches a click listener that calls the matching menu method. Rows used
 * only for clicks, invite friends and daily notification, are held only in this object's fields.
 * unbind reverses the work by nulling the menu fields and removing every listener. It may run only
 * once; a second call throws because target is already cleared.
 */
package com.valrinor.weatherforecast2018.interfaces.navmenu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class NavigationMenu_ViewBinding implements Unbinder {
    /**
     * The menu being bound; it is null after unbind, which is how a repeated unbind is detected.
     */
    private NavigationMenu target;
    /**
     * Each view field below is kept only so that unbind can detach its click listener.
     */
    private View homeSettingMenuView;
    private View editLocationMenuView;
    private View getFullVersionView;
    private View settingMenuView;
    private View feedbackSettingMenuView;
    private View rateSettingMenuView;
    private View moreSettingMenuView;
    private View giftSettingMenuView;
    private View inviteFriendsView;
    private View dailyNotificationView;

    /**
     * Reached through ButterKnife.bind with the menu and the inflated menu view; every lookup
     * searches within source.
     */
    public NavigationMenu_ViewBinding(final NavigationMenu menu, View source) {
        target = menu;
        // findRequiredView throws if the id is absent, and the description string names the field
        // and method in that error. castView throws if the view is not a LinearLayout.
        View view = Utils.findRequiredView(source, R.id.ll_home_setting_menu,
                "field 'llHomeSettingMenu' and method 'onAddWidgets'");
        menu.llHomeSettingMenu = Utils.castView(view,
                R.id.ll_home_setting_menu, "field 'llHomeSettingMenu'", LinearLayout.class);

        homeSettingMenuView = view;
        // A debouncing listener ignores further clicks on any debounced view until the main thread
        // re-enables them after the current click, so a quick double tap does not start two
        // screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                menu.onAddWidgets();
            }
        });

        // The view variable is reused for each row, so its value is saved in a field before it is
        // overwritten.
        view = Utils.findRequiredView(source, R.id.ll_edit_location_menu,
                "field 'llEditLocationSettingMenu' and method 'onEditLocation'");
        menu.llEditLocationSettingMenu = Utils.castView(view,
                R.id.ll_edit_location_menu, "field 'llEditLocationSettingMenu'", LinearLayout.class);

        editLocationMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                menu.onEditLocation();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_get_full_version, "field 'llGetFullVersion' and method 'onGetProVersion'");
        menu.llGetFullVersion = Utils.castView(view,
                R.id.ll_get_full_version, "field 'llGetFullVersion'", LinearLayout.class);

        getFullVersionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                menu.onGetProVersion();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_setting_menu, "field 'llSettingMenu' and method 'onSettings'");
        menu.llSettingMenu = Utils.castView(view,
                R.id.ll_setting_menu, "field 'llSettingMenu'", LinearLayout.class);

        settingMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                menu.onSettings();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_feedback_setting_menu,
                "field 'llFeedbackSettingMenu' and method 'onFeedback'");
        menu.llFeedbackSettingMenu = Utils.castView(view,
                R.id.ll_feedback_setting_menu, "field 'llFeedbackSettingMenu'", LinearLayout.class);

        feedbackSettingMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                menu.onFeedback();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_rate_setting_menu, "field 'llRateSettingMenu' and method 'onRateApp'");
        menu.llRateSettingMenu = Utils.castView(view,
                R.id.ll_rate_setting_menu, "field 'llRateSettingMenu'", LinearLayout.class);

        rateSettingMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                menu.onRateApp();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_more_setting_menu, "field 'llMoreSettingMenu' and method 'onMoreApps'");
        menu.llMoreSettingMenu = Utils.castView(view,
                R.id.ll_more_setting_menu, "field 'llMoreSettingMenu'", LinearLayout.class);

        moreSettingMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                menu.onMoreApps();
            }
        });

        // The gift row is bound like the others even though NavigationMenu hides it by default.
        view = Utils.findRequiredView(source, R.id.ll_gift_setting_menu, "field 'llGiftSettingMenu' and method 'onAdsGift'");
        menu.llGiftSettingMenu = Utils.castView(view,
                R.id.ll_gift_setting_menu, "field 'llGiftSettingMenu'", LinearLayout.class);

        giftSettingMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                menu.onAdsGift();
            }
        });

        // The version text view gets no listener, so none of the listener-holding fields refers to
        // it.
        menu.tvVersionNumber = Utils.findRequiredViewAsType(source, R.id.tv_version_number, "field 'tvVersionNumber'", TextView.class);
        // This row has no field on the menu; only its click is bound, and only this object's field
        // holds the view.
        view = Utils.findRequiredView(source, R.id.ll_invite_friends, "method 'onInviteFriends'");
        inviteFriendsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                menu.onInviteFriends();
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_daily_notificaion, "method 'onNotification'");
        dailyNotificationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                menu.onNotification();
            }
        });
    }

    @Override
    public void unbind() {
        // The listeners are reached through this object's own fields, not the menu's, so they can
        // still be detached after the menu fields are nulled.
        NavigationMenu menu = target;
        if (menu != null) {
            target = null;
            menu.llHomeSettingMenu = null;
            menu.llEditLocationSettingMenu = null;
            menu.llGetFullVersion = null;
            menu.llSettingMenu = null;
            menu.llFeedbackSettingMenu = null;
            menu.llRateSettingMenu = null;
            menu.llMoreSettingMenu = null;
            menu.llGiftSettingMenu = null;
            menu.tvVersionNumber = null;
            // Removing each listener stops later clicks from calling into a menu whose view fields
            // are now null.
            homeSettingMenuView.setOnClickListener(null);
            homeSettingMenuView = null;
            editLocationMenuView.setOnClickListener(null);
            editLocationMenuView = null;
            getFullVersionView.setOnClickListener(null);
            getFullVersionView = null;
            settingMenuView.setOnClickListener(null);
            settingMenuView = null;
            feedbackSettingMenuView.setOnClickListener(null);
            feedbackSettingMenuView = null;
            rateSettingMenuView.setOnClickListener(null);
            rateSettingMenuView = null;
            moreSettingMenuView.setOnClickListener(null);
            moreSettingMenuView = null;
            giftSettingMenuView.setOnClickListener(null);
            giftSettingMenuView = null;
            inviteFriendsView.setOnClickListener(null);
            inviteFriendsView = null;
            dailyNotificationView.setOnClickListener(null);
            dailyNotificationView = null;
        } else {
            // Reached when unbind runs a second time.
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
