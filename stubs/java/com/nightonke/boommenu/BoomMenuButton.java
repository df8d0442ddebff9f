// Stand-in for BoomMenuButton (com.nightonke.boommenu): a three-entry ham menu; boom() (or a tap on the view) opens a dialog listing the added buttons, and a tap reports its index.
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.HamButton;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends View {

    public enum PiecePlaceEnum {
        HAM_3(3);

        private final int pieceNumber;

        PiecePlaceEnum(int pieceNumber) {
            this.pieceNumber = pieceNumber;
        }

        public int pieceNumber() {
            return pieceNumber;
        }
    }

    private final List<HamButton.Builder> builders = new ArrayList<>();

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> boom());
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return PiecePlaceEnum.HAM_3;
    }

    public void addBuilder(HamButton.Builder builder) {
        builders.add(builder);
    }

    public void boom() {
        final Dialog dialog = new Dialog(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < builders.size(); i++) {
            final HamButton.Builder builder = builders.get(i);
            final int index = i;
            Button button = new Button(getContext());
            button.setText(builder.normalText);
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (builder.listener != null) {
                    builder.listener.onBoomButtonClick(index);
                }
            });
            list.addView(button);
        }
        dialog.setContentView(list);
        dialog.show();
    }
}
