package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Custom {@link RequestManager} returning GlideRequestBuilder.
 */
public class GlideRequestManager extends RequestManager {

    /**
     * Arguments pass straight through; this class adds no state of its own.
     */
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every options object stored through this method is a GlideRequestOptions. Foreign options
     * are wrapped in a new instance, so casts of stored options to GlideRequestOptions do not
     * fail.
     */
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }

    /**
     * Building GlideRequestBuilder here is what lets asBitmap(), asDrawable() and the load methods cast to
     * GlideRequestBuilder. Those casts hold only if the superclass creates its builders through
     * as().
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
        return new GlideRequestBuilder<>(glide, this, resourceType, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * The three load methods only narrow the superclass result; its load methods do the loading.
     */
    public GlideRequestBuilder<Drawable> loadResourceId(Integer id) {
        return (GlideRequestBuilder<Drawable>) super.load(id);
    }

    public GlideRequestBuilder<Drawable> loadObject(Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    public GlideRequestBuilder<Drawable> loadUrl(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }
}
