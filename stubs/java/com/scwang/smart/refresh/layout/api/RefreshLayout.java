// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout): the refresh layout's API.
package com.scwang.smart.refresh.layout.api;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Shows the refreshing state and calls the listener, as a pull would. */
    boolean autoRefresh();

    /** Ends the refreshing state. */
    RefreshLayout finishRefresh();
}
