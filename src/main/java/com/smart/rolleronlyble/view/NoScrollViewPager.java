/*
 * Wraps ViewPager so that touch handling can be switched off with setPagingEnabled. Both touch
 * entry points check the flag before they defer to ViewPager.
 */
package com.smart.rolleronlyble.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipes do nothing while paging is off; pages still change through
 * setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {
    private boolean isPagingEnabled = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is off, super is never called and false is returned, so the pager neither
        // moves nor consumes the touch.
        return isPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here while paging is off means children of the pages still receive their
        // touches.
        return isPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
