/*
 * Acts as the entry screen. On first launch it shows a dialog with two PolicyActivity links; after
 * that it turns a stored token into an IM session and a loaded profile before opening
 * MainActivity. login() chains three asynchronous steps: a getUserSig request, TUIKit.login with
 * the returned account and signature, and a user/info request whose result becomes a serialized
 * UserInfo passed to MainActivity. State moves through the token field, the userSig local captured
 * by the callbacks, and the SharedPreferences files dialog, userConfig and userInfo. A branch that
 * cannot continue either shows a toast and stays here or sends the user to LoginActivity.
 */
package com.fenrebex.timestory.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.OnDialogClickListener;

public class LaunchActivity extends AppCompatActivity {

    /**
     * Set by login() from userConfig and reused by the nested callbacks, both for the user/info
     * header and as a MainActivity extra.
     */
    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT is set when the launch only brought an existing task
        // forward. Finishing here leaves that task as it was instead of running the login chain a
        // second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // The flag defaults to false, so the dialog appears until the confirm button stores true.
        // After that, launches go straight to login().
        boolean isshow = getSharedPreferences("dialog", Context.MODE_PRIVATE).getBoolean("isshow", false);
        if (!isshow){
            showYinSi();
        }else {
            login();
        }

    }

    /**
     * The dialog can also be dismissed by touching outside or pressing back. Those paths neither
     * store the flag nor call login(), so nothing further starts from this screen.
     */
    public void showYinSi() {
        AnyDialog.with(this)
                .gravity(Gravity.CENTER)
                .contentView(R.layout.dialog_yinsi)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnim(new IAnim() {
                    @Override
                    public Animator inAnim(View target) {
                        return AnimHelper.createTopInAnim(target);
                    }

                    @Override
                    public Animator outAnim(View target) {
                        return AnimHelper.createTopOutAnim(target);
                    }
                })
                .onClick(R.id.dialog_yinsizhengce, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog dialog, View v) {
                        // The two links open PolicyActivity with type 1 and type 0 and leave the
                        // dialog open, so the user comes back to it.
                        startActivity(new Intent(LaunchActivity.this,PolicyActivity.class).putExtra("type",1));
                    }
                })
                .onClick(R.id.dialog_yonghu, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog dialog, View v) {
                        startActivity(new Intent(LaunchActivity.this,PolicyActivity.class).putExtra("type",0));
                    }
                })
                .onClick(R.id.dialog_sure, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog dialog, View v) {
                        dialog.dismiss();
                        // commit writes synchronously, so the flag is saved before login() starts
                        // and the next launch skips the dialog.
                        SharedPreferences.Editor edit = getSharedPreferences("dialog", Context.MODE_PRIVATE).edit();
                        edit.putBoolean("isshow",true);
                        edit.commit();
                        login();
                    }
                })
                .onClick(R.id.dialog_cancel, new OnDialogClickListener() {
                    @Override
                    public void onClick(AnyDialog dialog, View v) {
                        dialog.dismiss();
                        // Declining closes the activity without storing the flag, so the dialog
                        // shows again on the next launch.
                        finish();
                    }
                })
                .show();
    }

    private void login() {
        SharedPreferences sp = getSharedPreferences("userConfig", Context.MODE_PRIVATE);
        token = sp.getString("token", null);
        // A null token means no stored session, so the user is sent to LoginActivity and this
        // screen finishes.
        if (token != null) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", token);
            client.post(this, "https://api.backend.example/timestory/app/im/getUserSig", null, Constants.contentType, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                    try {
                        int code = response.getInt("code");
                        if (code == 200) {
                            JSONObject jsonObject = response.getJSONObject("data");
                            final String userSig = jsonObject.getString("userSig");
                            // Both values are stored on the application object before the IM
                            // login, and they stay there even if that login then fails.
                            BaseApplication.instance().setUserSig(userSig);
                            BaseApplication.instance().setToken(token);
                            TUIKit.login(jsonObject.getString("account"), userSig, new IUIKitCallBack() {
                                @Override
                                public void onError(String module, final int errCode, final String errMsg) {
                                    // The IM error callback is moved onto the UI thread because
                                    // both branches either show a toast or restart requests from
                                    // the activity.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // For error code 6208, login() runs again and repeats
                                            // the whole chain from the stored token, including a
                                            // fresh getUserSig request. Every other code shows its
                                            // number and message in a long toast.
                                            if (errCode == 6208) {
                                                login();
                                            } else {
                                                ToastUtil.toastLongMessage("登录失败, errCode = " + errCode + ", errInfo = " + errMsg);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(Object data) {
                                    // auto_login goes into the userInfo preferences file, which is
                                    // separate from userConfig, where the token and isHide live.
                                    SharedPreferences.Editor edit = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                                    edit.putBoolean("auto_login",true);
                                    edit.commit();


                                    AsyncHttpClient client = new AsyncHttpClient();
                                    client.addHeader("token", token);
                                    Log.i("token", "onSuccess: ======");

                                    client.post(LaunchActivity.this, "https://api.backend.example/timestory/app/user/info", null, Constants.contentType, new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            try {
                                                int code = response.getInt("code");
                                                // A non-200 reply shows a generic network toast and
                                                // stays on this screen, although the IM login has
                                                // already succeeded at this point.
                                                if (code != 200) {
                                                    ToastUtil.toastShortMessage("网络错误!请重试");
                                                } else {
                                                    JSONObject jsonObject = response.getJSONObject("data");
                                                    UserInfo userInfo = new UserInfo();
                                                    userInfo.setUserId(jsonObject.getString("userId"));
                                                    userInfo.setPhone(jsonObject.getString("phone"));
                                                    userInfo.setNickName(jsonObject.getString("nickName"));
                                                    userInfo.setSex(jsonObject.getInt("sex"));
                                                    userInfo.setImgId(jsonObject.getString("headImgId"));
                                                    // Relative image paths from the server become
                                                    // absolute by prefixing the file host base. The same
                                                    // is done for the background image.
                                                    userInfo.setImgPath("http://file.backend.example/timestory" + jsonObject.getString("headImgPath"));
                                                    userInfo.setBackgroundImgId(jsonObject.getString("backgroundImgId"));
                                                    userInfo.setBackgroundImgPath("http://file.backend.example/timestory" + jsonObject.getString("backgroundImgPath"));
                                                    userInfo.setPersonalSignature(jsonObject.getString("personalSignature"));
                                                    // optInt yields 0 for a missing or non-numeric
                                                    // height, weight or age. Every other field uses
                                                    // getString or getInt, which throw JSONException
                                                    // when absent and skip the navigation below.
                                                    userInfo.setHeight(jsonObject.optInt("height"));
                                                    userInfo.setWeight(jsonObject.optInt("weight"));
                                                    userInfo.setHometown(jsonObject.getString("hometown"));
                                                    userInfo.setAge(jsonObject.optInt("age"));
                                                    userInfo.setBirthday(jsonObject.getString("birthday"));
                                                    userInfo.setMeili(jsonObject.getInt("charm"));
                                                    userInfo.setProve(jsonObject.getInt("isNameAuthentication"));
                                                    userInfo.setSchool(jsonObject.getInt("isSchoolAuthentication"));
                                                    userInfo.setIsInvisible(jsonObject.getInt("isInvisible"));
                                                    userInfo.setVipStartTime(jsonObject.getString("vipStartTime"));
                                                    userInfo.setVipEndTime(jsonObject.getString("vipEndTime"));
                                                    userInfo.setIsPayToSpeak(jsonObject.getInt("isPayToSpeak"));
                                                    userInfo.setLatitude(jsonObject.getString("latitude"));
                                                    userInfo.setLongitude(jsonObject.getString("longitude"));
                                                    userInfo.setLastOnlineTime(jsonObject.getString("lastOnlineTime"));

                                                    // Example: an end time after the start and one hour
                                                    // ahead of now gives isVip 1. An end time already
                                                    // past, or not after the start, gives 0. If either
                                                    // string fails to parse, setIsVip is never called.
                                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    try {
                                                        Date start = simpleDateFormat.parse(userInfo.getVipStartTime());
                                                        Date end = simpleDateFormat.parse(userInfo.getVipEndTime());
                                                        if (end.getTime() - start.getTime() > 0 && end.getTime() - new Date().getTime() > 0) {
                                                            userInfo.setIsVip(1);
                                                        } else {
                                                            userInfo.setIsVip(0);
                                                        }

                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    SharedPreferences.Editor edit = getSharedPreferences("userConfig", Context.MODE_PRIVATE).edit();
                                                    // Only isInvisible 0 maps to isHide false; any other
                                                    // value, such as 1 or 2, maps to true.
                                                    if (userInfo.getIsInvisible() == 0) {
                                                        edit.putBoolean("isHide", false).commit();
                                                    } else {
                                                        edit.putBoolean("isHide", true).commit();
                                                    }

                                                    // MainActivity receives token, userId and userSig as
                                                    // plain extras and the whole profile as the
                                                    // serializable userInfo. finish then removes this
                                                    // screen from the back stack.
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("userInfo", userInfo);
                                                    Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                                                    intent.putExtra("token", token);
                                                    intent.putExtra("userId", userInfo.getUserId());
                                                    intent.putExtra("userSig", userSig);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.fade_in_anim, R.anim.scale_out);
                                                    finish();
                                                }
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
                            });
                        } else if (code == 401 && response.getString("msg").equals("token失效，请重新登录")) {
                            // Reached only when the code is 401 and msg equals the exact expected
                            // text. The stored token is cleared, so the next launch goes straight
                            // to LoginActivity.
                            sp.edit().putString("token", null).commit();
                            ToastUtil.toastShortMessage(response.getString("msg"));
                            startActivity((new Intent(LaunchActivity.this, LoginActivity.class)));
                            finish();
                        } else {
                            // Any other code shows the server msg and leaves the user on this
                            // screen with no further request.
                            ToastUtil.toastShortMessage(response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            startActivity((new Intent(LaunchActivity.this, LoginActivity.class)));
            finish();
        }
    }


}
