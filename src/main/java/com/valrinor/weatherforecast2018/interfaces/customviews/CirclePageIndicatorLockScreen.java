/*
 * A CirclePageIndicator under its own type for the lock screen layout. It adds no behaviour, and
 * both constructors pass straight to the parent.
 */
package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots of the lock screen.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context) {
        super(context);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
