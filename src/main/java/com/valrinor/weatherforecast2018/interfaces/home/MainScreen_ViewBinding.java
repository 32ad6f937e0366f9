/*
 * Binds MainScreen's view fields by resource id in the constructor, and wires two buttons to
 * openWidgets and openShare through debounced click listeners. unbind reverses this: it nulls
 * every bound field, removes both listeners and clears the target. A binding can be unbound only
 * once.
 */
package com.valrinor.weatherforecast2018.interfaces.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.interfaces.customviews.CirclePageIndicator;
import com.valrinor.weatherforecast2018.interfaces.customviews.CustomViewPager;

public class MainScreen_ViewBinding implements Unbinder {
    /**
     * Null after unbind; unbind uses that to detect a second call.
     */
    private MainScreen target;

    /**
     * Kept so unbind can remove the listener it attached.
     */
    private View view70;

    private View view6f;

    public MainScreen_ViewBinding(final MainScreen target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or has the wrong type; the quoted text names the
        // field in that error.
        target.viewPagerAddresses = Utils.findRequiredViewAsType(source, R.id.view_pager_addresses, "field 'viewPagerAddresses'", CustomViewPager.class);
        target.llAdsBanner = Utils.findRequiredViewAsType(source, R.id.ll_adview_banner, "field 'llAdsBanner'", LinearLayout.class);
        target.circlePageIndicator = Utils.findRequiredViewAsType(source, R.id.circle_page_indicator, "field 'circlePageIndicator'", CirclePageIndicator.class);
        target.frSplash = Utils.findRequiredViewAsType(source, R.id.fr_splash, "field 'frSplash'", FrameLayout.class);
        target.frNavigationMenu = Utils.findRequiredViewAsType(source, R.id.fr_navigation_menu, "field 'frNavigationMenu'", FrameLayout.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        view70 = Utils.findRequiredView(source, R.id.btn_add_widget_home, "method 'openWidgets'");
        // The debouncing listener ignores clicks that follow another too closely, so a quick
        // double tap calls openWidgets once.
        view70.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openWidgets();
            }
        });
        view6f = Utils.findRequiredView(source, R.id.btn_share_home, "method 'openShare'");
        view6f.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openShare();
            }
        });
    }

    @Override
    public void unbind() {
        MainScreen target = this.target;
        // Copying to a local and clearing the field first makes any later unbind call throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPagerAddresses = null;
        target.llAdsBanner = null;
        target.circlePageIndicator = null;
        target.frSplash = null;
        target.frNavigationMenu = null;
        target.drawerLayout = null;

        // The anonymous listeners capture target, so removing them stops the views from keeping
        // MainScreen reachable.
        view70.setOnClickListener(null);
        view70 = null;
        view6f.setOnClickListener(null);
        view6f = null;
    }
}
