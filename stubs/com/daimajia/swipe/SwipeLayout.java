/*
 * Stand-in for daimajia's SwipeLayout (an outside widget, not served by any registry): a small
 * working replacement. The last child that is no drag view is the surface; a drag from an added
 * edge pulls the surface away and that edge's view in with it, and the listeners hear the start,
 * each move, the release and whether the layout then opens or closes again.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Unlike the library's SwipeLayout, there is no open, close, toggle or getOpenStatus here, so only
 * touch moves the surface.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Only PullOut exists here; the library's ShowMode also has LayDown.
     */
    public enum ShowMode {
        PullOut
    }

    /** The edge a drag view lies behind: dragging from Left moves the surface right, and so on. */
    public enum DragEdge {
        Left, Right, Top, Bottom
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final EnumSet<DragEdge> enabledEdges = EnumSet.allOf(DragEdge.class);
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private DragEdge dragEdge;
    private VelocityTracker velocityTracker;
    private float downX, downY;
    private int leftOffset, topOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void addDrag(DragEdge edge, View view) {
        dragViews.put(edge, view);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        setEdgeEnabled(DragEdge.Left, enabled);
    }

    public void setRightSwipeEnabled(boolean enabled) {
        setEdgeEnabled(DragEdge.Right, enabled);
    }

    public void setTopSwipeEnabled(boolean enabled) {
        setEdgeEnabled(DragEdge.Top, enabled);
    }

    public void setBottomSwipeEnabled(boolean enabled) {
        setEdgeEnabled(DragEdge.Bottom, enabled);
    }

    private void setEdgeEnabled(DragEdge edge, boolean enabled) {
        if (enabled) enabledEdges.add(edge);
        else enabledEdges.remove(edge);
    }

    private View surface() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!dragViews.containsValue(child)) return child;
        }
        return null;
    }

    /** How far the edge's view lets the surface go: its own size, or the layout's. */
    private int distance(DragEdge edge) {
        View view = dragViews.get(edge);
        boolean horizontal = edge == DragEdge.Left || edge == DragEdge.Right;
        int size = view == null ? 0 : (horizontal ? view.getWidth() : view.getHeight());
        return size > 0 ? size : (horizontal ? getWidth() : getHeight());
    }

    private boolean tryStartDrag(MotionEvent event) {
        float dx = event.getX() - downX, dy = event.getY() - downY;
        if (!swipeEnabled || Math.max(Math.abs(dx), Math.abs(dy)) < touchSlop) return false;
        DragEdge edge = Math.abs(dx) > Math.abs(dy)
                ? (dx > 0 ? DragEdge.Left : DragEdge.Right)
                : (dy > 0 ? DragEdge.Top : DragEdge.Bottom);
        if (!enabledEdges.contains(edge) || !dragViews.containsKey(edge)) return false;
        dragEdge = edge;
        getParent().requestDisallowInterceptTouchEvent(true);
        for (SwipeListener listener : listeners) listener.onStartOpen(this);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragEdge = null;
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && (dragEdge != null || tryStartDrag(event));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragEdge = null;
                return swipeEnabled;
            case MotionEvent.ACTION_MOVE:
                if (dragEdge == null && !tryStartDrag(event)) return true;
                moveTo(event.getX() - downX, event.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragEdge != null) release();
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float dx, float dy) {
        int max = distance(dragEdge);
        leftOffset = 0;
        topOffset = 0;
        switch (dragEdge) {
            case Left: leftOffset = (int) Math.min(Math.max(dx, 0), max); break;
            case Right: leftOffset = (int) Math.max(Math.min(dx, 0), -max); break;
            case Top: topOffset = (int) Math.min(Math.max(dy, 0), max); break;
            case Bottom: topOffset = (int) Math.max(Math.min(dy, 0), -max); break;
        }
        layOut(max);
        for (SwipeListener listener : listeners) listener.onUpdate(this, leftOffset, topOffset);
    }

    /** Moves the surface by the offsets; in PullOut mode the edge's view comes in beside it. */
    private void layOut(int max) {
        View surface = surface();
        if (surface != null) {
            surface.setTranslationX(leftOffset);
            surface.setTranslationY(topOffset);
        }
        View edgeView = dragViews.get(dragEdge);
        if (edgeView != null && showMode == ShowMode.PullOut) {
            switch (dragEdge) {
                case Left: edgeView.setTranslationX(leftOffset - max); break;
                case Right: edgeView.setTranslationX(leftOffset + max); break;
                case Top: edgeView.setTranslationY(topOffset - max); break;
                case Bottom: edgeView.setTranslationY(topOffset + max); break;
            }
        }
    }

    /** Past half the way the layout opens fully; otherwise it closes again. */
    private void release() {
        velocityTracker.computeCurrentVelocity(1000);
        for (SwipeListener listener : listeners) {
            listener.onHandRelease(this, velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
        }
        int max = distance(dragEdge);
        boolean open = Math.abs(leftOffset + topOffset) * 2 >= max;
        if (open) {
            leftOffset = dragEdge == DragEdge.Left ? max : dragEdge == DragEdge.Right ? -max : 0;
            topOffset = dragEdge == DragEdge.Top ? max : dragEdge == DragEdge.Bottom ? -max : 0;
            layOut(max);
            for (SwipeListener listener : listeners) listener.onOpen(this);
        } else {
            for (SwipeListener listener : listeners) listener.onStartClose(this);
            leftOffset = 0;
            topOffset = 0;
            layOut(max);
            for (SwipeListener listener : listeners) listener.onClose(this);
        }
        dragEdge = null;
    }
}
