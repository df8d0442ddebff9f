// Stand-in for BoomMenuButton (com.nightonke.boommenu): a tap on the menu's button at index.
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
