package com.valrinor.weatherforecast2018.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * FrameLayout that forwards dialog requests to the BaseActivity it was created with. Any other
 * context leaves activity null.
 */
public abstract class BaseSubView extends FrameLayout implements BaseView {
    private BaseActivity activity;

    ///////////////////////////////////////////////////////////////////
    // CONSTRUCT FUNCTIONS
    ///////////////////////////////////////////////////////////////////
    public BaseSubView(Context context) {
        super(context);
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
        // Requires construction with a BaseActivity context, because activity is used here without
        // a null check.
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

    /**
     * Empty hook for subclasses.
     */
    public void onLoaded() {

    }

    /**
     * Both dialogs are hidden; each call is skipped when there is no BaseActivity.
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
