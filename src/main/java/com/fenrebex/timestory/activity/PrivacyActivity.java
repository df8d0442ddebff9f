/*
 * Runs the privacy settings screen, which offers three actions: open the blacklist, open the
 * report screen, and switch location hiding on or off. The token from the launching intent is
 * passed on to both child screens and is sent as a header on the settings request. The hide button
 * opens a two-option picker that is preselected from the locally stored "isHide" flag. Picking an
 * option posts to one of two endpoints. Only a response code of 200 updates that flag in the
 * "userConfig" preferences and stops or starts the location service held by
 * MainActivity.instance().
 */
package com.fenrebex.timestory.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.base.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyActivity extends BaseActivity{

    private Button btnBlackList;
    private Button btnHide;
    private String token;
    private Button btnReport;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnBlackList = findViewById(R.id.btn_blackList);
        btnHide = findViewById(R.id.btn_hide);
        btnReport = findViewById(R.id.btn_report);
        // Null if the launcher put no "token" extra; the value is forwarded as-is to child screens
        // and request headers.
        token = getIntent().getStringExtra("token");
        initUI();
    }

    private void initUI(){
        // sp and editor are used later by the picker preselection and by setHide's callback, so
        // they must be set here before any click can reach them.
        sp = getSharedPreferences("userConfig", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Order matters: the select listener and the preselection in the hide handler both treat
        // index 0 as hiding on and index 1 as hiding off.
        List<String> list = new ArrayList<>();
        list.add("开");
        list.add("关");
        btnBlackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is started from the application instance rather than this activity,
                // which is why FLAG_ACTIVITY_NEW_TASK is added below.
                Intent intent = new Intent(BaseApplication.instance(), BlackListActivity.class);
                intent.putExtra("token", token);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.instance().startActivity(intent);
            }
        });
        btnHide.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ToastUtil.toastShortMessage("开启后可以关闭主页定位功能");
                // Returning false leaves the long press unconsumed, so normal click handling on
                // the same button can still follow the hint.
                return false;
            }
        });
        btnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh picker is built on every click; with a single column, only options1
                // carries the chosen index.
                OptionsPickerView pvOptions = new OptionsPickerBuilder(PrivacyActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        if (options1 == 0){
                            setHide(true);
                        } else {
                            setHide(false);
                        }
                    }
                }).build();
                pvOptions.setPicker(list, null, null);
                // Stored true gives index 0; stored false or a missing key (default false) gives
                // index 1.
                int currentIndex = sp.getBoolean("isHide", false) ? 0 : 1;
                pvOptions.setSelectOptions(currentIndex);
                pvOptions.show();
            }
        });
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PrivacyActivity.this, ReportActivity.class).putExtra("token", token));
            }
        });
    }

    /**
     * Sends the chosen hide state to the server and, only on code 200, applies it locally; the
     * server's "msg" is shown whatever the code.
     */
    private void setHide(final boolean hide){
        String url = "https://api.sample-service.example/timestory/app/setting/hidePosition";
        // Turning hiding off uses a separate cancel endpoint instead of a flag in the request.
        if (!hide){
            url = "https://api.sample-service.example/timestory/app/setting/cancelHidePosition";
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        // The entity is null, so this is a bodiless POST; the state is conveyed only by which URL
        // is hit.
        client.post(this, url, null, Constants.contentType, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    if (response.getInt("code") == 200){
                        if (hide){
                            // The isStart checks make the change idempotent: a stopped service is
                            // not stopped again, and a running one is not restarted.
                            if (MainActivity.instance().locationService.isStart()){
                                MainActivity.instance().locationService.stop();
                            }
                            // commit() writes synchronously, so the next picker opening preselects
                            // the new state.
                            editor.putBoolean("isHide", true).commit();
                        } else {
                            if (!MainActivity.instance().locationService.isStart()){
                                MainActivity.instance().locationService.start();
                            }
                            editor.putBoolean("isHide", false).commit();
                        }
                    }
                    ToastUtil.toastShortMessage(response.getString("msg"));
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
}
