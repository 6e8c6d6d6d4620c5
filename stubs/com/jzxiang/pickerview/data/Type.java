/*
 * Stand-in for the jzxiang picker's Type (com.jzxiang.pickerview, not served here): which fields
 * the TimePickerDialog offers. The app only picks dates.
 */
package com.jzxiang.pickerview.data;

/**
 * Only YEAR_MONTH_DAY exists here; the library's Type also has others, such as ALL and HOURS_MINS.
 */
public enum Type {
    YEAR_MONTH_DAY
}
