/*
 * Takes the result of a WeChat authorization request and turns it into either an account-binding
 * hand-off or an app login. onCreate and onNewIntent give the incoming intent to the SDK, which
 * calls onReq or onResp. onResp shows a status toast, then either sends the code to
 * SettingActivity when the state is "bind" or posts a message to MyHandler, whose handleMessage
 * calls login. login chains a login request, an IM signature request, an IM login and a user-info
 * request, and ends by opening MainActivity. The idCode field and the weak reference are shared by
 * onResp, the handler and the nested callbacks.
 */
package com.fenrebex.timestory.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.LoginActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.SettingActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.UserInfo;
import com.fenrebex.timestory.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
  private static String TAG = "MicroMsg.WXEntryActivity";
    private IWXAPI api;
    private Context context;
    private SharedPreferences sp;
    /**
     * Set only in the MyHandler constructor, so it stays null until onCreate has built the
     * handler; onResp and the login callbacks read it to start the next screen and finish this
     * one.
     */
    private WeakReference<WXEntryActivity> wxEntryActivityWeakReference;
    private String accessToken;
    private MyHandler handler;
    /**
     * Authorization code from the latest SendAuth response; handleMessage and the IM-error retry
     * read this field rather than receiving the code as an argument.
     */
    private String idCode;
    @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      context = this;
      api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
      // Must come before handleIntent below, because building MyHandler is what fills the weak
      // reference that onResp dereferences in the bind branch and that later callbacks use.
      handler = new MyHandler(this);
      try{
          // Hands the launch intent to the SDK, which reports back through onReq or onResp; an
          // exception is only printed, and the activity then stays open.
          api.handleIntent(getIntent(), this);
      }catch (Exception e){
          e.printStackTrace();
      }

  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
      // Replacing the stored intent keeps getIntent in step with the intent just given to the SDK
      // when this existing instance is reused.
      setIntent(intent);
      api.handleIntent(intent, this);
  }


  /**
   * Incoming requests are not handled; the activity simply closes.
   */
  public void onReq(BaseReq req) {
    finish();
  }

    public void onResp(BaseResp resp) {

        // Maps the SDK error code to a message resource; any code not listed here falls to the
        // unknown message.
        int result = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(this, getString(result), Toast.LENGTH_SHORT).show();
        // Only authorization responses go past the toast; errCode is not checked in this branch,
        // so the code is read whatever the result shown above.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = ((SendAuth.Resp) resp);
            idCode = authResp.code;
            // The state string picks the flow: "bind" passes the code to SettingActivity and
            // returns before the finish below, while any other state posts message 1 so login
            // runs.
            if (authResp.state.equals("bind")) {
                Intent intent = new Intent(wxEntryActivityWeakReference.get(), SettingActivity.class);
                intent.putExtra("code", idCode);
                wxEntryActivityWeakReference.get().startActivity(intent);
                wxEntryActivityWeakReference.get().finish();
                return;
            }
            // Login is posted through the handler instead of being called here, so it runs after
            // onResp has returned; 1 is the only what value handleMessage acts on.
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        }
            // Reached for every response except bind, including the login path, so finishing
            // starts before the posted login message is handled; the later callbacks still refer
            // to this instance through context and the weak reference.
            finish();
    }

    /**
     * Non-static inner handler bound to the looper of the thread that creates it, which is the
     * thread running onCreate; its constructor also records the activity in the outer weak
     * reference.
     */
    private class MyHandler extends Handler {

        public MyHandler(WXEntryActivity activity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                login( idCode);
            }
        }
    }

    /**
     * Posts the code with type 2 to the login endpoint and walks the chained calls on success; the
     * parameter shadows the field, and both callers pass the field's value.
     */
    private void login(String idCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", idCode);
            jsonObject.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JsonUtil turns the JSON object into the request entity sent with the JSON content type
        // given below.
        HttpEntity entity = JsonUtil.Json2Entity(jsonObject);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, "https://api.app.example/timestory/app/login", entity, "application/json;charset=utf-8", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Two codes count as success: 1 sends the user to LoginActivity with noPhone
                    // set, the code and data read as a string for oauthId, while 200 expects data
                    // to be an object holding a token. Any other code shows the server's msg.
                    if (code == 200 || code == 1) {
                        if (code == 1) {
                            Intent intent = new Intent(wxEntryActivityWeakReference.get(), LoginActivity.class);
                            intent.putExtra("noPhone", true);
                            intent.putExtra("code", idCode);
                            intent.putExtra("oauthId", response.getString("data"));
                            wxEntryActivityWeakReference.get().startActivity(intent);
                            wxEntryActivityWeakReference.get().finish();
                        } else {
                            //登录
                            JSONObject data = response.getJSONObject("data");
                            String token = data.getString("token");
                            SharedPreferences sp = getSharedPreferences("userConfig", Activity.MODE_PRIVATE);
                            // commit writes synchronously, so the token is stored before the
                            // signature request that uses it is sent.
                            sp.edit().putString("token", token).commit();
                            AsyncHttpClient client = new AsyncHttpClient();
                            // Each follow-up request builds its own client and carries the token
                            // as a header; the signature request sends no body at all.
                            client.addHeader("token", token);
                            client.post(context, "https://api.app.example/timestory/app/im/getUserSig", null, "application/json;charset=utf-8", new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    try {
                                        int code = response.getInt("code");
                                        if (code == 200) {
                                            JSONObject data = response.getJSONObject("data");
                                            String userSig = data.getString("userSig");
                                            // IM login uses the returned account and userSig;
                                            // userSig is also captured for the MainActivity intent
                                            // at the end of the chain.
                                            TUIKit.login(data.getString("account"), userSig, new IUIKitCallBack() {
                                                @Override
                                                public void onSuccess(Object data) {

                                                    ///获取用户信息

                                                    SharedPreferences sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = sp.edit();
                                                    // auto_login goes into the userInfo preferences
                                                    // file, separate from the userConfig file that holds
                                                    // the token and isHide.
                                                    editor.putBoolean("auto_login", true);
                                                    editor.commit();
                                                    editor.putBoolean("auto_login", true);
                                                    AsyncHttpClient client = new AsyncHttpClient();
                                                    client.addHeader("token", token);
                                                    // Fetches the profile with Constants.contentType,
                                                    // where the two earlier requests pass the JSON
                                                    // content type as a literal string.
                                                    client.post(context, "https://api.app.example/timestory/app/user/info", null, Constants.contentType, new JsonHttpResponseHandler() {
                                                        @Override
                                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                            try {
                                                                int code = response.getInt("code");
                                                                if (code == 200) {

                                                                    JSONObject data = response.getJSONObject("data");
                                                                    // getString and getInt throw JSONException when a
                                                                    // key is missing, which skips the rest of this block
                                                                    // and the navigation, printing the trace; height,
                                                                    // weight and age use optInt, which yields 0 when
                                                                    // absent.
                                                                    UserInfo userInfo = new UserInfo();
                                                                    userInfo.setUserId(data.getString("userId"));
                                                                    userInfo.setPhone(data.getString("phone"));
                                                                    userInfo.setNickName(data.getString("nickName"));
                                                                    userInfo.setSex(data.getInt("sex"));
                                                                    userInfo.setImgId(data.getString("headImgId"));
                                                                    // Image paths arrive relative and are joined onto
                                                                    // the file host base; the background path below is
                                                                    // built the same way.
                                                                    userInfo.setImgPath("http://file.app.example/timestory" + data.getString("headImgPath"));
                                                                    userInfo.setBackgroundImgId(data.getString("backgroundImgId"));
                                                                    userInfo.setBackgroundImgPath("http://file.app.example/timestory" + data.getString("backgroundImgPath"));
                                                                    userInfo.setPersonalSignature(data.getString("personalSignature"));
                                                                    userInfo.setHeight(data.optInt("height"));
                                                                    userInfo.setWeight(data.optInt("weight"));
                                                                    userInfo.setHometown(data.getString("hometown"));
                                                                    userInfo.setAge(data.optInt("age"));
                                                                    userInfo.setBirthday(data.getString("birthday"));
                                                                    userInfo.setMeili(data.getInt("charm"));
                                                                    userInfo.setProve(data.getInt("isNameAuthentication"));
                                                                    userInfo.setSchool(data.getInt("isSchoolAuthentication"));
                                                                    userInfo.setIsInvisible(data.getInt("isInvisible"));
                                                                    userInfo.setVipStartTime(data.getString("vipStartTime"));
                                                                    userInfo.setVipEndTime(data.getString("vipEndTime"));
                                                                    userInfo.setIsPayToSpeak(data.getInt("isPayToSpeak"));
                                                                    userInfo.setLatitude(data.getString("latitude"));
                                                                    userInfo.setLongitude(data.getString("longitude"));
                                                                    userInfo.setLastOnlineTime(data.getString("lastOnlineTime"));
                                                                    //处理是否vip
                                                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                    try {
                                                                        Date startDate = simpleDateFormat.parse(userInfo.getVipStartTime());
                                                                        Date endDate = simpleDateFormat.parse(userInfo.getVipEndTime());
                                                                        // Example: a start earlier than the end and an end
                                                                        // still later than now gives isVip 1; an end already
                                                                        // past, or an end not after the start, gives 0. If
                                                                        // either string fails to parse, setIsVip is not
                                                                        // called here.
                                                                        if (((endDate.getTime() - startDate.getTime()) > 0) && ((endDate.getTime() - (new Date()).getTime()) > 0)) {
                                                                            //登录的用户是vip
                                                                            userInfo.setIsVip(1);
                                                                        } else {
                                                                            //否则不是
                                                                            userInfo.setIsVip(0);
                                                                        }
                                                                    } catch (ParseException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    //存储信息
                                                                    SharedPreferences sp = getSharedPreferences("userConfig", Activity.MODE_PRIVATE);
                                                                    SharedPreferences.Editor editor = sp.edit();
                                                                    // isInvisible 0 stores isHide false; any other
                                                                    // value, not only 1, stores true.
                                                                    if (userInfo.getIsInvisible() == 0) {
                                                                        editor.putBoolean("isHide", false);
                                                                        editor.commit();
                                                                    } else {
                                                                        editor.putBoolean("isHide", true);
                                                                        editor.commit();
                                                                    }
                                                                    // The whole UserInfo travels as one Serializable
                                                                    // extra, while token, userId, userSig and newLogin
                                                                    // go as separate extras.
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putSerializable("userInfo", userInfo);
                                                                    //调到主页
                                                                    Intent intent = new Intent(wxEntryActivityWeakReference.get(), MainActivity.class);
                                                                    intent.putExtra("token", token);
                                                                    intent.putExtra("userId", userInfo.getUserId());
                                                                    intent.putExtra("userSig", userSig);
                                                                    intent.putExtras(bundle);
                                                                    intent.putExtra("newLogin", true);
                                                                    // These calls use the activity instance directly,
                                                                    // whereas the LoginActivity and SettingActivity
                                                                    // branches go through the weak reference.
                                                                    startActivity(intent);
                                                                    overridePendingTransition(R.anim.fade_in_anim, R.anim.scale_out);
                                                                    finish();
                                                                } else {
                                                                    // A non-200 profile reply shows the msg and stops
                                                                    // the chain, so the main screen is never opened.
                                                                    ToastUtil.toastShortMessage(response.getString("msg"));
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(String module, final int code, final String desc) {
                                                    // 6208: kicked offline, log in again
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Code 6208 restarts the whole chain from the login
                                                            // request with the stored code; any other code shows
                                                            // the code and description.
                                                            if (code == 6208) {
                                                                login(idCode);
                                                            } else {
                                                                ToastUtil.toastLongMessage("登录失败, errCode = " + code + ", errInfo = " + desc);
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            // A non-200 signature reply shows the msg, and IM
                                            // login is not attempted.
                                            ToastUtil.toastShortMessage(response.getString("msg"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(context, "未连接网络或者网络故障", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
