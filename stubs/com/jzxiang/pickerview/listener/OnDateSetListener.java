/*
 * Stand-in for the jzxiang picker's OnDateSetListener (com.jzxiang.pickerview, not served here):
 * told the chosen time (epoch milliseconds) when the user confirms a TimePickerDialog.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerDialog, long milliseconds);
}
