/*
 * Contract the base screens use for dialogs, clearing their state, and giving out a Context.
 */
package com.valrinor.weatherforecast2018.base;

import android.content.Context;

public interface BaseView extends MvpView {

    void reset();

    void showProgress(String message);

    Context getContext();

    void showMessage(String message);

    void hideMessageDialog();

    void hideProgress();
}
