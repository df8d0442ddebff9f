/*
 * Fetches a list of users with the token header and no body, parses each entry into a UserInfo,
 * and shows them with Nearby1Adapter. The endpoint and the title are protected fields, so
 * subclasses can assign other values in their constructors; onCreate reads both, so they must be
 * set before it runs. The list loads once, in onCreate, and a non-200 code shows the server's msg
 * and leaves the list empty.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.Nearby1Adapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.UserInfo;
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
 * 我的好友(互相关注)。FocusActivity、FansActivity只换了地址和标题。点击用户打开他的主页。
 */
public class FriendsActivity extends BaseActivity {
    /**
     * FansActivity and FocusActivity overwrite these in their constructors; field initializers run
     * before the subclass constructor body, so the subclass value is the one that remains.
     */
    protected String url = Constants.GET_FRIENDS_LIST_URL;
    protected String title = "我的好友";
    private TextView tvTitle;
    private RecyclerView rv;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tv_title);
        rv = findViewById(R.id.rv);
        // The title is read here, after any subclass constructor has replaced it.
        tvTitle.setText(title);
        rv.setLayoutManager(new LinearLayoutManager(this));
        token = getIntent().getStringExtra("token");
        getData();
    }

    private void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        // The endpoint comes from the url field, so one parsing path serves the friends, fans and
        // followed lists.
        client.post(this, url, null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        List<UserInfo> list = new ArrayList<>();
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUserId(object.getString("userId"));
                            userInfo.setNickName(object.getString("nickName"));
                            // headImgPath is relative; prefixing FILE_URL gives the full file
                            // address.
                            userInfo.setImgPath(Constants.FILE_URL + object.getString("headImgPath"));
                            userInfo.setSex(object.getInt("sex"));
                            userInfo.setAge(object.getInt("age"));
                            userInfo.setPersonalSignature(object.getString("personalSignature"));
                            userInfo.setIsVip(object.getInt("isVip"));
                            list.add(userInfo);
                        }
                        // If any entry lacks a field, JSONException is thrown before this line and
                        // no adapter is set.
                        rv.setAdapter(new Nearby1Adapter(FriendsActivity.this, token, list, false));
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
