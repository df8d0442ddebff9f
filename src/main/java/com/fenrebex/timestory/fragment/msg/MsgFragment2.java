/*
 * Loads the topic list from the server with the session token as a header, turns each entry of the
 * reply's "data" array into a Topic, and shows them in a vertical RecyclerView through
 * Msg2Adapter. The first load runs straight from onCreateView via initUI, and every
 * pull-to-refresh repeats the same request. Both the success and the failure callback end the
 * refresh spinner. A reply whose code is not 200 shows the server's "msg" as a toast and leaves
 * the current list in place.
 */
package com.fenrebex.timestory.fragment.msg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.Msg2Adapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Topic;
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

/**
 * 话题列表，点击进入TopicActivity(在Msg2Adapter里)。下拉刷新。
 */
public class MsgFragment2 extends Fragment {
    /**
     * Gets its adapter only after a successful load; until then it has a layout manager but no
     * rows.
     */
    public RecyclerView rv;
    private RefreshLayout refreshLayout;
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg2, container, false);
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Taken from the host activity's intent; it is sent as the "token" header on each load and
        // passed on to Msg2Adapter for the topic screens.
        token = getActivity().getIntent().getStringExtra("token");
        initUI();
        return view;
    }

    private void initUI() {
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A pull runs the same getData as the first load, so refreshing replaces the whole list
        // rather than adding to it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        // The first fetch happens without any pull gesture, so the list fills as soon as the view
        // is created.
        getData();
    }

    private void getData() {
        // A new client is made for each request, and the POST has no body; only the token header
        // tells the server whose list it is.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getContext(), Constants.GET_TOPIC_LIST_URL, null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Called before any parsing, so the spinner stops even when the code is not
                    // 200 or a field is missing and parsing throws.
                    refreshLayout.finishRefresh();
                    if (response.getInt("code") == 200) {
                        List<Topic> list = new ArrayList<>();
                        JSONArray array = response.getJSONArray("data");
                        // An empty "data" array still installs an adapter, with zero rows, so the
                        // screen shows an empty list rather than the old one.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Topic topic = new Topic();
                            topic.setTopicId(object.getString("topicId"));
                            topic.setTheme(object.getString("theme"));
                            //TopicActivity以 ...timestorynull 判断话题没有图片
                            topic.setImgPath("http://file.app.example/timestory" + object.getString("photoPath"));
                            topic.setBuilderName(object.getString("builderName"));
                            topic.setVisitNum(object.getInt("visitNum"));
                            topic.setJoinNum(object.getInt("joinNum"));
                            list.add(topic);
                        }
                        // Each successful load installs a fresh adapter over a new list instead of
                        // updating the old one.
                        rv.setAdapter(new Msg2Adapter(getActivity(), token, list));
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
}
