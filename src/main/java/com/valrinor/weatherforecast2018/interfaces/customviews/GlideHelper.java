package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Class giúp tạo Glide instance với các options tùy chỉnh.
 */
public final class GlideHelper {

    /**
     * Lấy GlideRequestManager cho context.
     *
     * @param context Context
     * @return GlideRequestManager
     */
    public static GlideRequestManager with(Context context) {
        // The cast succeeds only when the request manager returned for this context is a
        // GlideRequestManager; any other type throws ClassCastException.
        return (GlideRequestManager) Glide.with(context);
    }

}
