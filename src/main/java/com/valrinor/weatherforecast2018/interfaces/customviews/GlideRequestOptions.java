package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.graphics.Bitmap;

import com.bumptech.glide.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.o.j;
import com.bumptech.glide.load.q.d.l;
import com.bumptech.glide.r.f_2;

/**
 * Định nghĩa request options mặc định / tùy chỉnh cho Glide.
 */
public final class GlideRequestOptions extends f_2 implements Cloneable {

    /**
     * Each override below narrows the return type so chained calls keep the GlideRequestOptions
     * type. A cast holds only when the superclass returns this object or another
     * GlideRequestOptions; otherwise it throws ClassCastException.
     */
    @Override
    public GlideRequestOptions a0(float sizeMultiplier) {
        return (GlideRequestOptions) super.a0(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions b0(boolean bc) {
        return (GlideRequestOptions) super.b0(bc);
    }

    @Override
    public GlideRequestOptions c0(m<Bitmap> transformation) {
        return (GlideRequestOptions) super.c0(transformation);
    }

    @Override
    public GlideRequestOptions g0(boolean val) {
        return (GlideRequestOptions) super.g0(val);
    }

    /**
     * The argument may be any options subclass, but the result is still cast to
     * GlideRequestOptions.
     */
    @Override
    public GlideRequestOptions a(com.bumptech.glide.r.a_2<?> requestOptions) {
        return (GlideRequestOptions) super.a(requestOptions);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    /**
     * The cast relies on super.clone() creating an object of the runtime class, as Object.clone
     * does.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions f(Class<?> clazz) {
        return (GlideRequestOptions) super.f(clazz);
    }

    @Override
    public GlideRequestOptions g(j diskCacheStrategy) {
        return (GlideRequestOptions) super.g(diskCacheStrategy);
    }

    @Override
    public GlideRequestOptions h(l downsampleStrategy) {
        return (GlideRequestOptions) super.h(downsampleStrategy);
    }

    @Override
    public GlideRequestOptions i(int value) {
        return (GlideRequestOptions) super.i(value);
    }

    /**
     * This returns this rather than casting the superclass result, so the call never throws
     * ClassCastException, whatever super.L() returns.
     */
    @Override
    public GlideRequestOptions L() {
        super.L();
        return this;
    }

    @Override
    public GlideRequestOptions M() {
        return (GlideRequestOptions) super.M();
    }

    @Override
    public GlideRequestOptions N() {
        return (GlideRequestOptions) super.N();
    }

    @Override
    public GlideRequestOptions O() {
        return (GlideRequestOptions) super.O();
    }

    @Override
    public GlideRequestOptions R(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.R(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequestOptions S(int placeholderId) {
        return (GlideRequestOptions) super.S(placeholderId);
    }

    @Override
    public GlideRequestOptions T(g priority) {
        return (GlideRequestOptions) super.T(priority);
    }

    /**
     * The type parameter ties the value to the option, so a mismatched pair fails at compile time.
     */
    @Override
    public <Y> GlideRequestOptions Y(h<Y> option, Y value) {
        return (GlideRequestOptions) super.Y(option, value);
    }

    @Override
    public GlideRequestOptions Z(com.bumptech.glide.load.g key) {
        return (GlideRequestOptions) super.Z(key);
    }
}
