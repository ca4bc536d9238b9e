/*
 * Shows a bottom-anchored dialog with one NumberPicker wheel for each of year, month, day, hour
 * and minute, created through Builder.show. onCreate reads the builder's current, start and end
 * dates, fills each wheel's range and value, and hides any wheel whose flag is not in the types
 * mask. A hidden wheel still holds the current date's value. Changing the year or month rebuilds
 * the day range. Confirming dismisses the dialog and passes the picked date to the listener,
 * replaced by the start or end date when it falls outside them.
 */
package com.zalvarel.view.timepick;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import com.zalvarel.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Bottom sheet with one wheel per chosen field (year, month, day, hour, minute). The wheels start
 * at the current date; the chosen date is kept between the start and end dates, which the
 * builder must be given.
 */
public class DatePickDialog extends Dialog {

    /**
     * Field flags for Builder.setTypes.
     */
    public static final int TYPE_YEAR = 1;
    /**
     * Each flag is its own bit, so setTypes can OR any set of them into one mask and init can test
     * a single field with AND.
     */
    public static final int TYPE_MONTH = 2;
    public static final int TYPE_DAY = 4;
    public static final int TYPE_HOUR = 8;
    public static final int TYPE_MINUTE = 16;

    private final Builder builder;
    /**
     * Assigned in onCreate. The listeners and getDate read them, so they run only after the dialog
     * has been created.
     */
    private NumberPicker np_year, np_month, np_day, np_hour, np_minute;

    private DatePickDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.Theme_Dialog);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_pick);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);

        // Calendar.getInstance uses the default time zone and locale, so all three dates are read
        // as local time. Each date must be set on the builder, because Calendar.setTime needs a
        // non-null Date.
        Calendar current = Calendar.getInstance();
        current.setTime(builder.currentDate);
        Calendar start = Calendar.getInstance();
        start.setTime(builder.startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(builder.endDate);

        // Year range comes from the start and end dates, for example 2020 to 2030. The current
        // year is expected to lie inside that range.
        np_year = init(R.id.np_year, TYPE_YEAR, start.get(Calendar.YEAR), end.get(Calendar.YEAR), current.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, while the wheel shows 1 to 12, hence the +1. getDate and
        // the month listener subtract 1 again.
        np_month = init(R.id.np_month, TYPE_MONTH, 1, 12, current.get(Calendar.MONTH) + 1);
        // The first day range is the current month's length, for example 29 when the current date
        // is in February 2024.
        np_day = init(R.id.np_day, TYPE_DAY, 1, current.getActualMaximum(Calendar.DAY_OF_MONTH), current.get(Calendar.DAY_OF_MONTH));
        np_hour = init(R.id.np_hour, TYPE_HOUR, 0, 23, current.get(Calendar.HOUR_OF_DAY));
        np_minute = init(R.id.np_minute, TYPE_MINUTE, 0, 59, current.get(Calendar.MINUTE));
        // A month has as many days as the chosen year and month give.
        NumberPicker.OnValueChangeListener monthChanged = (picker, oldVal, newVal) -> {
            // clear() and day 1 keep the calendar from rolling over: on the 31st, setting February
            // with that day would move into March and report March's length.
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(np_year.getValue(), np_month.getValue() - 1, 1);
            // Only the day range changes. getDate still caps the day at the month's length, so an
            // out-of-range day cannot produce a date in the next month.
            setRange(np_day, TYPE_DAY, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        };
        np_year.setOnValueChangedListener(monthChanged);
        np_month.setOnValueChangedListener(monthChanged);

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            // Dismisses before the callback, so the listener may open other UI without this dialog
            // still showing.
            dismiss();
            if (builder.onSureListener != null) {
                builder.onSureListener.onSure(getDate(start, end));
            }
        });
    }

    /**
     * Sets the range before the value so that the value falls inside the new bounds. The wheel is
     * hidden rather than skipped, so getDate can read every wheel.
     */
    private NumberPicker init(int id, int type, int min, int max, int value) {
        NumberPicker picker = findViewById(id);
        setRange(picker, type, min, max);
        picker.setValue(value);
        picker.setVisibility((builder.types & type) != 0 ? View.VISIBLE : View.GONE);
        return picker;
    }

    /**
     * Each value is shown with its unit, e.g. "2026年", "03月".
     */
    private void setRange(NumberPicker picker, int type, int min, int max) {
        // Any type other than the first four gets the minute unit.
        String unit = type == TYPE_YEAR ? "年" : type == TYPE_MONTH ? "月" : type == TYPE_DAY ? "日" : type == TYPE_HOUR ? "时" : "分";
        String[] shown = new String[max - min + 1];
        for (int v = min; v <= max; v++) {
            // Years are shown as they are; other values are zero-padded to two digits, so 3
            // becomes "03" plus its unit.
            shown[v - min] = (type == TYPE_YEAR ? String.valueOf(v) : String.format("%02d", v)) + unit;
        }
        // The old labels are cleared first, so they are never paired with a range of a different
        // size while min and max change. The new array is set only once it matches.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(shown);
    }

    private Date getDate(Calendar start, Calendar end) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Sets day 1 first so getActualMaximum reports the chosen month's length. Math.min then
        // caps the day, so day 31 in April becomes 30.
        c.set(np_year.getValue(), np_month.getValue() - 1, 1, np_hour.getValue(), np_minute.getValue());
        c.set(Calendar.DAY_OF_MONTH, Math.min(np_day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // The comparison includes hour and minute, so a pick one minute before the start date
        // returns the start date's exact time.
        if (c.before(start)) {
            return start.getTime();
        }
        if (c.after(end)) {
            return end.getTime();
        }
        return c.getTime();
    }

    /**
     * Holds the settings until show. The dialog keeps this same builder and reads its fields in
     * onCreate.
     */
    public static class Builder {
        private int types;
        private Date currentDate;
        private Date startDate;
        private Date endDate;
        private OnSureListener onSureListener;

        /**
         * The fields to show, as the flags 1 year, 2 month, 4 day, 8 hour, 16 minute.
         */
        public Builder setTypes(int... types) {
            // Resets the mask so that a repeated call replaces the set instead of adding to it;
            // setTypes(1, 2, 4) gives 7.
            this.types = 0;
            for (int type : types) {
                this.types |= type;
            }
            return this;
        }

        public Builder setCurrentDate(Date currentDate) {
            this.currentDate = currentDate;
            return this;
        }

        public Builder setStartDate(Date startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder setEndDate(Date endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder setOnSureListener(OnSureListener onSureListener) {
            this.onSureListener = onSureListener;
            return this;
        }

        public DatePickDialog show(Context context) {
            DatePickDialog dialog = new DatePickDialog(context, this);
            dialog.show();
            return dialog;
        }
    }

    /**
     * Called once for each confirm, after the dialog is dismissed, with the date from getDate.
     */
    public interface OnSureListener {
        void onSure(Date date);
    }
}
