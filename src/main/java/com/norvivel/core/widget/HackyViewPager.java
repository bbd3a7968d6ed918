/*
 * A ViewPager whose paging can be switched off: while locked it neither intercepts nor handles
 * touches, so they stay with its children. When unlocked, an IllegalArgumentException from
 * ViewPager's interception is printed and the event is not intercepted.
 */
package com.norvivel.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {

    private boolean locked;

    public HackyViewPager(Context context) {
        super(context);
        locked = false;
    }

    public HackyViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    public void toggleLock() {
        locked = !locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, super is not called, so the pager never scrolls and reports the event as
        // unhandled.
        return !locked && super.onTouchEvent(event);

    }

    public void setLocked(boolean isLocked) {
        this.locked = isLocked;
    }
}
