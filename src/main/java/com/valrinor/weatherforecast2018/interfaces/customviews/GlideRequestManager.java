package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.k;
import com.bumptech.glide.o.h;
import com.bumptech.glide.o.m;
import com.bumptech.glide.r.f_2;

/**
 * Custom {@link k} returning GlideRequestBuilder.
 */
public class GlideRequestManager extends k {

    /**
     * Arguments pass straight through; this class adds no state of its own.
     */
    public GlideRequestManager(com.bumptech.glide.c_2 glide, h lifecycle, m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every options object stored through this method is a GlideRequestOptions. Foreign options
     * are wrapped in a new instance, so casts of stored options to GlideRequestOptions do not
     * fail.
     */
    @Override
    protected void w(f_2 requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.w(requestOptions);
        } else {
            super.w(new GlideRequestOptions().a(requestOptions));
        }
    }

    /**
     * Building GlideRequestBuilder here is what lets j(), k() and the load methods cast to
     * GlideRequestBuilder. Those casts hold only if the superclass creates its builders through
     * i().
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> i(Class<ResourceType> resourceType) {
        return new GlideRequestBuilder<>(b, this, resourceType, c);
    }

    @Override
    public GlideRequestBuilder<Bitmap> j() {
        return (GlideRequestBuilder<Bitmap>) super.j();
    }

    @Override
    public GlideRequestBuilder<Drawable> k() {
        return (GlideRequestBuilder<Drawable>) super.k();
    }

    /**
     * The three load methods only narrow the superclass result; p, q and r do the loading.
     */
    public GlideRequestBuilder<Drawable> loadResourceId(Integer id) {
        return (GlideRequestBuilder<Drawable>) super.p(id);
    }

    public GlideRequestBuilder<Drawable> loadObject(Object model) {
        return (GlideRequestBuilder<Drawable>) super.q(model);
    }

    public GlideRequestBuilder<Drawable> loadUrl(String string) {
        return (GlideRequestBuilder<Drawable>) super.r(string);
    }
}
