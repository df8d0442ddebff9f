/*
 * Lists the user's shipping addresses from the server and opens the edit screen to add a new one.
 * getData posts with the token header and, on code 200, builds a fresh list and installs a new
 * AddressAdapter. Because getData runs in onResume as well as on pull-to-refresh, the first load
 * needs no call in onCreate. The token from the launching intent is shared by the list request,
 * the add screen and the adapter.
 */
package com.fenrebex.timestory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.AddressAdapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Address;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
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
 * 收货地址列表。点击编辑、长按删除在AddressAdapter里；从编辑页回来时重新加载。
 */
public class AddressActivity extends BaseActivity {
    private RecyclerView rv;
    private SmartRefreshLayout refreshLayout;
    private Button btnAdd;
    /**
     * Session token from the launching intent; it is sent as a header on every request and passed
     * on to the add screen and the adapter.
     */
    private String token;
    /**
     * Stays null until the first successful load; each later success replaces it with a new list
     * instead of clearing the old one.
     */
    private List<Address> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv = findViewById(R.id.rv);
        refreshLayout = findViewById(R.id.refreshLayout);
        btnAdd = findViewById(R.id.btn_add);
        token = getIntent().getStringExtra("token");
        rv.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAdd true makes AddressDataActivity start with empty fields and post to the add
                // endpoint.
                startActivity(new Intent(AddressActivity.this, AddressDataActivity.class)
                        .putExtra("token", token)
                        .putExtra("isAdd", true));
            }
        });
    }

    /**
     * This also performs the first load, since onResume always follows onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        // The request has no body; only the token header identifies the caller.
        client.post(this, Constants.GET_ADDRESS_LIST_URL, null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Stops the refresh spinner before parsing, so it also stops when the code is
                    // not 200 or when parsing throws.
                    refreshLayout.finishRefresh();
                    if (response.getInt("code") == 200) {
                        // A missing or mistyped field in any entry throws JSONException, which
                        // aborts the rebuild and leaves the previous adapter on screen.
                        list = new ArrayList<>();
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Address address = new Address();
                            address.setId(object.getString("id"));
                            address.setName(object.getString("name"));
                            address.setPhone(object.getString("phone"));
                            // isDefault is an int flag; AddressDataActivity treats 1 as the
                            // default address.
                            address.setIsDefault(object.getInt("isDefault"));
                            address.setProvince(object.getString("province"));
                            address.setCity(object.getString("city"));
                            address.setRegion(object.getString("region"));
                            address.setStreet(object.getString("street"));
                            address.setDetail(object.getString("detail"));
                            list.add(address);
                        }
                        // Each load installs a new adapter rather than notifying the old one, so
                        // the rows on screen match exactly this response.
                        rv.setAdapter(new AddressAdapter(AddressActivity.this, list, token, refreshLayout));
                    } else {
                        // For codes other than 200, the server's msg is shown and the previous
                        // list stays on screen.
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
