package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout of a header (first child) over a content view (second child). A drag up
 * shrinks the header; a drag down grows it back while the listener says the content is at its top.
 */
public class StickyLayout extends LinearLayout {

    public interface OnGiveUpTouchListener {
        boolean canGiveUpTouchEvent(MotionEvent event);
    }

    public interface ScrollListener {
        void onScroll(float offset);
    }

    private final int touchSlop;
    private OnGiveUpTouchListener giveUpTouchListener;
    private ScrollListener heightChangeListener;
    private int originalHeaderHeight;
    private int headerHeight;
    private float downY;
    private float lastY;

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchListener listener) {
        giveUpTouchListener = listener;
    }

    /** The header keeps the height a drag leaves, the one mode the home screen asks for. */
    public void setSticky(boolean sticky) {
    }

    public void setHeightChangeListener(ScrollListener listener) {
        heightChangeListener = listener;
    }

    public int getOriginalHeaderHeight() {
        return originalHeaderHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (originalHeaderHeight == 0 && getChildCount() > 0) {
            originalHeaderHeight = getChildAt(0).getMeasuredHeight();
            headerHeight = originalHeaderHeight;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = y;
            lastY = y;
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_MOVE || Math.abs(y - downY) <= touchSlop) {
            return false;
        }
        lastY = y;
        if (y < downY) {
            return headerHeight > 0;
        }
        return headerHeight < originalHeaderHeight && giveUpTouchListener != null
                && giveUpTouchListener.canGiveUpTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            setHeaderHeight(headerHeight + Math.round(y - lastY));
            lastY = y;
        }
        return true;
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(0, Math.min(height, originalHeaderHeight));
        View header = getChildAt(0);
        header.getLayoutParams().height = headerHeight;
        header.requestLayout();
        if (heightChangeListener != null && originalHeaderHeight > 0) {
            heightChangeListener.onScroll((float) headerHeight / originalHeaderHeight);
        }
    }
}
