/*
 * A ScrollView that reports every scroll change to one listener, then says whether the view now
 * sits at the bottom or the top of its content. While scrolling is disabled it neither takes nor
 * handles touches, so they go to its children.
 */
package com.valrinor.weatherforecast2018.interfaces.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that tells its listener each scroll and when it reaches its top or bottom, and
 * whose scrolling can be turned off.
 */
public class CustomScrollView extends ScrollView {

    public interface ScrollBottomListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onBottomReached();

        void onTopReached();
    }

    private ScrollBottomListener listener;
    private boolean enableScrolling = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(ScrollBottomListener listener) {
        this.listener = listener;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets the children keep the touch. Only user touch is blocked; scrolling
        // from code still works.
        return enableScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableScrolling && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) return;
        listener.onScrollChanged(l, t, oldl, oldt);
        View content = getChildAt(getChildCount() - 1);
        // The view is at the bottom when the last child's bottom is at or above the visible
        // bottom: child bottom 1500, height 800 and scroll 700 give 0. This is tested first, so
        // content shorter than the view reports bottom, never top.
        if (content != null && content.getBottom() - (getHeight() + t) <= 0) {
            listener.onBottomReached();
        } else if (t <= 0) {
            listener.onTopReached();
        }
    }
}
