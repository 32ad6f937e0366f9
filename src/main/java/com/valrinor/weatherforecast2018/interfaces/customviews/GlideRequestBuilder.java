/*
 * Narrows Glide's RequestBuilder so that every chained option call returns GlideRequestBuilder,
 * and a caller keeps the custom type across a whole chain. Most methods forward to the superclass
 * and cast its result. addListener and the load(Object) and load(String) overloads ignore that
 * result and return this. Each cast relies on the superclass returning this builder or a copy of
 * the same class; any other type would throw ClassCastException. Instances come from
 * GlideRequestManager.as, which passes itself as the owning manager.
 */
package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Custom {@link RequestBuilder} returning GlideRequestBuilder.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType>
        implements Cloneable {

    /**
     * Package-private, so only code in this package creates builders; GlideRequestManager.as
     * supplies the Glide instance, itself, the resource class to transcode to, and its context.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType>
            transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * This returns this rather than the superclass result, so the narrowed builder type holds even
     * if super.addListener returns another object.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> transitionOptions) {
        super.addListener(transitionOptions);
        return this;
    }

    /**
     * Merges the given options into this builder's options, so options set earlier stay unless the
     * given ones set the same field.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * This forwards to super.centerCrop() under a readable name. It has no override annotation, so renaming
     * it does not affect the superclass.
     */
    public GlideRequestBuilder<TranscodeType> crossFade() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    /**
     * This forwards to super.centerInside() under a readable name, like crossFade.
     */
    public GlideRequestBuilder<TranscodeType> dontTransition() {
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }

    /**
     * Returns a separate builder, so option calls on the copy leave this one unchanged; use it
     * before changing a builder that is shared.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class<?> clazz) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    /**
     * The int is a drawable resource id shown in the target when the load fails.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> error(int value) {
        return (GlideRequestBuilder<TranscodeType>) super.error(value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * Width and height are in pixels, and replace the size Glide would otherwise take from the
     * target view.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (GlideRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    /**
     * The int is a drawable resource id shown while the request is still loading.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(int placeholderId) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(placeholderId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * The type parameter Y ties the value's type to the option's, so a mismatched value is a
     * compile error rather than a runtime failure.
     */
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key key) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    /**
     * Scales the target size before loading; for example, 0.5f on a 400 by 200 target decodes at
     * about 200 by 100.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Passing true skips only the memory cache; disk caching still follows diskCacheStrategy.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean bc) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(bc);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * Flag passed straight to the superclass, which picks the executor pool that fetches source
     * data.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean val) {
        return (GlideRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(val);
    }

    /**
     * This forwards to super.listener; it is not an override, so addListener remains the overriding entry point.
     */
    public GlideRequestBuilder<TranscodeType> transitionWith(RequestListener<TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(transitionOptions);
    }

    /**
     * Unlike the other two load overloads, this one casts the superclass result instead of
     * returning this.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * Like load(String), this returns this and ignores the superclass result, so the model setters always
     * return this builder.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        // The model can be any type Glide has a loader for, such as a Uri or a File.
        super.load(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String model) {
        // The string is usually a URL or a file path.
        super.load(model);
        return this;
    }
}
