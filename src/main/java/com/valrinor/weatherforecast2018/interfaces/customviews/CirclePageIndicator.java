/*
 * Draws one dot per page of the attached ViewPager, filling the dot of the selected page and
 * outlining the rest. It registers as the pager's page listener and updates the selected page on
 * onPageSelected. Every page event is passed on to the listener set with setOnPageChangeListener,
 * so callers need not register on the pager as well.
 */
package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of its pager, the current one filled. It listens to the pager and
 * hands the page events on to its own listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private float radius;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot radius defaults to 3dp in pixels, for example 6 px at density 2.
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.argb(160, 255, 255, 255));
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the old pager stops its events from moving the dots once another pager is
        // set.
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No pager or no adapter counts as zero pages, and then nothing is drawn.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) return;
        float gap = radius * 3;
        // Dot centres are 3 radii apart and the row is centred: radius 6, width 200 and 4 pages
        // give a gap of 18 and centres at 73, 91, 109 and 127.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += gap) {
            canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The page is stored and redrawn before the outside listener hears of it, so that listener
        // already sees getCurrentPage updated.
        currentPage = position;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
