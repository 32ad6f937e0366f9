package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.g;
import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.q.d.l;
import com.bumptech.glide.r.e_2;

/**
 * Custom {@link j} returning GlideRequestBuilder.
 */
public class GlideRequestBuilder<TranscodeType> extends j<TranscodeType>
        implements Cloneable {

    GlideRequestBuilder(com.bumptech.glide.c_2 glide, k requestManager, Class<TranscodeType>
            transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * This returns this rather than the superclass result, so the narrowed builder type holds even
     * if super.h0 returns another object.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> h0(e_2<TranscodeType> transitionOptions) {
        super.h0(transitionOptions);
        return this;
    }

    /**
     * Each override below narrows the return type so chained calls stay on GlideRequestBuilder. A
     * cast holds only when the superclass returns this builder or another GlideRequestBuilder;
     * otherwise it throws ClassCastException.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.r.a_2<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    /**
     * This forwards to super.c() under a readable name. It has no override annotation, so renaming
     * it does not affect the superclass.
     */
    public GlideRequestBuilder<TranscodeType> crossFade() {
        return (GlideRequestBuilder<TranscodeType>) super.c();
    }

    /**
     * This forwards to super.d() under a readable name, like crossFade.
     */
    public GlideRequestBuilder<TranscodeType> dontTransition() {
        return (GlideRequestBuilder<TranscodeType>) super.d();
    }

    /**
     * The cast relies on super.clone() creating an object of the runtime class.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f(Class<?> clazz) {
        return (GlideRequestBuilder<TranscodeType>) super.f(clazz);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g(com.bumptech.glide.load.o.j diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.g(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h(l downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.h(downsampleStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i(int value) {
        return (GlideRequestBuilder<TranscodeType>) super.i(value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> M() {
        return (GlideRequestBuilder<TranscodeType>) super.M();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> N() {
        return (GlideRequestBuilder<TranscodeType>) super.N();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> O() {
        return (GlideRequestBuilder<TranscodeType>) super.O();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> R(int overrideWidth, int overrideHeight) {
        return (GlideRequestBuilder<TranscodeType>) super.R(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> S(int placeholderId) {
        return (GlideRequestBuilder<TranscodeType>) super.S(placeholderId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> T(g priority) {
        return (GlideRequestBuilder<TranscodeType>) super.T(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> Y(h<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.Y(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Z(com.bumptech.glide.load.g key) {
        return (GlideRequestBuilder<TranscodeType>) super.Z(key);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a0(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.a0(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> b0(boolean bc) {
        return (GlideRequestBuilder<TranscodeType>) super.b0(bc);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> c0(m<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.c0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g0(boolean val) {
        return (GlideRequestBuilder<TranscodeType>) super.g0(val);
    }

    /**
     * This forwards to super.u0; it is not an override, so h0 remains the overriding entry point.
     */
    public GlideRequestBuilder<TranscodeType> transitionWith(e_2<TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.u0(transitionOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> v0(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.v0(resourceId);
    }

    /**
     * Like x0, this returns this and ignores the superclass result, so the model setters always
     * return this builder.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> w0(Object model) {
        super.w0(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> x0(String model) {
        super.x0(model);
        return this;
    }
}
