/*
 * What an activity with swipe-back exposes: a switch for the gesture, its layout, and a closing
 * slide.
 */
package com.norvivel.core.base;

public interface SwipeBackable {

    void setSwipeEnabled(boolean enabled);

    SwipeBackLayout getSwipeBackLayout();

    void scrollToFinishActivity();
}
