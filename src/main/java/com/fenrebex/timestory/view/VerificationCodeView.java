/*
 * Builds six bordered boxes in a row and lays a transparent, cursorless number field over them; a
 * text watcher copies each typed digit into its box. The field holds the real value, so
 * getContent, isFinish and clear all work on it.
 */
package com.fenrebex.timestory.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of six digit boxes for an SMS code. The digits are typed into a see-through EditText
 * laid over the row; each box shows one digit.
 */
public class VerificationCodeView extends FrameLayout {
    /**
     * Sets both the number of boxes and the input length limit.
     */
    private static final int LENGTH = 6;

    private final TextView[] boxes = new TextView[LENGTH];
    private final EditText editText;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels: at density 3 the stroke is 3 px, the corner radius 12 px and each
        // side margin 12 px.
        float density = getResources().getDisplayMetrics().density;

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(22);
            box.setTextColor(Color.BLACK);
            GradientDrawable background = new GradientDrawable();
            background.setStroke((int) density, Color.GRAY);
            background.setCornerRadius(4 * density);
            box.setBackground(background);
            // Width 0 with weight 1 makes the six boxes share the row width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            row.addView(box, params);
            boxes[i] = box;
        }
        // Added before the field, so the field lies on top and receives the taps and typing.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the text at six characters, pasted text included.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // Transparent text, no background and no cursor leave only the boxes visible.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackground(null);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every box is rewritten on each change: with "123", boxes 0–2 show 1, 2 and 3 and
                // boxes 3–5 are emptied, which also clears the trailing boxes after a deletion.
                for (int i = 0; i < LENGTH; i++) {
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The digits typed so far. */
    public String getContent() {
        return editText.getText().toString();
    }

    /** All six digits are in. */
    public boolean isFinish() {
        // True only at exactly six characters, which the length filter makes the maximum.
        return editText.length() == LENGTH;
    }

    public void clear() {
        // Goes through the text watcher, so all boxes are emptied too.
        editText.setText("");
    }
}
