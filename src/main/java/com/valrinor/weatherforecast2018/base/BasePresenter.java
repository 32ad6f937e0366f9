package com.valrinor.weatherforecast2018.base;

/**
 * Holds at most one view. After detach, getView returns null.
 */
public abstract class BasePresenter {
    private BaseView2 view;

    public void setView(BaseView2 v) {
        view = v;
    }

    public void detach() {
        view = null;
    }

    public BaseView2 getView() {
        return view;
    }
}
