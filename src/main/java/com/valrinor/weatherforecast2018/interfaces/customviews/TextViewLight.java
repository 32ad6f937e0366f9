/*
 * A text view that starts in the system's light sans-serif face. The face is set after the parent
 * constructor, so it replaces any typeface the layout attributes gave.
 */
package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the light weight of the system's sans-serif font.
 */
public class TextViewLight extends AppCompatTextView {

    public TextViewLight(Context context) {
        this(context, null);
    }

    public TextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
