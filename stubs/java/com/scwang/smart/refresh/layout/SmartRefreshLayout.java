// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout): the support library's SwipeRefreshLayout (pull down on its one content child) reporting to the OnRefreshListener.
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    // Named in full: SwipeRefreshLayout has a nested OnRefreshListener of its own.
    private com.scwang.smart.refresh.layout.listener.OnRefreshListener listener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(() -> {
            if (listener != null) {
                listener.onRefresh(this);
            }
        });
    }

    @Override
    public RefreshLayout setOnRefreshListener(com.scwang.smart.refresh.layout.listener.OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (isRefreshing()) return false;   // one refresh at a time
        setRefreshing(true);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRefresh(this);
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }
}
