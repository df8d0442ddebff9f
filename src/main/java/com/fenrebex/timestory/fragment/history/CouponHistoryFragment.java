/*
 * Shows the coupon history with pull-to-refresh. Each load is two chained requests: getGiftList
 * fetches gift ids and names, then getData fetches the history records and builds a
 * MoneyHistoryAdapter with mode 0 and that gift list. Each success, error and failure branch shown
 * ends by calling finishRefresh, either directly or through getData. getHistory turns a JSON array
 * into ICHistory records and is shared with IntegralHistoryFragment.
 */
package com.fenrebex.timestory.fragment.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.MoneyHistoryAdapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Gift;
import com.fenrebex.timestory.model.ICHistory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点券历史(收到和送出的礼物)。礼物名要先取礼物列表。充值成功后MineMoneyActivity会刷新这里。
 */
public class CouponHistoryFragment extends Fragment {
    public RecyclerView rv;
    public SmartRefreshLayout refreshLayout;
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_history, container, false);
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Read from the host activity's intent, so the host must be started with a token extra;
        // both requests send it as the token header.
        token = getActivity().getIntent().getStringExtra("token");
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // A pull gesture reruns the whole two-step load, gift list included.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getGiftList();
            }
        });
        getGiftList();
        return view;
    }

    private void getGiftList() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getContext(), Constants.GET_GIFT_LIST_URL, null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only the id and name of each gift are kept; they let the adapter name the
                    // giftId values found in the history.
                    if (response.getInt("code") == 200) {
                        List<Gift> giftList = new ArrayList<>();
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Gift gift = new Gift();
                            gift.setId(object.getInt("id"));
                            gift.setName(object.getString("name"));
                            giftList.add(gift);
                        }
                        // The second request starts only after the whole gift list has parsed, so
                        // the names are ready when the history arrives; the refresh keeps running
                        // until getData ends it.
                        getData(giftList);
                    } else {
                        // The error-code branch and the parse-failure branch both stop the refresh
                        // here because getData will not run.
                        refreshLayout.finishRefresh();
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    refreshLayout.finishRefresh();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                refreshLayout.finishRefresh();
            }
        });
    }

    private void getData(final List<Gift> giftList) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getContext(), Constants.GET_COUPON_HISTORY_URL, null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Stopping the refresh first ends it whether or not the code is 200, and even
                    // if the parsing below throws.
                    refreshLayout.finishRefresh();
                    if (response.getInt("code") == 200) {
                        // A new adapter replaces the old one on each load; this screen passes mode
                        // 0 with the gift list, whereas IntegralHistoryFragment passes 1 and null.
                        rv.setAdapter(new MoneyHistoryAdapter(getHistory(response.getJSONArray("data")), 0, giftList));
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Static and package-visible so IntegralHistoryFragment can parse its records the same way.
     * Every element needs userId, toUserId, giftId, inOrOut, num and time; a missing or mistyped
     * field throws and aborts the whole list, so the caller's catch runs and the previous adapter
     * stays in place.
     */
    static List<ICHistory> getHistory(JSONArray array) throws JSONException {
        List<ICHistory> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ICHistory history = new ICHistory();
            history.setUserId(object.getString("userId"));
            history.setToUserId(object.getString("toUserId"));
            history.setGiftId(object.getInt("giftId"));
            history.setInOrOut(object.getInt("inOrOut"));
            history.setNum(object.getInt("num"));
            history.setTime(object.getString("time"));
            list.add(history);
        }
        return list;
    }
}
