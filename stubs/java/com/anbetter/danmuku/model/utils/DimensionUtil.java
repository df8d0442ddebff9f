// Stand-in for DanMuView's DimensionUtil (com.anbetter.danmuku.model.utils): dp/sp to pixels.
package com.anbetter.danmuku.model.utils;

import android.content.Context;

public class DimensionUtil {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int spToPx(Context context, int sp) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }
}
