/*
 * Binds the views and click handlers of a WeatherNewsDialog from a root view using ButterKnife
 * helpers, and undoes that binding later. The constructor looks up each required view by id,
 * stores it in the dialog's fields, and attaches debounced click listeners that call back into the
 * dialog. The binding keeps the dialog as target, plus the four views that carry listeners, so
 * unbind can detach them. unbind must be called at most once, after the constructor; it clears
 * both the dialog's view fields and the listeners.
 */
package com.valrinor.weatherforecast2018.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valrinor.weatherforecast2018.R;

public class WeatherNewsDialog_ViewBinding implements Unbinder {
  /**
   * Dialog receiving the views; set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private WeatherNewsDialog target;

  /**
   * Kept only so unbind can remove its click listener; the same applies to the next three fields.
   */
  private View containerView;

  private View appSettingsLink;

  private View gotItButton;

  private View moreDetailsButton;

  /**
   * Every lookup uses a required-view helper, so a missing id in the source layout fails here,
   * with the quoted description naming the field or method the view was meant for.
   */
  public WeatherNewsDialog_ViewBinding(WeatherNewsDialog target, View source) {
    this.target = target;

    View view;
    // This view is both stored as a field and given a click listener, so it is fetched untyped
    // first and cast separately.
    view = Utils.findRequiredView(source, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews' and method 'onClickContainer'");
    target.ivBackgroundWeatherNews = Utils.castView(view, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews'", ImageView.class);
    containerView = view;
    // The debouncing listener filters rapid repeated clicks before doClick runs, so a double tap
    // on the background calls onClickContainer once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContainer();
      }
    });
    // Views without click handlers are looked up and cast in one call.
    target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHour, "field 'tvHour'", TextView.class);
    target.tvHourType = Utils.findRequiredViewAsType(source, R.id.tvHourType, "field 'tvHourType'", TextView.class);
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tvTemperature, "field 'tvTemperature'", TextView.class);
    target.tvTypeTemperature = Utils.findRequiredViewAsType(source, R.id.tvTypeTemperature, "field 'tvTypeTemperature'", TextView.class);
    target.ivSummary = Utils.findRequiredViewAsType(source, R.id.ivPrecipType, "field 'ivSummary'", ImageView.class);
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
    target.tvWind = Utils.findRequiredViewAsType(source, R.id.tvWind, "field 'tvWind'", TextView.class);
    target.tvRainProbability = Utils.findRequiredViewAsType(source, R.id.tv_rain_probability, "field 'tvRainProbability'", TextView.class);
    target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
    target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
    // The app-settings link follows the same pattern as the background image: typed field plus a
    // listener calling onOpenAppSettings.
    view = Utils.findRequiredView(source, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings' and method 'onOpenAppSettings'");
    target.tvLinkToAppSettings = Utils.castView(view, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings'", TextView.class);
    appSettingsLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenAppSettings();
      }
    });
    target.llAdsWeatherNews = Utils.findRequiredViewAsType(source, R.id.ll_ads_weather_news, "field 'llAdsWeatherNews'", LinearLayout.class);
    target.llTurnOffFeature = Utils.findRequiredViewAsType(source, R.id.ll_turn_off_feature, "field 'llTurnOffFeature'", LinearLayout.class);
    target.llContentNews = Utils.findRequiredViewAsType(source, R.id.ll_content_news, "field 'llContentNews'", LinearLayout.class);
    target.containerWeatherNews = Utils.findRequiredViewAsType(source, R.id.container_weather_news, "field 'containerWeatherNews'", CardView.class);
    // The got-it and more-details buttons are not stored on the dialog; only the binding holds
    // them, for later listener removal.
    view = Utils.findRequiredView(source, R.id.btn_got_it, "method 'onGotIt'");
    gotItButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGotIt();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more_details, "method 'onMoreDetails'");
    moreDetailsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreDetails();
      }
    });
  }

  /**
   * Detaches everything the constructor attached so the dialog and its views stop referencing each
   * other after the dialog is gone.
   */
  @Override
  public void unbind() {
    WeatherNewsDialog target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackgroundWeatherNews = null;
    target.tvAddressName = null;
    target.tvDate = null;
    target.tvHour = null;
    target.tvHourType = null;
    target.tvTemperature = null;
    target.tvTypeTemperature = null;
    target.ivSummary = null;
    target.tvSummary = null;
    target.tvWind = null;
    target.tvRainProbability = null;
    target.tvMaxTemperature = null;
    target.tvMinTemperature = null;
    target.tvLinkToAppSettings = null;
    target.llAdsWeatherNews = null;
    target.llTurnOffFeature = null;
    target.llContentNews = null;
    target.containerWeatherNews = null;

    // Clearing listeners drops the anonymous classes that capture target, so the views no longer
    // hold the dialog.
    containerView.setOnClickListener(null);
    containerView = null;
    appSettingsLink.setOnClickListener(null);
    appSettingsLink = null;
    gotItButton.setOnClickListener(null);
    gotItButton = null;
    moreDetailsButton.setOnClickListener(null);
    moreDetailsButton = null;
  }
}
