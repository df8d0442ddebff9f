/*
 * Shows a pull-to-refresh feed of dynamics posts with an advert photo, loaded by two chained POST
 * requests. A refresh starts either when the user pulls or from autoRefresh when the page becomes
 * visible with no adapter yet. The refresh listener runs initUI, which wires the layout manager
 * and publish button and then calls initData. initData first fetches the advert. Only when that
 * request succeeds with code 200 does it fetch the full dynamics list, turn each JSON entry into a
 * Dynamics, and hand the posts, token and advert photos to Nearby2Adapter. The token read from the
 * host activity's intent is shared by both requests and the publish screen.
 */
package com.fenrebex.timestory.fragment.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.PublishActivity;
import com.fenrebex.timestory.adapter.Nearby2Adapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Dynamics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyFragment2_1 extends Fragment {

    /**
     * Stays null until onCreateView runs; setUserVisibleHint relies on that null to tell whether
     * the view exists yet.
     */
    public RecyclerView rv;
    private String token;
    /**
     * Recreated at the start of every initData call, so a second refresh replaces the posts
     * instead of appending to them.
     */
    private List<Dynamics> list;
    private RefreshLayout refreshLayout;
    Button btnPublish;
    /**
     * Recreated with the post list on each load; the advert request adds its single URL here
     * before the list request is even issued.
     */
    private List<String> adPhotoList;

    /**
     * Only inflates the views and registers the refresh listener; nothing is requested here, so
     * the first load waits for a pull or for the autoRefresh triggered from setUserVisibleHint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_nearby2_1,container,false);
        rv = view.findViewById(R.id.rv);
        refreshLayout=(RefreshLayout) view.findViewById(R.id.refreshLayout);
        btnPublish=view.findViewById(R.id.btn_publish);
        // If the launching intent has no "token" extra this stays null for both requests and for
        // PublishActivity.
        token = getActivity().getIntent().getStringExtra("token");
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initUI();
            }
        });
        return view;
    }

    /**
     * Visibility hints can arrive before onCreateView, which the rv null check skips. A missing
     * adapter means no non-empty list has been shown yet, so becoming visible calls autoRefresh,
     * which fires the listener above and so initUI.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && rv!=null){
            if(rv.getAdapter()==null){
                refreshLayout.autoRefresh();
            }
        }
    }

    /**
     * Runs on every refresh, so a new layout manager and click listener are applied each time
     * before the data is reloaded.
     */
    public void initUI(){
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), PublishActivity.class).putExtra("token",token));
            }
        });
        initData();
    }

    /**
     * The list request is issued only from the advert request's success branch. An advert network
     * failure, a non-200 code or a malformed advert body therefore leaves the list unloaded and
     * just ends the refresh.
     */
    private void initData() {
        list=new ArrayList<>();
        adPhotoList = new ArrayList<>();

        AsyncHttpClient client=new AsyncHttpClient();
        // The nested list request posts through this same client, so it carries the same token
        // header.
        client.addHeader("token",token);
        client.post(getContext(), "https://api.storyapp.example/timestory/app/setting/getDynamicsAd",
                null, Constants.contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getInt("code")==200){
                                JSONObject data = response.getJSONObject("data");
                                // The server returns a relative path; the file host base is
                                // prepended, so a path like /ad/1.jpg becomes that base followed
                                // by /ad/1.jpg.
                                adPhotoList.add("http://file.storyapp.example/timestory" + data.getString("photoPath"));

                                client.post(getContext(), "https://api.storyapp.example/timestory/app/dynamics/getAllDynamicsList",
                                        null, Constants.contentType, new JsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                if (getActivity() == null) {
                                                    return; // the screen was left while the list loaded
                                                }
                                                try {
                                                    if (response.getInt("code")==200){
                                                        // The spinner is stopped before parsing begins, so
                                                        // the parse outcome no longer affects it.
                                                        refreshLayout.finishRefresh();
                                                        JSONArray jsonArray = response.getJSONArray("data");
                                                        // A missing or mistyped field in any entry throws
                                                        // JSONException and abandons the loop. Posts parsed
                                                        // before it stay in the list, but since setAdapter
                                                        // comes after the loop, none of them are shown.
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            JSONObject dynamicsObject = jsonArray.getJSONObject(i);
                                                            Dynamics dynamics = new Dynamics();
                                                            dynamics.setAd(false);
                                                            dynamics.setDynamicsId(dynamicsObject.getString("id"));
                                                            dynamics.setUserId(dynamicsObject.getString("userId"));
                                                            dynamics.setNickName(dynamicsObject.getString("userName"));
                                                            dynamics.setImgPath("http://file.storyapp.example/timestory"+dynamicsObject.getString("userHeadImgPath"));
                                                            dynamics.setIsVip(dynamicsObject.getInt("isVip"));
                                                            dynamics.setSex(dynamicsObject.getInt("sex"));
                                                            dynamics.setContent(dynamicsObject.getString("content"));
                                                            dynamics.setFavorNum(dynamicsObject.getInt("favor"));
                                                            dynamics.setCommentNum(dynamicsObject.getInt("comment"));
                                                            dynamics.setShareNum(dynamicsObject.getInt("forward"));
                                                            dynamics.setIsAnonymous(dynamicsObject.getInt("isAnonymous"));
                                                            JSONArray photoPathList = dynamicsObject.getJSONArray("photoPathList");
                                                            List<String> pictureList = new ArrayList<>();
                                                            // Only a non-empty photo array sets a picture list;
                                                            // for a post with no photos setPictureList is never
                                                            // called.
                                                            if (photoPathList.length()>0){
                                                                for (int j=0;j<photoPathList.length();j++){
                                                                    pictureList.add("http://file.storyapp.example/timestory"+photoPathList.getString(j));
                                                                }
                                                                dynamics.setPictureList(pictureList);
                                                            }
                                                            dynamics.setPublishTime(dynamicsObject.getString("publishTime"));
                                                            dynamics.setIsFavor(dynamicsObject.getInt("isFavorUser"));

                                                            NearbyFragment2_1.this.list.add(dynamics);
                                                        }
                                                        // With an empty data array no adapter is set, so
                                                        // after an empty first load rv.getAdapter() stays
                                                        // null and the next visibility hint refreshes again.
                                                        if (NearbyFragment2_1.this.list != null && NearbyFragment2_1.this.list.size()>0) {
                                                            // A fresh adapter is built on each non-empty load,
                                                            // replacing the one shown before; it also gets the
                                                            // host activity's fragment manager and the advert
                                                            // list.
                                                            rv.setAdapter(new Nearby2Adapter(getActivity(), token, NearbyFragment2_1.this.list, getActivity().getSupportFragmentManager(), 0, adPhotoList));
                                                        }

                                                    }else {
                                                        refreshLayout.finishRefresh();
                                                        // If the body has no "msg" field, getString throws
                                                        // and the catch below ends the refresh instead of
                                                        // showing a toast.
                                                        ToastUtil.toastShortMessage(response.getString("msg"));
                                                    }
                                                } catch (JSONException e) {
                                                    refreshLayout.finishRefresh();
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                                // HTTP or network failure of the list request only
                                                // ends the refresh, with no message and the old
                                                // adapter, if any, left in place.
                                                refreshLayout.finishRefresh();
                                            }
                                        });

                            }else {
                                // A non-200 advert response stops the chain here, so the list
                                // request is never sent.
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
                        // Failure of the advert request only ends the refresh; the list is not
                        // requested.
                        refreshLayout.finishRefresh();
                    }
                });
    }
}
