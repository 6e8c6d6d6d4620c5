/*
 * Stand-in for the codbking wheel view's GenWheelView (com.codbking.widget, not served here): makes
 * (or refreshes, when convertView is given) the view of one wheel item.
 */
package com.codbking.widget.genview;

import android.content.Context;
import android.view.View;

public abstract class GenWheelView {
    protected abstract View genBody(Context context, View convertView, Object element, int position);
}
