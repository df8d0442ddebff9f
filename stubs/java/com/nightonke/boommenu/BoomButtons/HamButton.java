// Stand-in for BoomMenuButton's HamButton (com.nightonke.boommenu.BoomButtons): a full-width menu entry with a text.
package com.nightonke.boommenu.BoomButtons;

public class HamButton {

    public static class Builder {
        public OnBMClickListener listener;
        public String normalText;

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder normalText(String text) {
            normalText = text;
            return this;
        }
    }
}
