// Stand-in for Android-PickerView (com.bigkoo.pickerview): a date/time picker with one column per shown field (year, month, day, hour, minute, second); reports the chosen date.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type) {
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    public void show() {
        final Calendar calendar = Calendar.getInstance();
        LinearLayout row = new LinearLayout(context);
        final NumberPicker[] columns = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            columns[i] = PickerDialog.column(context, row);
            columns[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
        }
        PickerDialog.setRange(columns[0], 1900, 2100, calendar.get(Calendar.YEAR));
        PickerDialog.setRange(columns[1], 1, 12, calendar.get(Calendar.MONTH) + 1);
        PickerDialog.setRange(columns[2], 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        PickerDialog.setRange(columns[3], 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        PickerDialog.setRange(columns[4], 0, 59, calendar.get(Calendar.MINUTE));
        PickerDialog.setRange(columns[5], 0, 59, calendar.get(Calendar.SECOND));
        NumberPicker.OnValueChangeListener monthChanged = (picker, oldVal, newVal) -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(columns[0].getValue(), columns[1].getValue() - 1, 1);
            PickerDialog.setRange(columns[2], 1, c.getActualMaximum(Calendar.DAY_OF_MONTH),
                    columns[2].getValue());
        };
        columns[0].setOnValueChangedListener(monthChanged);
        columns[1].setOnValueChangedListener(monthChanged);
        PickerDialog.show(context, row, v -> {
            int today = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            for (int i = 0; i < FIELDS.length; i++) {
                if (type[i]) {
                    calendar.set(FIELDS[i], columns[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
                } else if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                    calendar.set(FIELDS[i], Math.min(today, calendar.getActualMaximum(FIELDS[i])));
                }
            }
            listener.onTimeSelect(calendar.getTime(), v);
        });
    }
}
