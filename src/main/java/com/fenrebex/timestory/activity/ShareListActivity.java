/*
 * Builds a list of share targets, first the user's friends and then the chat groups they have
 * joined, and shows it through ShareListAdapter. The room, dynamics, creator, chat and seat values
 * from the launching intent go to the adapter unchanged. The two requests are chained: the group
 * list is requested only after the friend list returns code 200. The adapter is set only inside
 * the group callback, so nothing is shown if either request fails, returns another code or hits a
 * parse error.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.ShareListAdapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.ShareList;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareListActivity extends BaseActivity {
    String token;
    List<ShareList> list;
    RecyclerView rv;
    /**
     * roomId defaults to 0 and seatSize to 8 when the extras are absent. The string fields are
     * null in that case.
     */
    private int roomId;
    private String dynamicsId;
    private String createId;
    private String chatId;
    private int seatSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_list);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        token = getIntent().getStringExtra("token");
        roomId = getIntent().getIntExtra("roomId", 0);
        dynamicsId = getIntent().getStringExtra("dynamicsId");
        createId = getIntent().getStringExtra("createId");
        seatSize = getIntent().getIntExtra("seatSize", 8);
        chatId = getIntent().getStringExtra("chatId");
        initUI();
    }

    public void initUI() {
        // A fresh list on each call, so targets are never appended twice to an old list.
        list = new ArrayList<>();
        rv.setLayoutManager(new LinearLayoutManager(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        // The request has no body. The token header is all the server gets to identify whose
        // friends to return.
        client.post(this, "https://api.app.example/timestory/app/concern/getFriendList", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 200) {
                        JSONArray array = response.getJSONArray("data");
                        // Each friend becomes a non-group entry whose id is userId and whose image
                        // URL is the file host prefix plus headImgPath.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            ShareList item = new ShareList();
                            item.setGroup(false);
                            item.setId(object.getString("userId"));
                            item.setImgPath("http://file.app.example/timestory" + object.getString("headImgPath"));
                            item.setName(object.getString("nickName"));
                            list.add(item);
                        }
                        AsyncHttpClient groupClient = new AsyncHttpClient();
                        groupClient.addHeader("token", token);
                        // Nested inside the friend callback so friends are already in list. Groups
                        // are appended after them, keeping friends first.
                        groupClient.post(ShareListActivity.this, "https://api.app.example/timestory/app/group/getJoinedChatGroupList", null, Constants.contentType, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    int code = response.getInt("code");
                                    if (code == 200) {
                                        JSONArray array = response.getJSONArray("data");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            ShareList item = new ShareList();
                                            item.setGroup(true);
                                            // Groups use their own "id", "path" and "name" keys,
                                            // unlike the friend records.
                                            item.setId(object.getString("id"));
                                            item.setImgPath("http://file.app.example/timestory" + object.getString("path"));
                                            item.setName(object.getString("name"));
                                            // The group whose id equals the xysyId string resource
                                            // is left out. Every other group is added.
                                            String xysyId = getResources().getString(R.string.xysyId);
                                            if(!item.getId().equals(xysyId)) {
                                                list.add(item);
                                            }
                                        }
                                        // One adapter is created after both lists are filled, so
                                        // the RecyclerView shows the combined list at once.
                                        rv.setAdapter(new ShareListAdapter(ShareListActivity.this, token, list, roomId, createId, chatId, seatSize,dynamicsId));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
