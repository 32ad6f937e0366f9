/*
 * Marker type with no methods; it only bounds the view type BasePresenter accepts.
 */
package com.valrinor.weatherforecast2018.base;

public interface MvpView {
}
