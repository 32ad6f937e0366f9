/*
 * ButterKnife binding for ThemeWidgetsActivity: the constructor looks up the widget grid, toolbar
 * and banner container in the inflated view and stores them on the activity, and unbind clears
 * them. findRequiredViewAsType throws an exception naming the field if an id is absent or the view
 * has the wrong type.
 */
package com.valrinor.weatherforecast2018.interfaces.themes;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class ThemeWidgetsActivity_ViewBinding implements Unbinder {
  private ThemeWidgetsActivity target;

  public ThemeWidgetsActivity_ViewBinding(ThemeWidgetsActivity target, View source) {
    this.target = target;

    target.rvWidgets = Utils.findRequiredViewAsType(source, R.id.rv_widgets, "field 'rvWidgets'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_widget, "field 'toolbar'", Toolbar.class);
    target.llBannerWidget = Utils.findRequiredViewAsType(source, R.id.ll_view_banner_widget, "field 'llBannerWidget'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ThemeWidgetsActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws here instead of touching the
    // activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvWidgets = null;
    target.toolbar = null;
    target.llBannerWidget = null;
  }
}
