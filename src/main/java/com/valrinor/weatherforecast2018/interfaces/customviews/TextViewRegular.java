/*
 * Same as TextViewLight but with the regular sans-serif face. The face is set after the parent
 * constructor, so it overrides any typeface the layout attributes chose.
 */
package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the regular weight of the system's sans-serif font.
 */
public class TextViewRegular extends AppCompatTextView {

    public TextViewRegular(Context context) {
        this(context, null);
    }

    public TextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
