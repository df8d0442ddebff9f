package com.fenrebex.timestory.utils;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/** Smooth scroll that stops with the target item at the top (or start) of the list. */
public class TopLinearSmoothScroller extends LinearSmoothScroller {

    public TopLinearSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
