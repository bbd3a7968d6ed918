/*
 * A frame that takes over an activity's window content and lets the user drag it right from the
 * left edge to close the activity. onInterceptTouchEvent decides when a drag starts. onTouchEvent
 * moves the content and, on release, either slides it away through scrollToFinish or springs it
 * back.
 */
package com.norvivel.core.base;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content; dragging it to the right from the left edge closes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    private Activity activity;

    private View content;

    private boolean enableGesture = true;

    private boolean dragging;

    private float downX;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /**
     * Moves the window's content into this layout.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is the content; it is detached before being added here because a
        // view can have only one parent, and this frame is then added to the decor.
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    private int getEdgeSize() {
        return (int) (20 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || content == null)
            return false;
        // A drag starts only from a touch that went down within 20 dp of the left edge and then
        // moved right by more than 20 dp. At density 3.0 the edge is 60 px, so a down at x=40
        // followed by a move to x=110 (70 px) starts it. Once dragging, later events come to
        // onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX <= getEdgeSize()
                && ev.getX() - downX > getEdgeSize()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging)
            return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0 so the content cannot move left of its resting place.
                content.setTranslationX(Math.max(0, ev.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Released past a third of the width, e.g. 360 px on a 1080 px view, it closes;
                // otherwise it animates back to 0.
                if (content.getTranslationX() > getWidth() / 3f) {
                    scrollToFinish();
                } else {
                    content.animate().translationX(0).start();
                }
                break;
        }
        return true;
    }

    /**
     * Slides the content out to the right and finishes the activity.
     */
    public void scrollToFinish() {
        content.animate().translationX(getWidth()).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Guarded so a finish already under way is not repeated.
                if (!activity.isFinishing())
                    activity.finish();
            }
        }).start();
    }
}
