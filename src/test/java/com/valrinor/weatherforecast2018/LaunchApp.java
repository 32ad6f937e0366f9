/*
 * Drives the real start-up path under Robolectric with a fixed phone-sized display and native
 * drawing, so the screenshot has real pixels. Each wait uses ServerRule.runUntil and fails if an
 * answer takes longer than 10 seconds.
 */
package com.valrinor.weatherforecast2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinor.weatherforecast2018.interfaces.firstmenu.FirstMenuSettingActivity;
import com.valrinor.weatherforecast2018.interfaces.home.MainScreen;
import com.valrinor.weatherforecast2018.preferences.AppDataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README), not a test: starts the local server, launches the app as the
 * launcher does (through the first-run screen's Done), lets the first page load, writes a
 * screenshot of the window to target/screenshot.png and prints the texts on screen.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LaunchApp {
    /**
     * A new local server for each run, stopped after it.
     */
    @Rule public final ServerRule server = new ServerRule();

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity first = Robolectric.buildActivity(FirstMenuSettingActivity.class, launcher).setup().get();
        // Done is clicked only once the current address has a position.
        server.runUntil(() -> AppDataStore.getCurrentAddress(first).latitude != 0);
        first.findViewById(R.id.btn_first_done).performClick();
        // Robolectric records started activities instead of starting them, so MainScreen is built
        // from the recorded intent.
        Intent next = shadowOf(first).getNextStartedActivity();
        MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        String id = AppDataStore.getCurrentAddress(main).id;
        server.runUntil(() -> AppDataStore.getWeatherEntity(main, id) != null);
        // One more turn of the main looper after the weather is stored, so the page shows it
        // before it is drawn.
        server.runUntil(() -> true);

        View root = main.getWindow().getDecorView();
        // The size comes from the qualifiers: 411 by 891 dp at xxhdpi, 3 px per dp.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come from the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        // Relative to the working directory.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Depth-first in child order; isShown also checks ancestors, so an invisible view hides its
     * whole subtree, and empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
