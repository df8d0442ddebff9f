/*
 * Shows one user's photo album as a grid of images. onCreateView reads the token and userId from
 * the hosting activity's intent, registers the pull-to-refresh listener and calls autoRefresh, so
 * the first load goes through the same path as a manual pull. initUI posts the userId as JSON with
 * the token header. On a reply whose body code is 200, it turns each photo path into an ImageInfo
 * and installs a fresh grid adapter. Every handled outcome ends the refresh animation.
 */
package com.fenrebex.timestory.fragment.userinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment1 extends Fragment {
    public NineGridView nineGridView;

    private String token;
    private String userId;
    /**
     * Rebuilt as a new list on each refresh, so repeated pulls replace the album instead of
     * appending duplicate photos.
     */
    private List<ImageInfo> photoList;
    private SmartRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info1, container, false);
        // Both values are intent extras of the activity, so they are shared with any other
        // fragment reading the same intent; either is null if the extra was not supplied.
        token = getActivity().getIntent().getStringExtra("token");
        userId = getActivity().getIntent().getStringExtra("userId");
        nineGridView = view.findViewById(R.id.nineGrid);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initUI();
            }
        });
        // Fires the OnRefreshListener above, which runs initUI; without this the album stays empty
        // until the user pulls.
        refreshLayout.autoRefresh();
        return view;
    }

    private void initUI() {
        photoList = new ArrayList<>();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is the JSON object {"userId": ...} converted to an HTTP entity by
        // JsonUtil.
        HttpEntity httpEntity = JsonUtil.Json2Entity(jsonObject);

        AsyncHttpClient client = new AsyncHttpClient();
        // The session token travels as a request header named "token", not in the JSON body.
        client.addHeader("token", token);
        client.post(getContext(), "https://api.app.example/timestory/app/homepage/getPersonalAlbum", httpEntity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Success is decided by the code field in the response body, not by the HTTP
                    // status; any other code shows the server's msg as a toast.
                    if (response.getInt("code") == 200) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String path = "http://file.app.example/timestory" + jsonObject.getString("photoPath");

                            ImageInfo info = new ImageInfo();
                            info.bigImageUrl = path;
                            // The full image URL is reused as the thumbnail, so the grid loads
                            // full-size files.
                            info.thumbnailUrl = path;
                            photoList.add(info);
                        }

                        refreshLayout.finishRefresh();
                        nineGridView.setAdapter(new NineGridViewClickAdapter(getContext(), photoList));
                        // The grid's maximum is set to the photo count, so its cap always matches
                        // the number of photos loaded.
                        nineGridView.setMaxSize(photoList.size());
                    } else {
                        refreshLayout.finishRefresh();
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A missing key or wrongly typed value aborts parsing part way through; the
                    // spinner is still stopped and the grid keeps its previous adapter.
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
