/*
 * Draws an upper half circle as a faint track and, over it, an arc from the left end covering
 * progress/max of the half. setMax and setProgress store clamped values and redraw.
 */
package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A half-circle track with the share progress / max drawn along it, left to right (the sun's
 * way from sunrise to sunset).
 */
public class CircularSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int max = 100;
    private int progress = 0;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(96, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(255, 193, 7));
    }

    public void setMax(int max) {
        // At least 1, so onDraw never divides by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0 through max as max stands now, so setMax should come before setProgress.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        // The radius fits both the half width and the full height, less the stroke: width 200,
        // height 120 and stroke 6 give min(100, 120) − 6 = 94.
        float radius = Math.min(getWidth() / 2f, getHeight()) - inset;
        float cx = getWidth() / 2f;
        arc.set(cx - radius, inset, cx + radius, inset + 2 * radius);
        canvas.drawArc(arc, 180, 180, false, trackPaint);
        // Starts at 180°, the left end, and sweeps clockwise over the top. Progress 30 of 100
        // sweeps 54°.
        canvas.drawArc(arc, 180, 180f * progress / max, false, progressPaint);
    }
}
