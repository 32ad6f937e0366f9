/*
 * A SeekBar with range 0 to 100 that is its own change listener. On release it calls the unlock
 * listener when the thumb is at 90 or more, and otherwise resets to 0.
 */
package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A slider that unlocks when its thumb is dragged to the end; let go earlier, it slides back.
 */
public class UnlockBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private OnUnlockListener listener;

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        // Setting another change listener on this bar replaces this one and stops the release
        // check.
        setOnSeekBarChangeListener(this);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    /** Back to the locked position. */
    public void refresh() {
        setProgress(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The threshold uses integer maths, so max 100 gives 90. After an unlock the thumb stays
        // at the end until refresh is called.
        if (getProgress() >= getMax() * 9 / 10) {
            if (listener != null) listener.onUnlock();
        } else {
            refresh();
        }
    }
}
