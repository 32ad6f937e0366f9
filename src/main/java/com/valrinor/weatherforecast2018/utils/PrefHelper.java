/*
 * Keeps one boolean in SharedPreference and shows an AlertDialog whose positive button sets it and
 * opens the store page through FeedbackUtils.
 */
package com.valrinor.weatherforecast2018.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.utility.SharedPreference;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.utils.common.FeedbackUtils;

/**
 * Whether the user has rated the app, and the dialog that asks for it.
 */
public class PrefHelper {
    /**
     * Read with default false, so a fresh install counts as not rated.
     */
    private static final String KEY_RATED = "IS_RATED";

    public static boolean isRated(Context context) {
        return SharedPreference.getBoolean(context, KEY_RATED, false);
    }

    /** themeResId 0 gives the default dialog theme. Rating opens the store page and is remembered. */
    public static void showRateDialog(final Context context, int themeResId) {
        new AlertDialog.Builder(context, themeResId)
                .setTitle(R.string.lbl_rate_app)
                .setMessage(R.string.msg_rate_app)
                .setPositiveButton(R.string.lbl_rate_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the store opens, so the flag holds even if the user leaves
                        // the store page without rating.
                        SharedPreference.setBoolean(context, KEY_RATED, true);
                        FeedbackUtils.rateApp(context);
                    }
                })
                .setNegativeButton(R.string.msg_no, null)
                .show();
    }
}
