/*
 * Lists one user's posts in a RecyclerView with pull-to-refresh. onCreateView hides the publish
 * button and reads the token and userId from the activity's intent. It then calls initUI, which
 * only sets the layout manager and refresh listener. Loading starts from setUserVisibleHint, which
 * triggers autoRefresh when the page becomes visible and no adapter is set yet. initData posts the
 * userId, maps each returned entry to a Dynamics object, drops anonymous posts unless the page
 * belongs to the logged-in user, and installs a new Nearby2Adapter.
 */
package com.fenrebex.timestory.fragment.userinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.Nearby2Adapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Dynamics;
import com.fenrebex.timestory.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment2 extends Fragment {

    public RecyclerView rv;

    private List<Dynamics> list;
    private RefreshLayout refreshLayout;
    private String token;
    private String userId;
    /**
     * The button is part of the inflated layout but is set to GONE in onCreateView, so it never
     * shows on this page.
     */
    Button btnPublish;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby2_1, container, false);
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        btnPublish = view.findViewById(R.id.btn_publish);
        btnPublish.setVisibility(View.GONE);
        token = getActivity().getIntent().getStringExtra("token");
        userId = getActivity().getIntent().getStringExtra("userId");
        // No request is made here; the first load waits for setUserVisibleHint.
        initUI();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The rv null check skips hints that arrive before onCreateView has bound the views. The
        // adapter check means data is loaded only once: after the first successful reply sets an
        // adapter, switching back to this page does not refresh again.
        if (isVisibleToUser && rv != null && rv.getAdapter() == null) {
            refreshLayout.autoRefresh();
        }
    }

    public void initUI() {
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });
    }

    private void initData() {
        // A fresh list per refresh, so a reload replaces the posts instead of adding to them.
        list = new ArrayList<>();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpEntity httpEntity = JsonUtil.Json2Entity(jsonObject);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getContext(), "https://api.app.example/timestory/app/homepage/getPersonalDynamics", httpEntity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Dynamics dynamics = new Dynamics();

                            // Entries from this endpoint are always marked as non-ads.
                            dynamics.setAd(false);
                            dynamics.setDynamicsId(object.getString("id"));
                            dynamics.setUserId(object.getString("userId"));
                            dynamics.setNickName(object.getString("userName"));
                            // The avatar path is relative and is prefixed with the same file host
                            // base URL used for post pictures.
                            dynamics.setImgPath("http://file.app.example/timestory" + object.getString("userHeadImgPath"));
                            dynamics.setIsVip(object.getInt("isVip"));
                            dynamics.setSex(object.getInt("sex"));
                            dynamics.setContent(object.getString("content"));
                            dynamics.setFavorNum(object.getInt("favor"));
                            dynamics.setCommentNum(object.getInt("comment"));
                            dynamics.setShareNum(object.getInt("forward"));
                            dynamics.setIsAnonymous(object.getInt("isAnonymous"));

                            // getJSONArray throws if photoPathList is absent, which aborts the
                            // whole list. When the array is empty, setPictureList is not called,
                            // so the Dynamics object keeps whatever picture list it was
                            // constructed with.
                            JSONArray pictureArray = object.getJSONArray("photoPathList");
                            List<String> pictureList = new ArrayList<>();
                            if (pictureArray.length() > 0) {
                                for (int j = 0; j < pictureArray.length(); j++) {
                                    pictureList.add("http://file.app.example/timestory" + pictureArray.getString(j));
                                }
                                dynamics.setPictureList(pictureList);
                            }
                            dynamics.setPublishTime(object.getString("publishTime"));

                            // Anonymous posts are only listed on the logged-in user's own page
                            if (dynamics.getIsAnonymous() == 0) {
                                list.add(dynamics);
                            } else if (userId.equals(TIMManager.getInstance().getLoginUser())) {
                                list.add(dynamics);
                            }
                        }

                        refreshLayout.finishRefresh();
                        // A new adapter replaces the old one on each successful refresh. Once set,
                        // it also makes rv.getAdapter() non-null, which stops setUserVisibleHint
                        // from auto-refreshing again.
                        rv.setAdapter(new Nearby2Adapter(getActivity(), token, list, getFragmentManager(), 2, null));
                    } else {
                        refreshLayout.finishRefresh();
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed entry stops parsing before the adapter is set, so the previously
                    // shown list stays in place.
                    refreshLayout.finishRefresh();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Network or HTTP failures only stop the spinner; the list is left unchanged and
                // no message is shown.
                refreshLayout.finishRefresh();
            }
        });
    }
}
