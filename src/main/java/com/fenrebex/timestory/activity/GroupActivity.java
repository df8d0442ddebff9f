/*
 * Lists the chat groups the user belongs to. getData posts with the token header and turns each
 * entry into a ChatGroup with a full photo address. It skips the group whose id equals the xysyId
 * string resource and passes the rest to HomeAdapter in activity mode. A non-200 code shows the
 * server's msg.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.HomeAdapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.ChatGroup;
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
 * 我加入的群聊，点击直接进入群聊(HomeAdapter的isActivity模式)。
 */
public class GroupActivity extends BaseActivity {
    private RecyclerView rv;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        token = getIntent().getStringExtra("token");
        getData();
    }

    private void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, Constants.GET_USER_GROUP_LIST_URL, null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        List<ChatGroup> list = new ArrayList<>();
                        // Read once before the loop and compared with each chatGroupId, so the
                        // resource must hold the exact group id string.
                        String xysyId = getResources().getString(R.string.xysyId);
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            ChatGroup chatGroup = new ChatGroup();
                            chatGroup.setGroupId(object.getString("chatGroupId"));
                            chatGroup.setName(object.getString("name"));
                            chatGroup.setIntroduction(object.getString("introduction"));
                            // photoPath is relative; prefixing FILE_URL gives the full file
                            // address.
                            chatGroup.setImgPath(Constants.FILE_URL + object.getString("photoPath"));
                            //大厅群不在列表里显示(同ShareListActivity)
                            if (!chatGroup.getGroupId().equals(xysyId)) {
                                list.add(chatGroup);
                            }
                        }
                        // Filtered groups never reach the adapter, so its positions follow the
                        // filtered list; a missing field in any entry throws before this line and
                        // no adapter is set.
                        rv.setAdapter(new HomeAdapter(GroupActivity.this, token, list, true));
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
