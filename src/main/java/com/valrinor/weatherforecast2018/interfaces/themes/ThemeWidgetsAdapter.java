/*
 * Feeds the widget catalog into a RecyclerView, one card per item, and turns a card tap into a
 * callback carrying that item's provider class. The activity supplies the data through setItems
 * and the tap receiver through setListener. For each position, onBindViewHolder has the holder
 * load the preview image and attach a click handler that looks the item up again by that same
 * position.
 */
package com.valrinor.weatherforecast2018.interfaces.themes;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valrinor.weatherforecast2018.AppBase;
import com.valrinor.weatherforecast2018.R;
import com.valrinor.weatherforecast2018.base.BaseViewHolder;
import com.valrinor.weatherforecast2018.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Recycler view adapter to show the widget previews.
 */
public class ThemeWidgetsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * The adapter's own copy of the data; setItems replaces its contents instead of swapping the
     * reference.
     */
    private List<ThemeWidgetItem> items = new ArrayList<>();
    private ThemeWidgetsAdapter.OnThemeSelectListener listener;

    /**
     * Set list items.
     *
     * @param items  The list of items
     * @param bgType The background resource, not used
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<ThemeWidgetItem> items, int bgType) {
        // Clearing and then adding copies the given list, so later edits by the caller do not
        // change what is shown; an empty list empties the grid.
        this.items.clear();
        this.items.addAll(items);
        // Every cell is rebound, which also re-attaches the click handlers with the new positions.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bindThumbnail(position);
        holder.bindClickListener(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_widget_theme, parent, false);
        return new ThemeWidgetHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Interface communicate between the adapter and view.
     */
    public interface OnThemeSelectListener {

        void onWidgetSelected(Class<?> widget);
    }

    /**
     * Set click listener.
     *
     * @param listener The click listener to set
     */
    public void setListener(OnThemeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The RecycleView holder to recycle the items.
     */
    public class ThemeWidgetHolder extends BaseViewHolder {

        @BindView(R.id.btn_widget)
        CardView btnWidget;

        @BindView(R.id.iv_thumbnail_widget)
        ImageView ivThumbnailWidget;

        @BindView(R.id.iv_wallpaper_widget)
        ImageView ivWallpaperWidget;

        /**
         * Instantiates a new widget holder.
         *
         * @param itemView The view
         */
        public ThemeWidgetHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void onItemClicked(int position, View v) {
            // listener is dereferenced without a check, so setListener must be called before the
            // first tap. position is the index captured when the cell was bound.
            listener.onWidgetSelected(items.get(position).providerClass);
        }

        @Override
        public void bindThumbnail(int position) {
            super.bindThumbnail(position);
            // Uses the application context and the item's previewResId to fill the thumbnail of
            // the cell at this position.
            WeatherUtils.loadIconFallback(AppBase.getInstance(),
                    items.get(position).previewResId, ivThumbnailWidget);
        }

        @Override
        public void bindClickListener(int position) {
            btnWidget.setOnClickListener(v -> onItemClicked(position, v));
        }

        @Override
        protected void recycle() {
        }
    }
}
