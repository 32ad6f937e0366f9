/*
 * Opens DailyActivity and HourlyActivity the way a user does, by clicking views on Tokyo's home
 * page, then builds each started intent into a real activity and checks its rows against the
 * stored WeatherEntity. openHome makes Tokyo the current place, starts the home screen and keeps
 * its stored weather and page for every test. open asserts that the click started the expected
 * class and waits for the screen's progress bar to disappear before its list is read. The cache
 * test stops the server partway to show that a reopened day is read from stored hourly data.
 */
package com.valrinor.weatherforecast2018.interfaces.hourly;

import static com.valrinor.weatherforecast2018.HomeDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.weatherforecast2018.HomeDriver;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.ServerRule;
import com.valrinor.weatherforecast2018.core.models.Address;
import com.valrinor.weatherforecast2018.core.models.weather.DataDay;
import com.valrinor.weatherforecast2018.core.models.weather.DataHour;
import com.valrinor.weatherforecast2018.core.models.weather.WeatherEntity;
import com.valrinor.weatherforecast2018.interfaces.daily.DailyActivity;
import com.valrinor.weatherforecast2018.interfaces.home.fragments.WeatherView;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/** The daily and hourly lists, opened from a page as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class ForecastListsTest {
    @Rule public final ServerRule server = new ServerRule();

    private final HomeDriver home = new HomeDriver(server);
    private Address tokyo;
    private WeatherEntity weather;
    private WeatherView page;

    @Before
    public void openHome() {
        tokyo = home.current("Tokyo, Japan", "Japan", 35.6762, 139.6503);
        home.start(tokyo);
        // Read after start, so it holds the server's response for Tokyo and serves as the expected
        // values in every test.
        weather = AppDataStore.getWeatherEntity(home.context, tokyo.id);
        page = home.page(tokyo);
    }

    private <T extends Activity> T open(Class<T> type, View view) {
        Intent intent = home.clickAndGetStarted(view);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The intent captured from the click is what builds the new screen, so its extras reach
        // the list exactly as the home page set them.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // The list is read only after the progress bar is gone, which marks the screen's data as
        // loaded.
        server.runUntil(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return screen;
    }

    private View row(Activity screen, int position) {
        // Both list screens use the same list id, so this one helper serves the daily and the
        // hourly rows.
        RecyclerView list = screen.findViewById(R.id.rv_hourly);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View firstRow(int listId, int viewId) {
        return ((RecyclerView) page.findViewById(listId)).getChildAt(0).findViewById(viewId);
    }

    @Test
    public void dailyListsThePlacesDays() {
        for (View opener : new View[] {page.findViewById(R.id.ll_daily_address), firstRow(R.id.rv_day_weather_address, R.id.rl_day)}) {
            DailyActivity daily = open(DailyActivity.class, opener);
            assertEquals("Tokyo, Japan", text(daily.getWindow().getDecorView(), R.id.tv_address));
            assertEquals(home.context.getString(R.string.lbl_daily_weather), text(daily.getWindow().getDecorView(), R.id.tv_title));
            assertEquals(8, ((RecyclerView) daily.findViewById(R.id.rv_hourly)).getAdapter().getItemCount());
            DataDay first = weather.daily.data.get(0);
            View row = row(daily, 0);
            assertEquals(WeatherUtils.getDayName(first.time, weather.timezone, daily), text(row, R.id.tvTimeHour));
            // The list screens use a different format from the home page: rounded Celsius, a
            // space, then the degree sign.
            assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(first.temperatureMax)) + " °", text(row, R.id.tvMaxTemperature));
            assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(first.temperatureMin)) + " °", text(row, R.id.tvMinTemperature));
            // Humidity is a fraction shown as a percentage with a space: 0.64 becomes "64 %".
            assertEquals(Math.round(first.humidity * 100) + " %", text(row, R.id.tvHumidity));
            assertTrue(text(row, R.id.tvWidSpeed).endsWith("km/h"));

            daily.onBackPressed();
            // Back closes the daily screen directly, with no dialog.
            assertTrue(daily.isFinishing());
        }
    }

    @Test
    public void hourlyListsThePlacesHoursAtItsOffset() {
        for (View opener : new View[] {page.findViewById(R.id.ll_hourly_address), firstRow(R.id.rv_hour_weather_address, R.id.ll_hour)}) {
            HourlyActivity hourly = open(HourlyActivity.class, opener);
            assertEquals(home.context.getString(R.string.lbl_hourly_weather), text(hourly.getWindow().getDecorView(), R.id.tv_title));
            // The hourly screen for a place lists 48 hours.
            assertEquals(48, ((RecyclerView) hourly.findViewById(R.id.rv_hourly)).getAdapter().getItemCount());
            DataHour first = weather.hourly.data.get(0);
            View row = row(hourly, 0);
            // Tokyo's offset at the server: +9 hours
            assertEquals(DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(first.time).atOffset(ZoneOffset.ofHours(9))),
                    text(row, R.id.tvTimeHour));
            assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(first.temperature)) + " °", text(row, R.id.tvTemperature));
            assertEquals(Math.round(first.pressure) + " mbar", text(row, R.id.tvPressure));
            // cloudCover is a string: it is parsed, scaled and truncated by the int cast, so
            // "0.756" shows as 75%.
            assertEquals((int) (Float.parseFloat(first.cloudCover) * 100) + "%", text(row, R.id.tvCloudCover));
            assertTrue(text(row, R.id.tvWidSpeed).endsWith("km/h"));
        }
    }

    @Test
    public void aDaysHoursAreFetchedOnceThenReadFromTheCache() {
        DataDay day = weather.daily.data.get(1);
        String key = WeatherUtils.buildCacheKey(day.time, weather.latitude, weather.longitude);
        // Before the click, nothing is cached under the day's key, so the first open must fetch.
        assertNull(AppDataStore.getHourlyWeather(home.context, key));
        View dayName = ((RecyclerView) page.findViewById(R.id.rv_day_weather_address)).getChildAt(1).findViewById(R.id.tv_day_item);
        HourlyActivity hourly = open(HourlyActivity.class, dayName);
        assertNotNull(AppDataStore.getHourlyWeather(home.context, key));
        String title = text(hourly.getWindow().getDecorView(), R.id.tv_title);
        // Tokyo's day starts at 15:00 UTC of the day before: its date is the one at the place
        String date = DateTimeFormatter.ofPattern("M/d/yy").format(Instant.ofEpochSecond(day.time).atOffset(ZoneOffset.ofHours(9)));
        assertEquals(home.context.getString(R.string.lbl_hourly_weather) + " " + date, title);
        assertEquals(date, text(row(hourly, 0), R.id.tvDay));
        // the 24 hours of that day, from its local midnight
        assertEquals(24, ((RecyclerView) hourly.findViewById(R.id.rv_hourly)).getAdapter().getItemCount());
        // The cached hours start at the day's own time, matching its local midnight.
        assertEquals(day.time, AppDataStore.getHourlyWeather(home.context, key).hourly.data.get(0).time);

        // With the server stopped, a reopened day can only be served from the cache, so the same
        // title and 24 rows prove the cache was used.
        server.get().stop();
        HourlyActivity again = open(HourlyActivity.class, dayName);
        assertEquals(title, text(again.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(24, ((RecyclerView) again.findViewById(R.id.rv_hourly)).getAdapter().getItemCount());

        View otherDay = ((RecyclerView) page.findViewById(R.id.rv_day_weather_address)).getChildAt(2).findViewById(R.id.tv_day_item);
        open(HourlyActivity.class, otherDay);
        // A day never cached cannot be fetched with the server stopped, and the failure shows as a
        // toast.
        assertEquals(home.context.getString(R.string.lbl_get_hourly_data_by_time_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChangedUnitShowsInBothListsWhenTheyOpenNext() {
        AppDataStore.setTemperatureUnit(home.context, "F");
        AppDataStore.setWindSpeedUnit(home.context, "Mph");
        // Queued work runs before the lists open, so both screens read the new units.
        server.runUntil(() -> true);
        HourlyActivity hourly = open(HourlyActivity.class, page.findViewById(R.id.ll_hourly_address));
        View hour = row(hourly, 0);
        // In Fahrenheit the server's value is shown rounded, with no conversion.
        assertEquals(Math.round(weather.hourly.data.get(0).temperature) + " °", text(hour, R.id.tvTemperature));
        assertTrue(text(hour, R.id.tvWidSpeed).endsWith("mph"));
        DailyActivity daily = open(DailyActivity.class, page.findViewById(R.id.ll_daily_address));
        View day = row(daily, 0);
        assertEquals(Math.round(weather.daily.data.get(0).temperatureMax) + " °", text(day, R.id.tvMaxTemperature));
        // The daily wind speed is only checked to no longer end in km/h.
        assertFalse(text(day, R.id.tvWidSpeed).endsWith("km/h"));
    }
}
