package com.valrinor.weatherforecast2018.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.utility.SharedPreference;
import com.valrinor.weatherforecast2018.HomeDriver;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.remote.forecast.WeatherLoader;
import com.valrinor.weatherforecast2018.services.jobs.NotificationScheduler;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The morning weather news, run as android-job runs its job, and its dialog. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {
    @Rule public final ServerRule server = new ServerRule();

    private final HomeDriver home = new HomeDriver(server);
    private final Application context = (Application) home.context;
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private Address paris;

    @Before
    public void place() {
        paris = home.current("Paris, France", "France", 48.8566, 2.3522);
        NotificationScheduler.scheduleNewsNotification();
    }

    private void runNewsJob() {
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("new_notification").iterator().next();
        new JobProxy.Common(context, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
        server.runUntil(() -> AppDataStore.getWeatherEntity(context, paris.id) != null);
        server.runUntil(() -> true);
    }

    private View news() {
        Notification notification = shadowOf(notifications).getNotification(101);
        return notification == null ? null : notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void inTheBackgroundTheJobPostsTheNews() {
        runNewsJob();
        View news = news();
        assertNotNull(news);
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, paris.id);
        assertEquals("Paris, France", text(news, R.id.tv_address_name_news));
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.currently.temperature))), text(news, R.id.tv_temperature_news));
        assertEquals("C", text(news, R.id.tv_temperature_type_news));
        assertEquals(WeatherUtils.translateSummary(weather.currently.summary, context), text(news, R.id.tv_status_summary_news));

        news.findViewById(R.id.btn_more_details_weather_news).performClick();
        assertEquals(FirstMenuSettingActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(news());
        news.findViewById(R.id.btn_close_weather_news).performClick();
        server.runUntil(() -> true);
        assertNull(news());
    }

    @Test
    public void withTheAppInFrontNothingShows() {
        Robolectric.buildActivity(MainScreen.class).setup();
        runNewsJob();
        assertNull(news());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.container_weather_news));
        }
    }

    @Test
    public void theDialogShowsThePlaceInAnOverlayAndItsButtonsAct() {
        new WeatherLoader(null, null).loadWeather(context, paris.id, paris.latitude, paris.longitude, false);
        server.runUntil(() -> AppDataStore.getWeatherEntity(context, paris.id) != null);
        WeatherEntity weather = AppDataStore.getWeatherEntity(context, paris.id);
        ShadowSettings.setCanDrawOverlays(true);
        String[] buttons = {"btn_got_it", "btn_more_details", "tv_link_app_settings"};
        for (String button : buttons) {
            WeatherNewsDialog news = new WeatherNewsDialog();
            boolean[] dismissed = {false};
            news.show(context, dialog -> dismissed[0] = true);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(news.isDialogShowing());
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
            View view = dialog.getWindow().getDecorView();
            assertEquals("Paris, France", text(view, R.id.tv_address_name));
            assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.daily.data.get(0).temperatureMax))), text(view, R.id.tvMaxTemperature));
            assertEquals(WeatherUtils.translateSummary(weather.currently.summary, context), text(view, R.id.tvSummary));

            home.click(view.findViewById(context.getResources().getIdentifier(button, "id", context.getPackageName())));
            assertTrue(button, dismissed[0]);
            assertFalse(news.isDialogShowing());
            if (!button.equals("btn_got_it")) {
                assertEquals(MainScreen.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
            }
        }
        assertEquals(3, SharedPreference.getInt(context, "com.valrinor.weatherforecast2018COUNT_TURN_OFF_DESCRIPTION", 0));
        assertEquals(com.utility.UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy"),
                SharedPreference.getString(context, "com.valrinor.weatherforecast2018FLAG_SHOW_WEATHER_NEWS", ""));
    }
}
