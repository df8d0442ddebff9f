/*
 * Extends the staggered grid layout manager so that a smooth scroll to a position is driven by a
 * TopLinearSmoothScroller built from the RecyclerView's context.
 */
package com.fenrebex.timestory.utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class NewStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public NewStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    /**
     * The scroller is given the target adapter position before startSmoothScroll, which needs the
     * target set in order to run.
     */
    public void smoothScrollToPosition(RecyclerView recyclerView, int position) {
        TopLinearSmoothScroller topSmoothScroller = new TopLinearSmoothScroller(recyclerView.getContext());
        topSmoothScroller.setTargetPosition(position);
        startSmoothScroll(topSmoothScroller);
    }
}
