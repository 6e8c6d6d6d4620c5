/*
 * Stand-in for the codbking wheel view's OnWheelScrollListener (com.codbking.widget, not served
 * here): told when the user starts and stops dragging a WheelView.
 */
package com.codbking.widget.view;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
