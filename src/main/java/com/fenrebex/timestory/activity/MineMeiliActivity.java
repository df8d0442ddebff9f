/*
 * Shows the user's charm total and its history, and offers a sign-in that adds charm. The total is
 * first shown from the meili intent extra, then replaced by the value returned from getCharm. A
 * successful sign-in increases that local count by one. All three requests send the token header:
 * history and total are fetched once when the screen opens, and sign-in is posted on each button
 * press.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.MeiLiHistoryAdapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.MeiLiHistory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineMeiliActivity extends BaseActivity {
    private List<MeiLiHistory> list = new ArrayList<>();
    private RecyclerView rv;
    private Button btnSign;
    /**
     * Displayed charm total; it starts from the intent extra, is overwritten by getCharm and is
     * incremented by each successful sign-in.
     */
    private int num;
    private TextView tvNum;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_meili_ac);
        findViewById(R.id.ib_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        tvNum = findViewById(R.id.tv_meili);
        rv = findViewById(R.id.rv);
        btnSign = findViewById(R.id.btn_sign);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Defaults to 0 when the extra is absent.
        num = getIntent().getIntExtra("meili", 0);
        token = getIntent().getStringExtra("token");
        initUI();
    }

    private void initUI() {
        // Tapping the header area scrolls the history list back to its first item.
        findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv.smoothScrollToPosition(0);
            }
        });
        tvNum.setText(String.valueOf(num));
        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new client is created on each press, so repeated taps each send their own
                // sign-in request.
                AsyncHttpClient signClient = new AsyncHttpClient();
                signClient.addHeader("token", token);
                signClient.post(MineMeiliActivity.this,
                        "https://api.backend.example/timestory/app/user/signIn",
                        null,
                        Constants.contentType,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    // Success is judged by the message text 操作成功, not by the code
                                    // field; the message is shown as a toast either way.
                                    if (response.getString("msg").equals("操作成功")) {
                                        // Pre-increment, so the view shows the new value, e.g. 12
                                        // becomes 13.
                                        tvNum.setText(String.valueOf(++num));
                                    }
                                    ToastUtil.toastShortMessage(response.getString("msg"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        // Both fetches below go through this one client and run concurrently, so their responses
        // can arrive in either order.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(MineMeiliActivity.this,
                "https://api.backend.example/timestory/app/charm/getCharmHistory",
                null,
                Constants.contentType,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                // Each entry maps getOrPay, charm, instruction and gmtCreate onto
                                // a MeiLiHistory.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    MeiLiHistory meiLiHistory = new MeiLiHistory();
                                    meiLiHistory.setGetOrPay(object.getInt("getOrPay"));
                                    meiLiHistory.setNum(object.getInt("charm"));
                                    meiLiHistory.setIntroduction(object.getString("instruction"));
                                    meiLiHistory.setTime(object.getString("gmtCreate"));
                                    // Entries are appended to the list field, which is empty on
                                    // first load.
                                    list.add(meiLiHistory);
                                }
                                // The adapter is created once, after the whole array has been
                                // parsed.
                                rv.setAdapter(new MeiLiHistoryAdapter(list));
                            } else ToastUtil.toastShortMessage(response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures of the history fetch go to the base handler only, so the user sees
                    // no message.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
        client.post(MineMeiliActivity.this,
                "https://api.backend.example/timestory/app/user/getCharm",
                null,
                Constants.contentType,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Assigns num as well as showing it, so a later sign-in increments
                            // from the server's value.
                            if (response.getInt("code") == 200)
                                tvNum.setText(String.valueOf(num = response.getInt("data")));
                            else ToastUtil.toastShortMessage(response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
