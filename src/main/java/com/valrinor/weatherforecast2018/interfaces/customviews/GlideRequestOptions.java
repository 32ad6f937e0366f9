/*
 * Narrows Glide's RequestOptions so that chained option calls return GlideRequestOptions.
 * GlideRequestManager.setRequestOptions keeps any instance of this class as is and copies any
 * other RequestOptions onto a new one, so the manager's default options always have this type.
 * Each override forwards to the superclass and casts its result, except lock, which returns this.
 */
package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Định nghĩa request options mặc định / tùy chỉnh cho Glide.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * For example, 0.5f loads at half the target's width and height.
     */
    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean bc) {
        return (GlideRequestOptions) super.skipMemoryCache(bc);
    }

    @Override
    public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean val) {
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(val);
    }

    /**
     * Copies the fields set in the given options onto this one; GlideRequestManager uses this to
     * turn plain RequestOptions into this type.
     */
    @Override
    public GlideRequestOptions apply(BaseRequestOptions<?> requestOptions) {
        return (GlideRequestOptions) super.apply(requestOptions);
    }

    /**
     * Once locked, later option calls go to a copy instead of throwing, so shared defaults are not
     * changed.
     */
    @Override
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    /**
     * The copy can be changed freely, even when this instance is locked.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions decode(Class<?> clazz) {
        return (GlideRequestOptions) super.decode(clazz);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    /**
     * The int is a drawable resource id shown when a load fails.
     */
    @Override
    public GlideRequestOptions error(int value) {
        return (GlideRequestOptions) super.error(value);
    }

    /**
     * This returns this rather than casting the superclass result, so the call never throws
     * ClassCastException, whatever super.lock() returns.
     */
    @Override
    public GlideRequestOptions lock() {
        super.lock();
        return this;
    }

    @Override
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    /**
     * Sizes are in pixels and replace the size taken from the target view.
     */
    @Override
    public GlideRequestOptions override(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    /**
     * The int is a drawable resource id shown until the load finishes.
     */
    @Override
    public GlideRequestOptions placeholder(int placeholderId) {
        return (GlideRequestOptions) super.placeholder(placeholderId);
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public GlideRequestOptions signature(Key key) {
        return (GlideRequestOptions) super.signature(key);
    }
}
