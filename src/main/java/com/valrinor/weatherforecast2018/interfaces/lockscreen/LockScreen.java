/*
 * Runs a lock screen as a started Service that draws its own full-screen window over other apps.
 * onCreate checks the stored lock screen setting and the network, builds a LockScreenPresenter,
 * inflates the layout, wires the pager and swipe gesture, asks the presenter to load data, and
 * then adds the overlay windows if drawing over other apps is allowed. The presenter pushes
 * settings, address and weather back through the LockScreenView methods, and the pages call back
 * through LockScreenListener. Unlocking, the home button, no location or no permission each lead
 * to releaseResources and stopSelf, and onDestroy removes the windows.
 */
package com.valrinor.weatherforecast2018.interfaces.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.daimajia.swipe.SwipeLayout;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.AppSettings;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.preferences.AppPreferences;
import com.valrinor.weatherforecast2018.interfaces.customviews.CirclePageIndicatorLockScreen;
import com.valrinor.weatherforecast2018.interfaces.customviews.CustomViewPager;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.interfaces.lockscreen.pager.LockScreenPagerAdapter;
import com.valrinor.weatherforecast2018.services.notifications.ongoing.OngoingNotificationService;
import com.valrinor.weatherforecast2018.utils.DisplayUtils;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;
import com.valrinor.weatherforecast2018.ads.PermissionHelper;
import com.valrinor.weatherforecast2018.notification.LockScreenController;
import com.valrinor.weatherforecast2018.notification.NotificationRouter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import jp.wasabeef.blurry.Blurry;

public class LockScreen extends Service implements LockScreenView,LockScreenListener {
    private Context context;

    private ImageView backgroundImage;
    private ImageView blurImage;
    private CirclePageIndicatorLockScreen indicator;

    private LockScreenPresenter presenter;

    private CustomViewPager viewPager;
    private View rootView;
    private LockScreenPagerAdapter adapter;

    /**
     * Default used until the presenter supplies stored settings; setAppSettings ignores null, so
     * this field is never replaced by null.
     */
    private AppSettings settings = new AppSettings();

    private WindowManager windowManager;
    private WeatherEntity weatherEntity;
    private SwipeLayout mPinLockView;

    private String styleLock = "";
    /**
     * Read from AppPreferences in onCreate; only "slideUpward" and "slideRight" enable swiping.
     */
    private String typeImg = "unlockButton";
    /**
     * Zero-sized window added beside the main view in showLockViews and removed in onDestroy.
     */
    private View emptyOverlayView;

    /**
     * Receives broadcasts registered under "RECEIVER_LOCK_SCREEN" in onCreate and hands the
     * "action" extra to the presenter; once releaseResources has set presenter to null, arrivals
     * are dropped.
     */
    private BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("action")) {
                if (presenter != null) {
                    String action = intent.getExtras().getString("action");
                    presenter.onActionReceived(action);
                }
            }
        }
    };

    /**
     * Needs rootView inflated and context set, and runs before presenter.loadInitialData so the
     * adapter exists when the presenter first calls setAppSettings and setWeatherData.
     */
    private void initViews() {
        mPinLockView = rootView.findViewById(R.id.view_main_lock_screen);
        viewPager = rootView.findViewById(R.id.viewpager_lock_screen);
        backgroundImage = rootView.findViewById(R.id.iv_bg_lock_screen);
        blurImage = rootView.findViewById(R.id.iv_bg_lock_screen_blur);
        indicator = rootView.findViewById(R.id.indicator_lock);

        indicator.setRadius(5.0f * DisplayUtils.getDensity(context));

        // A zero resource id names no image, so the shared id is reset before it is used for both
        // the plain and the blurred background.
        if (WeatherUtils.backgroundResId == 0){
            WeatherUtils.resetBackgroundResId();
        }
        backgroundImage.setImageResource(WeatherUtils.backgroundResId);
        // The blurred copy stays hidden until a swipe starts; if blurring fails the error is only
        // logged and the plain background remains.
        blurImage.setVisibility(View.GONE);
        try {
            Blurry.with(context)
                    .from(BitmapFactory.decodeResource(context.getResources(), WeatherUtils.backgroundResId))
                    .into(blurImage);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        setupViewPager();
        setupSwipe();
    }

    /**
     * "slideUpward" drags from the bottom edge and "slideRight" from the left edge, each with the
     * other three directions turned off; any other value turns swiping off entirely.
     */
    private void setupSwipe() {

        if (typeImg.equals("slideUpward")) {
            mPinLockView.setShowMode(SwipeLayout.ShowMode.PullOut);
            mPinLockView.addDrag(SwipeLayout.DragEdge.Bottom, mPinLockView.findViewById(R.id.img_blur_lock_screen));
            mPinLockView.setLeftSwipeEnabled(false);
            mPinLockView.setRightSwipeEnabled(false);
            mPinLockView.setTopSwipeEnabled(false);
        } else if (typeImg.equals("slideRight")) {
            mPinLockView.setShowMode(SwipeLayout.ShowMode.PullOut);
            mPinLockView.addDrag(SwipeLayout.DragEdge.Left, mPinLockView.findViewById(R.id.img_blur_lock_screen));
            mPinLockView.setRightSwipeEnabled(false);
            mPinLockView.setTopSwipeEnabled(false);
            mPinLockView.setBottomSwipeEnabled(false);
        } else {
            mPinLockView.setSwipeEnabled(false);
        }

        // Starting a drag shows the blur, a completed open unlocks and stops the service, and a
        // drag that falls back restores the pager's full opacity and hides the blur again.
        mPinLockView.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                blurImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Fade the pager out while the layout is dragged
                if (topOffset < 0) {
                    // Opacity falls linearly over 250 pixels: a topOffset of -100 gives (250 -
                    // 100) / 250 = 0.6, and -250 makes the pager fully transparent.
                    viewPager.setAlpha((float) (250 + topOffset) / 250);
                }
                if (leftOffset > 0) {
                    // Same ramp for the sideways drag: a leftOffset of 50 gives 200 / 250 = 0.8.
                    viewPager.setAlpha((float) (250 - leftOffset) / 250);
                }
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                onUnlock();
            }

            @Override
            public void onClose(SwipeLayout layout) {
                viewPager.setAlpha(1);
                blurImage.setVisibility(View.GONE);
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        });

    }

    /**
     * The adapter, indicator link and page listener are created only on the first call; later
     * calls just redraw the existing pages. Exceptions are logged and the pager is left as it was.
     */
    private void setupViewPager() {
        try {
            if (adapter == null) {
                adapter = new LockScreenPagerAdapter(this, weatherEntity,this,settings);
                viewPager.setAdapter(adapter);
                indicator.setViewPager(viewPager);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Swiping to unlock is only allowed on the first page
                        if (!"unlockButton".equals(typeImg)) {
                            if (position == 0) {
                                mPinLockView.setSwipeEnabled(true);
                            } else {
                                mPinLockView.setSwipeEnabled(false);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Without weather nothing is redrawn; setupViewPager runs first so that the adapter exists
     * before updateData.
     */
    private void refreshWeather() {
        if (weatherEntity != null) {
            setupViewPager();
            adapter.updateData(settings, weatherEntity);
        }
    }

    /**
     * Returning null means the service cannot be bound; it runs only while started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The home icon tears the lock screen down and opens MainScreen; FLAG_ACTIVITY_NEW_TASK is
     * needed to start an activity from a Service context, and CLEAR_TASK replaces any existing
     * task. The done button stops things only when the lock screen setting is off, and also tells
     * LockScreenController to stop.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_application_lock_home:
                releaseResources();
                stopSelf();
                Intent intent = new Intent(context, MainScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                break;
            case R.id.tv_done_lock:
                if (!settings.isLockScreen) {
                    releaseResources();
                    stopSelf();
                    LockScreenController.stopLockScreen(context);
                }
                break;
        }
    }

    /**
     * Null is ignored so the previous settings stay; the adapter gets the new settings once it
     * exists.
     */
    @Override
    public void setAppSettings(AppSettings settings) {
        if (settings == null) return;
        this.settings = settings;

        if (adapter != null){
            adapter.setSettings(settings);
        }
    }

    /**
     * The address itself is not kept here; a non-null address just makes the existing pages
     * redraw.
     */
    @Override
    public void setAddress(Address address) {
        if (address != null && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null weather is ignored so the pages keep what they show; otherwise the entity is stored and
     * the pages are refreshed.
     */
    @Override
    public void setWeatherData(WeatherEntity weatherEntity) {
        if (weatherEntity == null) return;
        this.weatherEntity = weatherEntity;
        refreshWeather();
    }

    /**
     * Serves as the general exit for no network, no saved address, no weather or no overlay
     * permission: resources are released and the service stops, with any exception ignored.
     */
    @Override
    public void showNoLocation() {
        try {

            releaseResources();

            stopSelf();
        } catch (Exception e) {

        }
    }
    public void checkOverlayPermission() {
        try {
            // Before Android M the overlay right is granted at install. From M on, the windows are
            // added only if drawing over other apps is allowed; otherwise a request is made and
            // the service stops.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {

                    PermissionHelper.getInstance().requestOverlayPermission(context);
                    showNoLocation();

                } else
                    showLockViews();
            } else
                showLockViews();
        } catch (Exception e) {
        }
    }
    /**
     * Adds two windows, both removed later in onDestroy: a 0x0 view flagged not focusable and not
     * touch modal, and the full-screen rootView, which with FLAG_WATCH_OUTSIDE_TOUCH is also told
     * of touches outside it.
     */
    public void showLockViews() {
        // From Android 8 an app's windows above others take TYPE_APPLICATION_OVERLAY only.
        int overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        WindowManager.LayoutParams layoutParamsTrans = new WindowManager.LayoutParams(0, 0, overlayType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(emptyOverlayView, layoutParamsTrans);

        WindowManager.LayoutParams layoutParamsRoot = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,

                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        windowManager.addView(rootView, layoutParamsRoot);



    }

    /**
     * Skipped when there is no context, which is the case before onCreate; the request code keeps
     * each scheduled notification apart.
     */
    @Override
    public void scheduleNotification(int requestCode, int hr, int minute) {
        if (context == null) return;
        NotificationRouter.dispatchServiceCommand(context, requestCode, hr, minute);
    }

    @Override
    public void disallowTouchIntercept() {
        // Stops the pager from taking over a gesture that a child page is handling.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Does nothing once the presenter is released. The flag is saved first and the notification
     * service is refreshed either way; only enabling also schedules the morning and afternoon
     * notifications, which come back through scheduleNotification.
     */
    @Override
    public void setDailyNotificationEnabled(boolean enable) {
        if (presenter != null) {
            presenter.setDailyNotificationEnabled(enable);
            if (enable) {
                refreshNotificationState();
                presenter.scheduleDailyNotifications();
            } else {
                refreshNotificationState();
            }
        }
    }

    public void refreshNotificationState() {
        if (context == null) return;
        NotificationRouter.refreshWeatherService(context);
    }

    /**
     * Disabling only saves the flag; enabling also starts OngoingNotificationService.
     */
    @Override
    public void setOngoingNotificationEnabled(boolean enable) {
        if (presenter != null) {

            presenter.setOngoingNotificationEnabled(enable);
            if (enable) {
                Intent i = new Intent(context, OngoingNotificationService.class);
                startService(i);
            }
        }
    }

    @Override
    public void setLockScreenEnabled(boolean enable) {
        if (presenter != null) {presenter.setLockScreenEnabled(enable);
        }
    }

    /**
     * Order matters: context is set first because every helper uses it. A disabled lock screen
     * stops through LockScreenController and returns before anything is created, and without a
     * network connection the service stops at once.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        typeImg = AppPreferences.getUnlockType(this);
        AppSettings appSettings = AppDataStore.getAppSettings(context);
        if (!appSettings.isLockScreen) {

            LockScreenController.stopLockScreen(context);

            return;
        }
        if (!UtilsLib.isNetworkConnect(context)) {
            showNoLocation();
            return;
        }


                    // The receiver registered here is what releaseResources later unregisters;
                    // windowManager is fetched before checkOverlayPermission can add rootView
                    // through it.
                    emptyOverlayView = new View(this);

                    presenter = new LockScreenPresenter(context);
                    presenter.setView(this);
                    registerReceiver(mActionReceiver, new IntentFilter("RECEIVER_LOCK_SCREEN"));
                    windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

                    try {
                        rootView = LayoutInflater.from(context).inflate(R.layout.activity_lock_screen, null);
                    } catch (Exception e) {
                        stopSelf();
                    }

                    initViews();
                    presenter.loadInitialData();
                    checkOverlayPermission();

        // Hides the status bar on Honeycomb; from Ice Cream Sandwich on, the view is laid out full
        // screen with hidden navigation in immersive sticky mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // Stores the current screen height in AppPreferences.
        AppPreferences.setScreenHeight(context, DisplayUtils.getScreenHeight(context));
    }

    /**
     * Releases first, then removes each window that was created; removing a view that was never
     * added, as when permission was missing, throws, and the exception is swallowed.
     */
    @Override
    public void onDestroy() {
        releaseResources();

        try {
            if (rootView != null && windowManager != null) {

                windowManager.removeView(rootView);
            }

            if (emptyOverlayView != null && windowManager != null) {
                windowManager.removeView(emptyOverlayView);
            }

        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Can run more than once, because onClick, onUnlock and showNoLocation call it before stopSelf
     * and onDestroy calls it again. Nulling presenter and adapter makes later calls skip them, and
     * unregistering a receiver that is no longer registered throws, which is swallowed.
     */
    private void releaseResources() {
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        try {
            unregisterReceiver(mActionReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Reached from a completed swipe in setupSwipe and from the pages through LockScreenListener.
     */
    @Override
    public void onUnlock() {
        releaseResources();

        stopSelf();
    }
}
