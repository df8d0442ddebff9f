/*
 * Settings screen that shows the cache size and lets the user clear it, open the help and privacy
 * pages, log out, deregister by long press, and bind a QQ or WeChat account to the current user.
 * QQ binding runs through the QQ SDK. Its result reaches loginListener via onActivityResult, which
 * stores openid and access token and calls bind(1). The WeChat path only sends an auth request;
 * onNewIntent later reads a "code" extra into unionId and calls bind(0). bind posts these
 * credentials with the token header and toasts the server's msg. A handler loop keeps swapping the
 * animated label until onDestroy clears it.
 */
package com.fenrebex.timestory.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.utils.DataCleanManager;
import com.fenrebex.timestory.utils.JsonUtil;
import com.hanks.htextview.base.HTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

    private Button btnPrivacy, btnLoginOut, btnClean, btnBind, btnHelp;
    private TextView tvDataSize;
    private HTextView hTextView;
    /**
     * Session token from the launching intent. It is sent as the "token" header in bind and
     * forwarded to PrivacyActivity.
     */
    private String token;

    /**
     * Static, so one QQ SDK instance is created lazily in qqLogin and reused by later instances of
     * this screen.
     */
    private static Tencent mTencent;
    private IWXAPI wxApi;
    /**
     * openId and qqToken are filled by initOpenidAndToken for a QQ bind (type 1); unionId is
     * filled by onNewIntent for a WeChat bind (type 0).
     */
    private String openId, qqToken, unionId;
    /**
     * Null until qqLogin runs. The same listener is handed to onActivityResultData, so the login
     * result reaches the object created in qqLogin.
     */
    private IUiListener loginListener;
    /**
     * Created with the activity on the main thread and drives the looping label animation set up
     * at the end of initUI.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnPrivacy = findViewById(R.id.btn_privacy);
        btnLoginOut = findViewById(R.id.btn_loginOut);
        btnClean = findViewById(R.id.btn_clean);
        tvDataSize = findViewById(R.id.tv_data_size);
        btnBind = findViewById(R.id.btn_bind);
        hTextView = findViewById(R.id.htv);
        btnHelp = findViewById(R.id.btn_help);
        // getStringExtra returns null when the extra is absent, and that null is then used as the
        // header value.
        token = getIntent().getStringExtra("token");
        initUI();
    }

    private void initUI() {
        btnHelp.setOnClickListener(v -> startActivity(new Intent(this, HelpActivity.class)));

        // Measuring the cache may throw. The exception is only printed and the size label keeps
        // its layout text.
        try {
            tvDataSize.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 绑定第三方账号登录
        btnBind.setOnClickListener(v -> new AlertDialog.Builder(SettingActivity.this).setTitle("绑定第三方登录")
                .setItems(new String[]{"绑定QQ", "绑定微信", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item: 0 is QQ, 1 is WeChat, 2 is
                        // cancel.
                        switch (which) {
                            case 0:
                                // QQ登录
                                qqLogin();
                                break;
                            case 1:
                                // 微信登录
                                wxApi = BaseApplication.getWXApi(SettingActivity.this);
                                boolean wxLoginState = wxApi.isWXAppInstalled(); // 检测手机是否安装微信
                                if (!wxLoginState) {
                                    Toast.makeText(SettingActivity.this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                                } else {
                                    weChatLogin();
                                }
                                break;
                            case 2:
                                //取消
                                break;
                            default:
                                break;
                        }
                    }
                }).show());

        // 清除缓存
        btnClean.setOnClickListener(v -> new AlertDialog.Builder(SettingActivity.this).setTitle("确认删除")
                .setItems(new String[]{"确认", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                //确认
                                DataCleanManager.clearAllCache(SettingActivity.this);
                                // The label is set to "0K" directly instead of measuring the cache
                                // again after clearing it.
                                tvDataSize.setText("0K");
                                break;
                            case 1:
                                //取消
                                break;
                            default:
                                break;
                        }
                    }
                }).show());

        // 隐私设置
        btnPrivacy.setOnClickListener(v -> startActivity(new Intent(this, PrivacyActivity.class).putExtra("token", token)));

        // 退出登录
        btnLoginOut.setOnClickListener(v -> {
            // clear removes every key in userConfig, not only the token. commit writes
            // synchronously, so the data is gone before the login screen starts.
            SharedPreferences.Editor editor = getSharedPreferences("userConfig", MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();

            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK drops the existing task, so Back cannot return to
            // screens that were open before logout.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });

        // 长按注销
        btnLoginOut.setOnLongClickListener(view -> {
            // Unlike the short click, only the token entry is nulled and the other userConfig
            // values stay. It then stops voice playback in the main screen's home fragment through
            // MainActivity.instance() and finishes MainActivity before opening login in a fresh
            // task.
            SharedPreferences.Editor editor = getSharedPreferences("userConfig", MODE_PRIVATE).edit();
            editor.putString("token",null).commit();
            //停止语音播放
            MainActivity.instance().homeFragment.homeFragment1.stopVoice();
            //清空MainActivity
            MainActivity.instance().finish();
            //跳转到登录页面
            Intent intent = new Intent(this,LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            // Returning false reports the long press to the view as not consumed.
            return false;
        });

        // Each cycle shows "退出登录" at once, switches to "长按注销" 3500 ms later, and reposts itself
        // 5000 ms after the start. The result is 3.5 s on the first text and 1.5 s on the second.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                hTextView.animateText("退出登录");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hTextView.animateText("长按注销");
                    }
                }, 3500);
                // Here this is the anonymous Runnable r itself, so the loop reschedules itself
                // until the handler's callbacks are removed.
                handler.postDelayed(this, 5000);
            }
        };
        // post runs the first cycle right away instead of waiting 5000 ms.
        handler.post(r);
    }

    private void qqLogin() {
        // The SDK instance is created on first use only and reused for every later bind attempt.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        // A new listener replaces the previous one on every call, so onActivityResult always
        // forwards to the latest one.
        loginListener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                initOpenidAndToken(values);
            }
        };
        // When QQ is not installed, nothing happens and the user gets no message. logout before
        // login forces a new authorization instead of reusing an earlier session.
        if (mTencent.isQQInstalled(SettingActivity.this)) {
            mTencent.logout(this);
            mTencent.login(this, "get_simple_userinfo", loginListener);
        }
    }

    private void initOpenidAndToken(JSONObject values) {
        // getString throws JSONException when a key is missing. The catch then skips bind, so a
        // partial result is never sent.
        try {
            openId = values.getString("openid");
            qqToken = values.getString("access_token");
            bind(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared QQ callback. It turns failures and cancellation into toasts and passes only a usable
     * result to doComplete, which subclasses override.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            JSONObject values = (JSONObject) response;
            // A null response or an empty object ({}) both count as failure. Only a non-empty
            // JSONObject reaches doComplete.
            if ((null != values && values.length() == 0) || (response == null)) {
                ToastUtil.toastShortMessage("登录失败");
                return;
            }
            doComplete(values);
        }

        /**
         * Empty by default. qqLogin's subclass overrides it to extract the credentials.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            ToastUtil.toastShortMessage("登录失败" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            ToastUtil.toastShortMessage("取消登录");
        }
    }

    private void weChatLogin() {
        // Only sends the auth request, with user-info scope and state "bind". No result is read in
        // this method.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bind";
        wxApi.sendReq(req);
    }

    /**
     * Type 0 sends unionId as "code"; any other type sends the QQ token and openid instead. The
     * type is always added. For example, bind(1) with openId "A" sends
     * {"qqAccessToken":qqToken,"qqOpenId":"A","type":1}.
     */
    private void bind(final int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (type == 0) {
                jsonObject.put("code", unionId);
            } else {
                jsonObject.put("qqAccessToken", qqToken);
                jsonObject.put("qqOpenId", openId);
            }
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(jsonObject);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        // Only the JSONObject success callback is overridden, so a failed request produces no
        // toast here. The server's msg is shown whatever the response code is.
        client.post(this, "https://api.app.example/timestory/app/user/bindthird", entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    ToastUtil.toastShortMessage(response.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending callback and message, which stops the label loop so it cannot
        // touch views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the following getIntent return this new intent instead of the one that
        // started the screen.
        setIntent(intent);
        unionId = getIntent().getStringExtra("code");
        // bind(0) runs on every new intent, using whatever "code" extra it carries, even null.
        bind(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录的请求码
        if (requestCode == 11101) {
            // Passes the result to the QQ SDK with loginListener so BaseUiListener's callbacks
            // fire for this login.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
