/*
 * Host callbacks the navigation menu uses to close, prepare, or report readiness.
 */
package com.valrinor.weatherforecast2018.interfaces.navmenu;

public interface NavigationMenuListener {
    void onPageReady();
    void closeMenu();
    void prepareAction();
}
