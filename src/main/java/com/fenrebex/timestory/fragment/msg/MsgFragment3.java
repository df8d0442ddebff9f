/*
 * Shows a two-column grid of entries fetched with a token-authorized POST to the getLuckDrawList
 * endpoint and parsed with Gson into MeiLiList. Loading is driven by the refresh layout:
 * autoRefresh fires the listener set in initUI, which calls getData, and every outcome of getData
 * ends the refresh. A load starts when the view is built while visible, or on the first visible
 * hint after that. Later visits keep the grid, because a successful load leaves an adapter on rv.
 */
package com.fenrebex.timestory.fragment.msg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.Msg3Adapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.MeiLiList;
import com.fenrebex.timestory.utils.TimeUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgFragment3 extends Fragment {
    
    private Msg3Adapter msg3Adapter;
    public RecyclerView rv;
    private String token;
    private RefreshLayout refreshLayout;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg3, container, false);
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The token comes from the hosting activity's intent and is sent as a header on each
        // request.
        token = getActivity().getIntent().getStringExtra("token");
        // initUI must run before autoRefresh below, since it installs the listener that turns a
        // refresh into getData.
        initUI();
        // Covers a page that is already visible when its view is built, because setUserVisibleHint
        // skips the load while rv is still null.
        if (getUserVisibleHint()) {
            refreshLayout.autoRefresh();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The adapter is set only after a successful load. This check makes the first visit
        // trigger a refresh, while later visits keep the data already shown. A hint before the
        // view exists is left to onCreateView.
        if (isVisibleToUser && rv != null && (rv.getAdapter() == null)) {

            refreshLayout.autoRefresh();

        }
    }
    
    public void initUI(){
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    private void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token",token);
        Log.i("dfasdf", "getData: token"+token);
        client.post(getContext(), "https://api.app.example/timestory/app/luckDraw/getLuckDrawList", null,  Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The body's own code field decides success, separately from the HTTP status
                    // that routed the call here.
                    if (response.getInt("code") == 200) {
                        String data = response.toString();
                        Log.i("ssssssssss", "onSuccess: ====="+data);
                        Gson gson = new Gson();
                        // The whole response is mapped, not only its data array, and MeiLiList
                        // hands the array back through getData.
                        MeiLiList meiLiList = gson.fromJson(data, MeiLiList.class);
                        List<MeiLiList.DataBean> list = meiLiList.getData();
                        long nowTime;
                        for (int i = 0; i < list.size(); i++) {
                            // Each item's nowTime is TimeUtils.timeDifference between the current
                            // time and its second-round end time, computed once per load.
                            nowTime = TimeUtils.timeDifference(TimeUtils.CurrentTime(),list.get(i).getSecondRoundEndTime());
                            list.get(i).setNowTime(nowTime);
                        }
                        refreshLayout.finishRefresh();
                        // A new adapter replaces the old one on every successful load, and its
                        // presence stops later visibility hints from reloading.
                        msg3Adapter = new Msg3Adapter(getActivity(), token,list);
                        rv.setAdapter(msg3Adapter);
                        msg3Adapter.notifyListDataSetChanged();
                    }else{
                        refreshLayout.finishRefresh();
                        // On a non-200 code the grid keeps what it showed before, and the server's
                        // msg text is toasted.
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    refreshLayout.finishRefresh();
                    e.printStackTrace();
                }
                
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Network or HTTP errors only stop the spinner, with no message and no change to
                // the grid.
                refreshLayout.finishRefresh();
            }
        });
    }
    
}
