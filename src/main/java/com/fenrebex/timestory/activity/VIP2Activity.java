/*
 * Extends the purchase screen with the member's expiry date. It swaps in the activity_vip2 layout
 * through getLayoutId, keeps the inherited buttons and payment flow, and after super.onCreate asks
 * the user-info endpoint for vipEndTime.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员续费：显示会员到期时间，购买同VIP1Activity。
 */
public class VIP2Activity extends VIP1Activity {
    private TextView tvVipTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, which sets the layout and reads the inherited token
        // that getVipTime sends.
        tvVipTime = findViewById(R.id.tv_vipTime);
        getVipTime();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip2;
    }

    private void getVipTime() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        // The request has a null body and relies on the token header alone; a non-200 code shows
        // the server msg and leaves the expiry text as laid out.
        client.post(this, Constants.GET_USER_INFO_URL, null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        tvVipTime.setText("会员到期时间: " + response.getJSONObject("data").getString("vipEndTime"));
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
