/*
 * Launches the first-run activity with the launcher intent under Robolectric, with no ServerRule,
 * and checks that the temperature row shows Celsius.
 */
package com.valrinor.weatherforecast2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsWithItsResources() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, then makes the window visible.
        ActivityController<FirstMenuSettingActivity> controller =
                Robolectric.buildActivity(FirstMenuSettingActivity.class, launch).setup();
        // Runs the tasks posted to the main looper, so text set after setup is on screen before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView temperature = controller.get().findViewById(R.id.tv_first_temperature);
        assertNotNull(temperature);
        assertEquals("Temperature: °C", temperature.getText().toString());
    }
}
