/*
 * Loads the user's saved items once, in onCreate, by posting with the token header and no body. On
 * code 200 each entry becomes a Collect and the list goes to a new CollectionAdapter; otherwise
 * the server's msg is shown as a toast.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.CollectionAdapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Collect;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏：图片、语音、文字，查看与删除在CollectionAdapter里。
 */
public class CollectionActivity extends BaseActivity {
    private RecyclerView rv;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        token = getIntent().getStringExtra("token");
        // Loaded only here and not in onResume, so coming back from another screen does not fetch
        // the list again.
        getData();
    }

    private void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, Constants.GET_COLLECT_LIST_URL, null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        List<Collect> list = new ArrayList<>();
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Collect collect = new Collect();
                            // The server sends this as collectionId; it is stored as the Collect
                            // id.
                            collect.setId(object.getString("collectionId"));
                            // type is an int that tells what kind of item this is; content holds
                            // the item's data as a string.
                            collect.setType(object.getInt("type"));
                            collect.setContent(object.getString("content"));
                            list.add(collect);
                        }
                        // If any entry lacks a field, JSONException is thrown before this line, so
                        // no adapter is set and the list stays empty.
                        rv.setAdapter(new CollectionAdapter(CollectionActivity.this, token, list));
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
