/*
 * ButterKnife binding for one widget grid cell: it assigns the wallpaper image, thumbnail image
 * and card views found by id in the item view, and unbind releases them. A missing or wrongly
 * typed view makes construction fail with an exception that names the field.
 */
package com.valrinor.weatherforecast2018.interfaces.themes;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class ThemeWidgetsAdapter$ThemeWidgetHolder_ViewBinding implements Unbinder {
  private ThemeWidgetsAdapter.ThemeWidgetHolder target;

  public ThemeWidgetsAdapter$ThemeWidgetHolder_ViewBinding(ThemeWidgetsAdapter.ThemeWidgetHolder target,
      View source) {
    this.target = target;

    target.ivWallpaperWidget = Utils.findRequiredViewAsType(source, R.id.iv_wallpaper_widget, "field 'ivWallpaperWidget'", ImageView.class);
    target.ivThumbnailWidget = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail_widget, "field 'ivThumbnailWidget'", ImageView.class);
    target.btnWidget = Utils.findRequiredViewAsType(source, R.id.btn_widget, "field 'btnWidget'", CardView.class);
  }

  @Override
  public void unbind() {
    ThemeWidgetsAdapter.ThemeWidgetHolder target = this.target;
    // Clearing target first makes any repeated unbind fail at this check instead of resetting the
    // holder's views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivWallpaperWidget = null;
    target.ivThumbnailWidget = null;
    target.btnWidget = null;
  }
}
