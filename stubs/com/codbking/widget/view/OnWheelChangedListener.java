/*
 * Stand-in for the codbking wheel view's OnWheelChangedListener (com.codbking.widget, not served
 * here): told when a WheelView's current item changes.
 */
package com.codbking.widget.view;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
