/*
 * Stand-in for the jzxiang picker's TimePickerDialog (com.jzxiang.pickerview, not served here): a
 * dialog with a title bar (cancel, title, confirm; in the theme colour) over year, month and day
 * wheels (com.codbking.widget WheelViews). The wheels offer only dates between the minimum and
 * maximum and start at the current time; confirming calls OnDateSetListener with the chosen
 * date at the current time's time of day, kept within the minimum and maximum.
 */
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codbking.widget.genview.GenWheelView;
import com.codbking.widget.genview.WheelGeneralAdapter;
import com.codbking.widget.view.OnWheelChangedListener;
import com.codbking.widget.view.WheelView;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerDialog extends DialogFragment {

    private Builder config;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private int firstYear;
    private int firstMonth;
    private int firstDay;
    private boolean updating;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (config == null) {
            // Rebuilt by the system without its builder: nothing to pick.
            dismissAllowingStateLoss();
            return dialog;
        }
        dialog.setContentView(createContent(getActivity()));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private View createContent(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(config.themeColor);
        TextView cancel = titleBarText(context, getString(android.R.string.cancel), 0);
        TextView title = titleBarText(context, config.title, 1);
        TextView confirm = titleBarText(context, getString(android.R.string.ok), 0);
        titleBar.addView(cancel);
        titleBar.addView(title);
        titleBar.addView(confirm);
        content.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        yearWheel = createWheel(context, wheels);
        monthWheel = createWheel(context, wheels);
        dayWheel = createWheel(context, wheels);
        content.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Calendar min = calendar(config.minMillseconds);
        Calendar max = calendar(config.maxMillseconds);
        Calendar current = calendar(clamp(config.currentMillseconds));
        firstYear = min.get(Calendar.YEAR);
        fill(yearWheel, firstYear, max.get(Calendar.YEAR), current.get(Calendar.YEAR));
        fillMonths(current.get(Calendar.MONTH));
        fillDays(current.get(Calendar.DAY_OF_MONTH));

        OnWheelChangedListener onChanged = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (updating) {
                    return;
                }
                if (wheel == yearWheel) {
                    fillMonths(firstMonth + monthWheel.getCurrentItem());
                }
                if (wheel != dayWheel) {
                    fillDays(firstDay + dayWheel.getCurrentItem());
                }
            }
        };
        yearWheel.addChangingListener(onChanged);
        monthWheel.addChangingListener(onChanged);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.callBack != null) {
                    config.callBack.onDateSet(TimePickerDialog.this, selectedMillis());
                }
                dismiss();
            }
        });
        return content;
    }

    private TextView titleBarText(Context context, String text, float weight) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        int padding = dp(context, 12);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                weight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    private WheelView createWheel(Context context, LinearLayout parent) {
        WheelView wheel = new WheelView(context);
        wheel.setCyclic(config.cyclic);
        wheel.setSelectTextColor(config.wheelItemTextNormalColor, config.wheelItemTextSelectorColor);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Months of the chosen year within min and max; keeps month if it is among them. */
    private void fillMonths(int month) {
        int year = firstYear + yearWheel.getCurrentItem();
        Calendar min = calendar(config.minMillseconds);
        Calendar max = calendar(config.maxMillseconds);
        firstMonth = year == min.get(Calendar.YEAR) ? min.get(Calendar.MONTH) : 0;
        int lastMonth = year == max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) : 11;
        fill(monthWheel, firstMonth, lastMonth, month);
    }

    /** Days of the chosen month within min and max; keeps day if it is among them. */
    private void fillDays(int day) {
        int year = firstYear + yearWheel.getCurrentItem();
        int month = firstMonth + monthWheel.getCurrentItem();
        Calendar min = calendar(config.minMillseconds);
        Calendar max = calendar(config.maxMillseconds);
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        firstDay = year == min.get(Calendar.YEAR) && month == min.get(Calendar.MONTH)
                ? min.get(Calendar.DAY_OF_MONTH) : 1;
        int lastDay = year == max.get(Calendar.YEAR) && month == max.get(Calendar.MONTH)
                ? max.get(Calendar.DAY_OF_MONTH) : first.getActualMaximum(Calendar.DAY_OF_MONTH);
        fill(dayWheel, firstDay, lastDay, day);
    }

    private void fill(WheelView wheel, int first, int last, int selected) {
        String[] labels = new String[last - first + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.format(Locale.getDefault(), wheel == yearWheel ? "%d" : "%02d",
                    wheel == monthWheel ? first + i + 1 : first + i);
        }
        WheelGeneralAdapter adapter = new WheelGeneralAdapter(wheel.getContext(), new ItemText(config.wheelItemTextSize));
        adapter.setData(labels);
        updating = true;
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(Math.max(first, Math.min(selected, last)) - first);
        updating = false;
    }

    private long selectedMillis() {
        Calendar chosen = calendar(clamp(config.currentMillseconds));
        chosen.set(firstYear + yearWheel.getCurrentItem(), firstMonth + monthWheel.getCurrentItem(), 1);
        chosen.set(Calendar.DAY_OF_MONTH, firstDay + dayWheel.getCurrentItem());
        return clamp(chosen.getTimeInMillis());
    }

    private long clamp(long millis) {
        return Math.max(config.minMillseconds, Math.min(millis, config.maxMillseconds));
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** One wheel item: its label centred, in the wheel text size (sp). */
    private static class ItemText extends GenWheelView {
        private final int textSize;

        ItemText(int textSize) {
            this.textSize = textSize;
        }

        @Override
        protected View genBody(Context context, View convertView, Object element, int position) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            view.setText(String.valueOf(element));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            view.setGravity(Gravity.CENTER);
            int padding = dp(context, 8);
            view.setPadding(0, padding, 0, padding);
            return view;
        }
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String title = "";
        private boolean cyclic = true;
        private long minMillseconds = 0;
        private long maxMillseconds = System.currentTimeMillis() + 10L * 365 * 24 * 3600 * 1000;
        private long currentMillseconds = System.currentTimeMillis();
        private int themeColor = 0xFFE60012;
        /** Only dates are offered (YEAR_MONTH_DAY). */
        private Type type = Type.YEAR_MONTH_DAY;
        private int wheelItemTextNormalColor = 0xFF999999;
        private int wheelItemTextSelectorColor = 0xFF404040;
        private int wheelItemTextSize = 12;

        public Builder setCallBack(OnDateSetListener callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setTitleString(String title) {
            this.title = title;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            this.minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            this.maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            this.currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            // The type is stored but never read: year, month and day wheels are always shown,
            // whereas the library's TimePickerDialog shows the wheels the chosen Type names, such
            // as hours and minutes for ALL.
            this.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            this.wheelItemTextNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            this.wheelItemTextSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            this.wheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }
}
