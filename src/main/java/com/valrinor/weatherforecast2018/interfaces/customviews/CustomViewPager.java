/*
 * A ViewPager with only the two standard constructors and no behaviour of its own, so layouts can
 * name it as a type.
 */
package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the address pages and the lock screen.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
