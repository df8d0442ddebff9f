/*
 * Shows the points history once, when the view is created. A single request carrying the token
 * header returns records that are parsed by CouponHistoryFragment.getHistory and shown through
 * MoneyHistoryAdapter in mode 1 with a null gift list.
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分历史。
 */
public class IntegralHistoryFragment extends Fragment {
    public RecyclerView rv;
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_integral_history, container, false);
        rv = view.findViewById(R.id.rv);
        // The token comes from the host activity's intent, so this fragment relies on the same
        // extra as the coupon tab.
        token = getActivity().getIntent().getStringExtra("token");
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Data loads only here; without a refresh layout, new data needs the view to be recreated.
        getData();
        return view;
    }

    private void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getContext(), Constants.GET_INTEGRAL_HISTORY_URL, null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        // No gift list is fetched here, so null is passed where the coupon tab
                        // passes gift names; a parse error leaves the list without an adapter.
                        rv.setAdapter(new MoneyHistoryAdapter(CouponHistoryFragment.getHistory(response.getJSONArray("data")), 1, null));
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
