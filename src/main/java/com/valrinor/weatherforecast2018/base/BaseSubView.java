/*
 * Custom view base that takes the BaseActivity from the context it was built with and routes the
 * BaseView dialog calls to that activity's shared dialogs. Its lifecycle methods are empty hooks.
 * The owning screen has to call them itself, because a FrameLayout gets no fragment or activity
 * callbacks.
 */
package com.valrinor.weatherforecast2018.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseSubView extends FrameLayout implements BaseView {
    /**
     * Set only in the constructor, and null when the context is not a BaseActivity.
     */
    private BaseActivity activity;

    ///////////////////////////////////////////////////////////////////
    // CONSTRUCT FUNCTIONS
    ///////////////////////////////////////////////////////////////////
    public BaseSubView(Context context) {
        super(context);
        // Binding happens in the constructor, so the activity is known before any subclass code
        // runs.
        bindBaseActivity(context);
    }

    ///////////////////////////////////////////////////////////////////
    // PRIVATE VIEWS
    ///////////////////////////////////////////////////////////////////
    private void bindBaseActivity(Context context) {
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
            this.activity.onBaseAttached();
        }
    }

    ///////////////////////////////////////////////////////////////////
    // OVERRIDE FROM BASE VIEW
    ///////////////////////////////////////////////////////////////////
    @Override
    public void showProgress(String message) {
        activity.showProgress(message);
    }

    @Override
    public void hideProgress() {
        if (activity != null) {
            activity.hideProgress();
        }
    }

    ///////////////////////////////////////////////////////////////////
    // PUBLIC FUNCTIONS
    ///////////////////////////////////////////////////////////////////
    public BaseActivity getBaseActivity() {
        return activity;
    }

    @Override
    public void showMessage(String message) {
        if (activity != null) {
            activity.showMessage(message);
        }
    }

    @Override
    public void hideMessageDialog() {
        if (activity != null) {
            activity.hideMessageDialog();
        }
    }

    /**
     * Nothing to reset at this level.
     */
    @Override
    public void reset() {

    }

    /**
     * Empty hook for subclasses to react once loading is done.
     */
    public void onLoaded() {

    }

    /**
     * Lifecycle hooks the owning screen forwards; empty here, for subclasses.
     */
    public void onPause() {

    }

    public void onDestroyView() {

    }

    public void onDestroy() {

    }

    public void destroy() {

    }

    /**
     * Closes the message dialog first and then the progress dialog; with no bound activity it does
     * nothing.
     */
    public void releaseDialogs() {
        if (activity != null) {
            activity.hideMessageDialog();
        }
        if (activity != null) {
            activity.hideProgress();
        }
    }
}
