/*
 * Base fragment that sends all of BaseView's dialog calls to its host BaseActivity. It keeps the
 * host only when the context it attaches to is a BaseActivity. If it is not, every dialog call
 * does nothing. On destroy it closes the host's message and progress dialogs.
 */
package com.valrinor.weatherforecast2018.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements BaseView {
    /**
     * Stays null when the fragment is attached to an activity that does not extend BaseActivity.
     */
    private BaseActivity activity;

    ///////////////////////////////////////////////////////////////////
    // PUBLIC FUNCTIONS
    ///////////////////////////////////////////////////////////////////
    public BaseActivity getBaseActivity() {
        return activity;
    }

    ///////////////////////////////////////////////////////////////////
    // OVERRIDE FUNCTIONS
    ///////////////////////////////////////////////////////////////////
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host of another type is ignored, not rejected, which leaves the delegating calls below
        // as no-ops.
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
            this.activity.onBaseAttached();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments built on this class add no options menu items unless a subclass turns them on
        // again.
        setHasOptionsMenu(false);
    }

    ///////////////////////////////////////////////////////////////////
    // OVERRIDE FROM BASE VIEW: the host's dialogs
    ///////////////////////////////////////////////////////////////////
    @Override
    public void showProgress(String message) {
        if (activity != null) {
            activity.showProgress(message);
        }
    }

    @Override
    public void hideProgress() {
        if (activity != null) {
            activity.hideProgress();
        }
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

    @Override
    public void onDestroy() {
        if (activity != null) {
            // Closes the host's dialogs so that nothing this fragment opened stays on screen after
            // it goes.
            activity.hideMessageDialog();
            activity.hideProgress();
        }
        super.onDestroy();
    }

}
