/*
 * Holds shared constants: one fade animation from full to 20% opacity and a fixed list of country
 * names, both created once when the interface is first used.
 */
package com.valrinor.weatherforecast2018.ads;

import android.net.Uri;
import android.view.animation.AlphaAnimation;

public interface ResourceConstants {


    AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0.2f);

    /**
     * Returns 15 names in alphabetical order; a two-word name uses an underscore, as in
     * Korea_South.
     */
    static String[] initCountryNames() {
        Uri.parse("android.resource://com.valrinor.weatherforecast2018/drawable/bg_fog__min");
        return new String[]{"Brazil", "China", "France", "Germany", "Indonesia", "Korea_South", "Malaysia", "Mexico",
                "Portugal", "Russia", "Spain", "Sweden", "Thailand", "Turkey", "Vietnam"};
    }

    String[] countryNames = initCountryNames();
}
