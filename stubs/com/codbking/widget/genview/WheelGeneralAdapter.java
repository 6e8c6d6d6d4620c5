/*
 * Stand-in for the codbking wheel view's WheelGeneralAdapter (com.codbking.widget, not served
 * here): the items of a WheelView, each shown through a GenWheelView.
 */
package com.codbking.widget.genview;

import android.content.Context;
import android.view.View;

public class WheelGeneralAdapter {

    private final Context context;
    private final GenWheelView genView;
    private Object[] data = new Object[0];

    public WheelGeneralAdapter(Context context, GenWheelView genView) {
        this.context = context;
        this.genView = genView;
    }

    public void setData(Object[] data) {
        this.data = data;
    }

    public int getItemsCount() {
        return data.length;
    }

    /** The view of item index, made anew or refreshed from convertView. */
    public View getItem(int index, View convertView) {
        return genView.genBody(context, convertView, data[index], index);
    }
}
