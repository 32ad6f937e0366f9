/*
 * Builds implicit intents for feedback mail and the store page, and starts each one from the given
 * context.
 */
package com.valrinor.weatherforecast2018.utils.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrinor.weatherforecast2018.R;

/**
 * Feedback by e-mail and the app's store page.
 */
public class FeedbackUtils {

    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a bare mailto: offers only e-mail apps and leaves the recipient
        // empty; the subject reads "<app name> - <feedback label>".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + context.getString(R.string.lbl_feedback));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no mail app
        }
    }

    /** Opens this app's page in the store app, or on the web when there is none. */
    public static void rateApp(Context context) {
        // The running package name is the store id, so a build with another application id opens
        // another page.
        String id = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            // Reached only when no app handles market: links.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
