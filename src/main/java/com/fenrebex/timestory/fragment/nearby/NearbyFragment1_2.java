/*
 * Shows users whose GetJuLiUtils distance from the coordinates in the activity's intent is below
 * 5.0, loaded through a pull-to-refresh layout. A refresh calls initUI, which posts to
 * getDynamicsAd and, only if that answers code 200, to getAllUserList, then filters the users and
 * sets a new Nearby1Adapter. The first load starts when the view is built while visible, or on the
 * first visible hint afterwards. Once an adapter is set, even for an empty result, later visits
 * keep it.
 */
package com.fenrebex.timestory.fragment.nearby;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.Nearby1Adapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.UserInfo;
import com.fenrebex.timestory.utils.GetJuLiUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyFragment1_2 extends Fragment {

    /**
     * Public so the host fragment's tab listener can scroll it back to the top.
     */
    public RecyclerView rv;
    private ArrayList<UserInfo> list;
    private String token;
    private SmartRefreshLayout refreshLayout;
    private TextView tvTips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby1_1, container, false);
        // Both requests carry this token from the activity's intent as a header.
        token = getActivity().getIntent().getStringExtra("token");
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        tvTips = view.findViewById(R.id.tv_noData);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each pull, and each autoRefresh, reruns the whole two-request load.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initUI();
            }
        });
        // A page already visible when its view is built loads here, since setUserVisibleHint skips
        // it while rv is null.
        if (getUserVisibleHint()) {
            refreshLayout.autoRefresh();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads lazily on the first visible visit. After an adapter is set, visiting the page
        // again keeps the current list. A hint before the view exists is left to onCreateView.
        if (isVisibleToUser && rv != null && (rv.getAdapter() == null)) {

            refreshLayout.autoRefresh();

        }
    }

    private void initUI() {
        // The list is replaced on each refresh, so pulling again rebuilds it rather than appending
        // duplicates.
        list = new ArrayList<>();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        // The getDynamicsAd body is only checked for code and msg; it gates the user-list request.
        client.post(getContext(), "https://api.app.example/timestory/app/setting/getDynamicsAd", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        client.post(getContext(), "https://api.app.example/timestory/app/side/getAllUserList", null,  Constants.contentType, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                if (getActivity() == null) {
                                    return; // the screen was left while the list loaded
                                }
                                try {
                                    if (response.getInt("code") == 200) {
                                        double distance;
                                        JSONArray data = response.getJSONArray("data");
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject object = data.getJSONObject(i);
                                            UserInfo userInfo = new UserInfo();
                                            userInfo.setAd(false);
                                            userInfo.setNickName(object.getString("nickName"));
                                            userInfo.setUserId(object.getString("userId"));
                                            userInfo.setTime(object.getString("lastOnlineTime"));
                                            userInfo.setPersonalSignature(object.getString("personalSignature"));
                                            userInfo.setLatitude(object.getString("latitude"));
                                            userInfo.setLongitude(object.getString("longitude"));
                                            userInfo.setSex(object.getInt("sex"));
                                            userInfo.setImgPath("http://file.app.example/timestory" + object.getString("headImgPath"));
                                            userInfo.setAge(object.getInt("age"));
                                            // This list leaves out the IM login user from
                                            // TIMManager, while the sibling list compares against
                                            // the userId intent extra.
                                            if (!userInfo.getUserId().equals(TIMManager.getInstance().getLoginUser())) {
                                                // Users whose coordinate text is "null" are dropped
                                                // before Double.valueOf parses them.
                                                if (!userInfo.getLatitude().equals("null") && !userInfo.getLongitude().equals("null")) {
                                                    // Arguments go longitude first, then latitude, for
                                                    // the listed user and then for the intent's
                                                    // position. The intent's coordinates fall back to 0
                                                    // when absent.
                                                    distance = GetJuLiUtils.getDistance(Double.valueOf(userInfo.getLongitude()), Double.valueOf(userInfo.getLatitude()), getActivity().getIntent().getDoubleExtra("longitude", 0), getActivity().getIntent().getDoubleExtra("latitude", 0));
                                                    // The bound is strict: a distance of 4.9 is kept,
                                                    // and exactly 5.0 is dropped, in whatever unit
                                                    // getDistance returns.
                                                    if (distance < 5.0) {
                                                        list.add(userInfo);
                                                    }
                                                }
                                            }
                                        }
                                        // The refresh is finished here, and on any other code,
                                        // parse error or failure of either request.
                                        refreshLayout.finishRefresh();
                                        // An empty result still sets an adapter, so later
                                        // visibility hints do not reload. It also swaps the
                                        // refresh layout out for the no-data tip.
                                        if (list.size() == 0) {
                                            rv.setAdapter(new Nearby1Adapter(getContext(), token, list, true));
                                            refreshLayout.setVisibility(View.GONE);
                                            tvTips.setVisibility(View.VISIBLE);
                                        }else {
                                            rv.setAdapter(new Nearby1Adapter(getContext(), token, list, true));
                                        }
                                    } else {
                                        refreshLayout.finishRefresh();
                                        // On a non-200 code the server's msg is toasted, and the
                                        // adapter already on rv keeps its older list.
                                        ToastUtil.toastShortMessage(response.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    refreshLayout.finishRefresh();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                // A failed user-list request only stops the spinner.
                                refreshLayout.finishRefresh();
                            }
                        });

                    } else {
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

}
