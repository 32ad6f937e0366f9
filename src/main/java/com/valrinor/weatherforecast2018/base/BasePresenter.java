/*
 * Holds the one view a presenter talks to; getView returns null before setView and after detach.
 */
package com.valrinor.weatherforecast2018.base;

public abstract class BasePresenter<V extends MvpView> {
    private V view;

    public void setView(V v) {
        view = v;
    }

    public void detach() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
