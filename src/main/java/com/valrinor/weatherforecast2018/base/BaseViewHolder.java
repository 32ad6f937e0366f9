/*
 * RecyclerView holder base; rebinding a thumbnail first calls the subclass's recycle.
 */
package com.valrinor.weatherforecast2018.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(final View view) {
        super(view);
    }

    public abstract void bindClickListener(int position);

    protected abstract void recycle();

    /**
     * Calls recycle first, so old content is cleared before a new image is loaded for this
     * position.
     */
    public void bindThumbnail(int position) {
        recycle();
    }
}
