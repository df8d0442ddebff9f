// Stand-in for Android-PickerView (com.bigkoo.pickerview): a one- or two-column options picker that reports the chosen indexes to its listener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<?> options1;
    private List<? extends List<?>> options2;
    private int select1, select2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The second column shows options2's list for the chosen first option, so options2 holds one
     * list for each first option (as the library's linked wheels read it). No caller passes a third column.
     */
    public void setPicker(List<?> options1, List<? extends List<?>> options2, List<?> options3) {
        this.options1 = options1;
        this.options2 = options2;
    }

    public void setSelectOptions(int option1) {
        select1 = option1;
    }

    public void setSelectOptions(int option1, int option2) {
        select1 = option1;
        select2 = option2;
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        final NumberPicker column1 = PickerDialog.column(context, row);
        final NumberPicker column2 = PickerDialog.column(context, row);
        PickerDialog.setItems(column1, options1, select1);
        PickerDialog.setItems(column2, secondColumn(column1.getValue()), select2);
        column1.setOnValueChangedListener((picker, oldVal, newVal) ->
                PickerDialog.setItems(column2, secondColumn(newVal), column2.getValue()));
        PickerDialog.show(context, row, v -> listener.onOptionsSelect(column1.getValue(),
                options2 == null ? 0 : column2.getValue(), 0, v));
    }

    private List<?> secondColumn(int option1) {
        if (options2 == null || options2.isEmpty()) {
            return null;
        }
        return options2.get(option1);
    }
}
