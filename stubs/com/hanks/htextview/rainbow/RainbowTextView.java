/*
 * Stand-in for hanks HTextView's RainbowTextView (an outside widget, not served by any registry):
 * a small working replacement, a TextView whose text is painted with a gradient of its colours.
 */
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RainbowTextView extends AppCompatTextView {
    private int[] colors;

    public RainbowTextView(Context context) {
        super(context);
    }

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        applyColors();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyColors();
    }

    private void applyColors() {
        if (colors == null || colors.length == 0) return;
        if (colors.length == 1) {
            setTextColor(colors[0]);
        } else if (getWidth() > 0) {
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.MIRROR));
        }
        invalidate();
    }
}
