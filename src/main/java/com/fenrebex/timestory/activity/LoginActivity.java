/*
 * Runs the phone-number and third-party sign-in screen. One layout acts as a small state machine:
 * panels are shown and hidden for phone entry, password entry, code entry and password setting,
 * and each switch fades out, waits 500 ms, then fades the new panel in. Button handlers read which
 * panel is visible, together with the forgetPw and noRegister flags, to decide whether to request
 * an SMS code, log in, register or reset the password, each as an async JSON POST. A successful
 * login stores the token, fetches an IM signature, logs into TUIKit, loads the profile and opens
 * MainActivity. QQ results come back through onActivityResult and a listener, and WeChat results
 * through onNewIntent extras that switch the screen into phone-binding mode.
 */
package com.fenrebex.timestory.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.UserInfo;
import com.fenrebex.timestory.utils.JsonUtil;
import com.fenrebex.timestory.utils.QQToastUtil;
import com.fenrebex.timestory.view.VerificationCodeView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gyf.immersionbar.ImmersionBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in view visibility plus a few fields. Each handler's branch depends on which
 * panels the other handlers left visible. When adding a panel, also update the back-button and
 * btnLogin checks, which test visibility in a fixed order.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * etPw holds the password for password login. etConfirmPw1 and etConfirmPw2 hold a new
     * password and its confirmation for registration or reset, and only etConfirmPw1 is sent.
     * etInviteCode is sent only when registering.
     */
    private EditText etPhone, etConfirmPw1, etConfirmPw2, etPw, etInviteCode;
    private Button btnDelete;
    /**
     * tvCounterDown shows the resend countdown. It gets a click listener only when the countdown
     * finishes, so it works as a resend link from then on.
     */
    private TextView  tv1, tv2, tvCounterDown;
    /**
     * Code-entry widget. isFinish() gates btnSubmit, getContent() supplies phoneCode to login,
     * register and reset, and clear() wipes the digits whenever the user leaves the code or
     * set-password panels.
     */
    private VerificationCodeView viewVerification;
    /**
     * llMain holds phone entry, llCode the SMS code entry, llNoPhone the set-password panel with
     * the invite field, and llThirdLogin the QQ and WeChat row. Their visibility is the state that
     * the back and login buttons branch on.
     */
    private LinearLayout llMain, llCode, llNoPhone, llThirdLogin, llQQ, llWeChat, llContent;
    private Button btnSubmit, btnLogin;
    private ImageButton ibBack;
    private TextView tvPolicy1, tvPolicy2, tvSubmitPw, tvForgetPw;

    /**
     * WeChat API handle taken from the application. Here it is used only to check that the client
     * is installed and to send the authorization request.
     */
    private IWXAPI wxApi;
    /**
     * Static, so one Tencent instance is created lazily in qqLogin and then reused by every later
     * instance of this activity in the same process.
     */
    private static Tencent mTencent;

    /**
     * forgetPw is true while a password reset is in progress. It selects the reset-code endpoint,
     * sends btnSubmit and btnLogin down the reset branch, and is cleared by ibBack and by reset
     * success. noRegister marks a number with no account, or a third-party account with no bound
     * phone, and sends btnSubmit to the set-password panel and btnLogin to login(true).
     */
    private boolean forgetPw, noRegister;
    /**
     * oauthId comes from a QQ code-1 response or a WeChat intent extra and is sent on register to
     * bind the third-party account. openId is set from the QQ result, idCode from the WeChat
     * intent, and token from a login response, which nested callbacks then reuse as a request
     * header.
     */
    private String oauthId, qqToken, token, openId, unionId, idCode;

    /**
     * A single shared timer. Only a successful code send in getPhoneCode starts it. Leaving the
     * code screen and submitting a code cancel it.
     */
    private CountDownTimer cdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls below, or every lookup returns
        // null and initUI's listener setup would throw.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // White status bar with dark icons. fitsSystemWindows keeps the layout below the bar
        // rather than drawn under it.
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true)
                .fitsSystemWindows(true).init();

        wxApi = BaseApplication.getWXApi(this);


        // Every view is bound here before initUI attaches listeners. The listeners capture these
        // fields, so none may be reassigned later.
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tv1 = (TextView) findViewById(R.id.tv_1);
        tvCounterDown = (TextView) findViewById(R.id.tv_timeCounter);
        llMain = (LinearLayout) findViewById(R.id.ll_main);
        llCode = (LinearLayout) findViewById(R.id.ll_code);
        llNoPhone = (LinearLayout) findViewById(R.id.ll_noPhone);
        etPhone = (EditText) findViewById(R.id.et_phone);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        tvSubmitPw = (TextView) findViewById(R.id.tv_submitPw);
        tvForgetPw = (TextView) findViewById(R.id.tv_forget);
        etPw = (EditText) findViewById(R.id.et_pw);
        tv2 = (TextView) findViewById(R.id.tv_2);
        viewVerification = (VerificationCodeView) findViewById(R.id.view_verification);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        etInviteCode = (EditText) findViewById(R.id.et_inviteCode);
        etConfirmPw1 = (EditText) findViewById(R.id.et_confirm1);
        etConfirmPw2 = (EditText) findViewById(R.id.et_confirm2);
        btnLogin = (Button) findViewById(R.id.btn_login);
        llThirdLogin = (LinearLayout) findViewById(R.id.ll_thirdLogin);
        llQQ = (LinearLayout) findViewById(R.id.ll_qq);
        llWeChat = (LinearLayout) findViewById(R.id.ll_wechat);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        tvPolicy1 = (TextView) findViewById(R.id.tv_policy_1);
        tvPolicy2 = (TextView) findViewById(R.id.tv_policy_2);

        // A 60 000 ms countdown that ticks every 1 000 ms. It is built once and restarted with
        // start() after each accepted send, so each send counts down from 60 again.
        cdt = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder. For example 42 300 ms left shows 42, and
                // 59 999 ms shows 59, so the label never shows 60.
                tvCounterDown.setText(millisUntilFinished / 1000 + "s后重新发送验证码");
            }

            @Override
            public void onFinish() {
                // The countdown is over, so the label turns into a blue resend link. The listener
                // is attached only here, so tapping the label while it counts does nothing.
                tvCounterDown.setText("重新发送验证码");
                tvCounterDown.setTextColor(getResources().getColor(R.color.blue));

                tvCounterDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resending uses the current forgetPw flag, so a resend during a reset
                        // still goes to the reset-code endpoint. The colour goes back to black at
                        // once. The text only changes when a successful send restarts the timer
                        // and its first tick rewrites the label.
                        getPhoneCode();
                        tvCounterDown.setTextColor(getResources().getColor(R.color.black));
                    }
                });
            }
        };

        // checkSelfPermission and requestPermissions on Activity exist only from API 23. Below
        // that, permissions are granted at install, so no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        }

        // Called last so that every view field and cdt are assigned before any listener can run.
        initUI();
    }

    /**
     * Attaches every click listener. Network work is left to getPhoneCode, login, forgetPw and the
     * third-party helpers, and the listeners mostly decide which of them to call and which panel
     * to show.
     */
    public void initUI() {
        // Back checks the code panel first, then the set-password panel, then password mode, and
        // acts on the first one visible. On the bare phone-entry screen the button is hidden, so
        // none of the branches is expected to match.
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before any branch, so leaving the reset flow at any step
                // drops it, even from the set-password panel.
                forgetPw = false;
                if (llCode.getVisibility() == View.VISIBLE) {
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(ibBack);
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(tv1);
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(tv2);
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(llCode);
                    // The 500 ms delay equals the fade-out duration, so visibility changes only
                    // after the old views have faded.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Stops the countdown so it no longer updates a hidden label. The next
                            // accepted send then restarts it from 60 seconds.
                            cdt.cancel();
                            tv1.setText("欢迎登录");
                            tv2.setVisibility(View.GONE);

                            ibBack.setVisibility(View.GONE);
                            llCode.setVisibility(View.GONE);
                            // Clearing the digits means a later visit to the code screen cannot
                            // submit the code left from this one.
                            viewVerification.clear();
                            llThirdLogin.setVisibility(View.VISIBLE);
                            llMain.setVisibility(View.VISIBLE);
                            btnLogin.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(llThirdLogin);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(tv1);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(llMain);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(btnLogin);
                        }
                    }, 500);
                } else if (llNoPhone.getVisibility() == View.VISIBLE) {
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(tv1);
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(ibBack);
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(llNoPhone);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewVerification.clear();
                            etConfirmPw1.setText("");
                            etConfirmPw2.setText("");
                            etInviteCode.setText("");
                            llNoPhone.setVisibility(View.GONE);
                            llMain.setVisibility(View.VISIBLE);
                            llThirdLogin.setVisibility(View.VISIBLE);

                            // The main screen's btnLogin requests a code whenever etPw is hidden,
                            // so its label is restored to the get-code wording.
                            btnLogin.setText("获取验证码");
                            tv1.setText("欢迎登录");
                            ibBack.setVisibility(View.GONE);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(tv1);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(llMain);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(llThirdLogin);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(btnLogin);
                        }
                    }, 500);
                } else if (etPw.getVisibility() == View.VISIBLE) {
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(etPw);
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(ibBack);
                    // Swing, instead of a fade, keeps btnLogin visible while its label changes.
                    YoYo.with(Techniques.Swing).duration(500).playOn(btnLogin);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ibBack.setVisibility(View.GONE);
                            etPw.setVisibility(View.GONE);
                            tvSubmitPw.setVisibility(View.VISIBLE);
                            tvForgetPw.setVisibility(View.VISIBLE);
                            llThirdLogin.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(llThirdLogin);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(tvSubmitPw);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(tvForgetPw);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(btnLogin);
                            btnLogin.setText("获取验证码");
                        }
                    }, 500);
                }
            }
        });
        llQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If QQ is not installed, qqLogin does nothing and shows no message.
                qqLogin();
            }
        });
        llWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Install is checked first. The authorization result does not come back through
                // this call; the shown code reads it from onNewIntent extras.
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(LoginActivity.this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    weChatLogin();
                }
            }
        });
        // Switches the main screen into password mode. Once etPw is visible, btnLogin's handler
        // takes its password branch and calls login(false) with type 0 instead of requesting a
        // code.
        tvSubmitPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YoYo.with(Techniques.FadeOut).duration(500).playOn(tvSubmitPw);
                YoYo.with(Techniques.FadeOut).duration(500).playOn(tvForgetPw);
                YoYo.with(Techniques.FadeOut).duration(500).playOn(llThirdLogin);
                YoYo.with(Techniques.Swing).duration(500).playOn(btnLogin);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvSubmitPw.setVisibility(View.GONE);
                        tvForgetPw.setVisibility(View.GONE);
                        llThirdLogin.setVisibility(View.GONE);
                        etPw.setVisibility(View.VISIBLE);
                        ibBack.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeIn).duration(500).playOn(ibBack);
                        YoYo.with(Techniques.FadeIn).duration(500).playOn(etPw);
                        YoYo.with(Techniques.FadeIn).duration(500).playOn(btnLogin);
                        // The label is set after the swing has played, once etPw is already
                        // visible.
                        btnLogin.setText("登录");
                    }
                }, 500);
            }
        });
        tvForgetPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A phone number is required because the reset-code request sends it and the code
                // panel's caption shows it.
                if (TextUtils.isEmpty(etPhone.getText())) {
                    ToastUtil.toastShortMessage("请输入手机号");
                } else {
                    // forgetPw must be true before getPhoneCode runs. That selects the reset-code
                    // endpoint and stops the success handler from touching noRegister.
                    forgetPw = true;
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(tv1);
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(llMain);
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(btnLogin);
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(llThirdLogin);
                    getPhoneCode();
                    // The screen moves to code entry after 500 ms whatever the send result. A
                    // failed send shows only a toast, and the countdown stays idle.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llMain.setVisibility(View.GONE);
                            btnLogin.setVisibility(View.GONE);
                            llThirdLogin.setVisibility(View.GONE);
                            llCode.setVisibility(View.VISIBLE);
                            ibBack.setVisibility(View.VISIBLE);
                            tv2.setVisibility(View.VISIBLE);
                            tv2.setText("验证码已发送至" + etPhone.getText().toString());
                            tv1.setText("输入验证码");
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(llCode);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(ibBack);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(tv1);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(tv2);
                        }
                    }, 500);
                }
            }
        });
        // Dispatches on what is visible: phone required first, then password mode logs in, the
        // set-password panel registers or resets, and otherwise a code is requested and the code
        // screen opens.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(etPhone.getText())) {
                    ToastUtil.toastShortMessage("请输入手机号");
                } else if (etPw.getVisibility() == View.VISIBLE) {
                    login(false);
                } else if (llNoPhone.getVisibility() == View.VISIBLE) {

                    // Both fields are trimmed before comparing, so "abc " and " abc" match. Two
                    // empty fields also match, so this check alone accepts an empty password.
                    if (etConfirmPw1.getText().toString().trim().equals(etConfirmPw2.getText().toString().trim())) {

                        // The same set-password panel serves both flows. forgetPw decides between
                        // the reset call and login(true), which registers.
                        if (forgetPw) {
                            forgetPw();
                        } else {
                            login(true);
                        }

                    } else {
                        ToastUtil.toastShortMessage("密码输入不一致");
                    }
                } else {
                    // The code request is sent before the animation, and the panel switch after
                    // 500 ms does not wait for its response.
                    getPhoneCode();
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(tv1);
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(llMain);
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(btnLogin);
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(llThirdLogin);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            llMain.setVisibility(View.GONE);
                            btnLogin.setVisibility(View.GONE);
                            llThirdLogin.setVisibility(View.GONE);
                            llCode.setVisibility(View.VISIBLE);
                            ibBack.setVisibility(View.VISIBLE);
                            tv2.setVisibility(View.VISIBLE);
                            tv2.setText("验证码已发送至" + etPhone.getText().toString());
                            tv1.setText("输入验证码");
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(llCode);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(tv2);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(ibBack);
                            YoYo.with(Techniques.FadeIn).duration(500).playOn(tv1);
                            btnLogin.setVisibility(View.GONE);

                        }
                    }, 500);
                }
            }
        });
        tvPolicy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two policy links open the same activity and differ only in the integer
                // "type" extra, 0 here and 1 below.
                startActivity(new Intent(LoginActivity.this, PolicyActivity.class)
                        .putExtra("type", 0));
            }
        });
        tvPolicy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, PolicyActivity.class)
                        .putExtra("type", 1));
            }
        });
        // Submitting a code acts only once every cell is filled. It cancels the countdown and then
        // branches on noRegister first, forgetPw second, and otherwise a plain code login.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewVerification.isFinish()) {
                    cdt.cancel();
                    // noRegister takes precedence over forgetPw. The unregistered path shows the
                    // set-password panel with the invite field, after the usual fade and 500 ms
                    // delay.
                    if (noRegister) {
                        YoYo.with(Techniques.FadeOut).duration(500).playOn(llCode);
                        YoYo.with(Techniques.FadeOut).duration(500).playOn(tv1);
                        YoYo.with(Techniques.FadeOut).duration(500).playOn(tv2);
                        YoYo.with(Techniques.FadeOut).duration(500).playOn(ibBack);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                llCode.setVisibility(View.GONE);
                                tv2.setVisibility(View.GONE);
                                llNoPhone.setVisibility(View.VISIBLE);
                                btnLogin.setVisibility(View.VISIBLE);
                                btnLogin.setText("设置密码");
                                tv1.setText("设置密码");
                                YoYo.with(Techniques.FadeIn).duration(500).playOn(llNoPhone);
                                YoYo.with(Techniques.FadeIn).duration(500).playOn(llCode);
                                YoYo.with(Techniques.FadeIn).duration(500).playOn(ibBack);
                                YoYo.with(Techniques.FadeIn).duration(500).playOn(tv1);
                                YoYo.with(Techniques.FadeIn).duration(500).playOn(btnLogin);
                            }
                        }, 500);
                    } else if (forgetPw) {
                        // The reset path swaps panels at once without a fade-out. Only the invite
                        // field is hidden, since the reset request carries no invite code.
                        llCode.setVisibility(View.GONE);
                        tv2.setVisibility(View.GONE);
                        llNoPhone.setVisibility(View.VISIBLE);
                        etInviteCode.setVisibility(View.GONE);
                        btnLogin.setVisibility(View.VISIBLE);
                        btnLogin.setText("设置密码");
                        tv1.setText("设置密码");
                        YoYo.with(Techniques.FadeIn).duration(500).playOn(llCode);
                        YoYo.with(Techniques.FadeIn).duration(500).playOn(ibBack);
                        YoYo.with(Techniques.FadeIn).duration(500).playOn(tv1);
                        YoYo.with(Techniques.FadeIn).duration(500).playOn(btnLogin);
                    } else {
                        // With etPw hidden, login(false) sends phone and code as type 1. If openId
                        // was set by QQ sign-in, it sends the code/type 3 body instead.
                        login(false);
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "请输入完整验证码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the phone field. Panels and flags are left as they are.
                etPhone.setText("");
            }
        });
    }

    /*
     *第三方登录
     * */
    private void qqLogin() {
        // Created on first use and kept in the static field, so later taps and later activity
        // instances reuse it.
        if (mTencent == null) {
            // 初始化
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }

        // The listener is replaced on every tap. onActivityResult forwards QQ results to whatever
        // loginListener holds, so it must be assigned before login starts. doComplete passes the
        // result to initOpenidAndToken.
        loginListener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                initOpenidAndToken(values);
            }
        };

        // Logging out first clears any session the SDK held, so each tap starts a new
        // authorization with the get_simple_userinfo scope.
        if (mTencent.isQQInstalled(this)) {
            mTencent.logout(this);
            mTencent.login(this, "get_simple_userinfo", loginListener);
        }
    }

    /**
     * Posts the trimmed phone as {"phone": ...} to the reset-code or login-code endpoint, chosen
     * by forgetPw at the time of the call. It changes no panels: only the flag, the countdown and
     * toasts react to the reply.
     */
    private void getPhoneCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // put with a literal key and a string value does not throw here. The catch exists only
            // because JSONException is checked.
            jsonObject.put("phone", etPhone.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(jsonObject);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this,
                forgetPw ? "https://api.server.example/timestory/app/login/forgetCode"
                        : "https://api.server.example/timestory/app/login/loginCode", entity,
                Constants.contentType,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Only code 200 counts as sent. Any other code shows the server's msg
                            // and leaves the countdown idle.
                            if (response.getInt("code") == 200) {
                                if (!forgetPw) {
                                    // Outside the reset flow, data 0 means the number has no
                                    // account. For example data 0 gives noRegister true and data 1
                                    // gives false. The reset flow leaves the flag as it was.
                                    noRegister = response.getInt("data") == 0;
                                }
                                // The timer starts only after the server accepts the send, so the
                                // label tracks a code that was actually issued.
                                cdt.start();
                                ToastUtil.toastShortMessage(response.getString("msg"));
                            } else {
                                ToastUtil.toastShortMessage(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ToastUtil.toastShortMessage("发送失败");
                    }
                });
    }

    /**
     * Resets the password. It posts phoneCode, phone and etConfirmPw1 (already checked against
     * etConfirmPw2 by btnLogin) to the reset endpoint.
     */
    private void forgetPw() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneCode", viewVerification.getContent().trim());
            jsonObject.put("phone", etPhone.getText().toString().trim());
            jsonObject.put("password", etConfirmPw1.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(jsonObject);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, "https://api.server.example/timestory/app/login/forgetpwd", entity,
                Constants.contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Any parsed response clears the flag and goes back, whatever its code
                        // field says. The server's msg is the only thing that tells the user
                        // whether the reset worked.
                        try {
                            forgetPw = false;
                            // callOnClick runs the back handler synchronously. With llCode gone
                            // and llNoPhone visible it takes the set-password branch, clearing the
                            // fields and returning to phone entry.
                            ibBack.callOnClick();
                            ToastUtil.toastShortMessage(response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*
     * 手机号登录
     * */
    private void login(final boolean register) {
        // Builds one of four request bodies. Register sends invite, phone, code and password, plus
        // oauthId when binding. A non-register call sends code/type 3 when openId is set,
        // phone/password/type 0 in password mode, and otherwise phone/code/type 1.
        JSONObject jsonObject = new JSONObject();
        try {
            if (register) {
                // oauthId is added only while a third-party account is being bound, marked by
                // idCode from WeChat or openId from QQ. Otherwise the register body has no oauthId
                // key at all.
                if (idCode != null || openId != null) {
                    jsonObject.put("oauthId", oauthId);
                }
                jsonObject.put("inviteCode", etInviteCode.getText().toString().trim());
                jsonObject.put("phone", etPhone.getText().toString().trim());
                jsonObject.put("phoneCode", viewVerification.getContent().trim());
                jsonObject.put("password", etConfirmPw1.getText().toString().trim());
            } else {
                // openId is checked before password mode, so once a QQ result set it, every
                // non-register call sends the code/type 3 body regardless of the phone fields.
                if (openId != null) {
                    jsonObject.put("code", idCode);
                    jsonObject.put("type", 3);
                } else if (etPw.getVisibility() == View.VISIBLE) {
                    //使用密码登录
                    jsonObject.put("phone", etPhone.getText().toString().trim());
                    jsonObject.put("password", etPw.getText().toString().trim());
                    jsonObject.put("type", 0);
                } else {
                    //使用验证码登录
                    jsonObject.put("phone", etPhone.getText().toString().trim());
                    jsonObject.put("phoneCode", viewVerification.getContent().trim());
                    jsonObject.put("type", 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(jsonObject);
        AsyncHttpClient client = new AsyncHttpClient();
        // register picks the registration endpoint. All other calls go to the shared login
        // endpoint, which qqLogin2 also uses.
        client.post(this,
                register ? "https://api.server.example/timestory/app/register"
                        : "https://api.server.example/timestory/app/login", entity,
                Constants.contentType,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            // The server's not-registered message is matched by exact text before
                            // the code is looked at, and only when etPw is hidden, meaning a
                            // code-based attempt. Password logins with that message fall through
                            // to the toast branch.
                            if (response.getString("msg").equals("手机号未注册") && etPw.getVisibility() == View.GONE) {
                                // Marks the number unregistered, clears the digits and re-runs
                                // btnSubmit, whose noRegister branch opens the set-password panel.
                                // That handler first tests viewVerification.isFinish(), which runs
                                // after this clear.
                                noRegister = true;
                                viewVerification.clear();
                                btnSubmit.callOnClick();
                            } else if (resultCode == 200) {
                                // Register success returns to phone entry through the back
                                // handler. noRegister is reset afterwards so the next code
                                // submission logs in instead of registering.
                                if (register) {
                                    //注册成功
                                    ToastUtil.toastShortMessage("注册成功!");
                                    viewVerification.clear();
                                    ibBack.callOnClick();
                                    noRegister = false;
                                } else {

                                    //登录成功
                                    //拿到token令牌
                                    token = response.getJSONObject("data").getString("token");
                                    // commit() writes synchronously, so the token is on disk under
                                    // "token" in userConfig before the follow-up requests start.
                                    // The token field also feeds the nested headers.
                                    getSharedPreferences("userConfig", MODE_PRIVATE)
                                            .edit()
                                            .putString("token", token)
                                            .commit();

                                    //拿userSig
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    // The signature request carries the new token as a header and
                                    // has no body.
                                    client.addHeader("token", token);
                                    client.post(LoginActivity.this, "https://api.server.example/timestory/app/im/getUserSig", null,
                                            Constants.contentType,
                                            new JsonHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                    try {
                                                        if (response.getInt("code") == 200) {
                                                            JSONObject jsonObject = response.getJSONObject("data");
                                                            final String userSig = jsonObject.getString("userSig");

                                                            // account and userSig come from the same data
                                                            // object. TUIKit.login must succeed before the
                                                            // profile is fetched, and the later steps run only
                                                            // in its onSuccess.
                                                            TUIKit.login(jsonObject.getString("account"), userSig, new IUIKitCallBack() {

                                                                @Override
                                                                public void onSuccess(Object data) {
                                                                    //修改自动登录
                                                                    SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
                                                                    // auto_login goes into the separate userInfo
                                                                    // preferences file, not userConfig where the token
                                                                    // lives.
                                                                    editor.putBoolean("auto_login", true);
                                                                    editor.commit();
                                                                    editor.putBoolean("auto_login", true);

                                                                    AsyncHttpClient client = new AsyncHttpClient();
                                                                    client.addHeader("token", token);
                                                                    // The profile request reuses the token header and
                                                                    // has no body. Only its code-200 reply leads to
                                                                    // navigation.
                                                                    client.post(LoginActivity.this, "https://api.server.example/timestory/app/user/info", null,
                                                                            Constants.contentType,
                                                                            new JsonHttpResponseHandler() {
                                                                                @Override
                                                                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                                                    try {
                                                                                        if (response.getInt("code") != 200) {
                                                                                            ToastUtil.toastShortMessage("网络错误!请重试");
                                                                                        } else {
                                                                                            // getString and getInt throw JSONException when a
                                                                                            // key is missing, which aborts the whole build and
                                                                                            // the navigation. optInt returns 0 for height,
                                                                                            // weight and age when they are absent or not
                                                                                            // numeric.
                                                                                            JSONObject result = response.getJSONObject("data");
                                                                                            final UserInfo userInfo = new UserInfo();
                                                                                            userInfo.setUserId(result.getString("userId"));
                                                                                            userInfo.setPhone(result.getString("phone"));
                                                                                            userInfo.setNickName(result.getString("nickName"));
                                                                                            userInfo.setSex(result.getInt("sex"));
                                                                                            userInfo.setImgId(result.getString("headImgId"));
                                                                                            // Image paths from the server are appended straight
                                                                                            // to a fixed file-server base with no separator
                                                                                            // added, so the path value decides how the join
                                                                                            // looks.
                                                                                            userInfo.setImgPath("http://file.server.example/timestory" + result.getString("headImgPath"));
                                                                                            userInfo.setBackgroundImgId(result.getString("backgroundImgId"));
                                                                                            userInfo.setBackgroundImgPath("http://file.server.example/timestory" + result.getString("backgroundImgPath"));
                                                                                            userInfo.setPersonalSignature(result.getString("personalSignature"));
                                                                                            userInfo.setHeight(result.optInt("height"));
                                                                                            userInfo.setWeight(result.optInt("weight"));
                                                                                            userInfo.setHometown(result.getString("hometown"));
                                                                                            userInfo.setAge(result.optInt("age"));
                                                                                            userInfo.setBirthday(result.getString("birthday"));
                                                                                            userInfo.setMeili(result.getInt("charm"));
                                                                                            userInfo.setProve(result.getInt("isNameAuthentication"));
                                                                                            userInfo.setSchool(result.getInt("isSchoolAuthentication"));
                                                                                            userInfo.setIsInvisible(result.getInt("isInvisible"));
                                                                                            userInfo.setVipStartTime(result.getString("vipStartTime"));
                                                                                            userInfo.setVipEndTime(result.getString("vipEndTime"));
                                                                                            userInfo.setIsPayToSpeak(result.getInt("isPayToSpeak"));
                                                                                            userInfo.setLatitude(result.getString("latitude"));
                                                                                            userInfo.setLongitude(result.getString("longitude"));
                                                                                            userInfo.setLastOnlineTime(result.getString("lastOnlineTime"));

                                                                                            // Both VIP times are parsed with pattern yyyy-MM-dd
                                                                                            // HH:mm:ss in the device's default time zone.
                                                                                            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                                                                            try {
                                                                                                Date startDate, endDate;
                                                                                                startDate = sdf.parse(userInfo.getVipStartTime());
                                                                                                endDate = sdf.parse(userInfo.getVipEndTime());
                                                                                                // Both differences are in milliseconds. If the start
                                                                                                // is before the end and the end is still ahead of
                                                                                                // now, isVip is 1. An end that has passed, or that
                                                                                                // is not after the start, gives 0.
                                                                                                if ((endDate.getTime() - startDate.getTime()) > 0 && (endDate.getTime() - new Date().getTime()) > 0) {
                                                                                                    userInfo.setIsVip(1);
                                                                                                } else {
                                                                                                    userInfo.setIsVip(0);
                                                                                                }
                                                                                            } catch (ParseException e) {
                                                                                                e.printStackTrace();
                                                                                            }
                                                                                            SharedPreferences.Editor editor = getSharedPreferences("userConfig", MODE_PRIVATE).edit();
                                                                                            // isHide in userConfig mirrors isInvisible: 0 stores
                                                                                            // false, and any other value stores true.
                                                                                            if (userInfo.getIsInvisible() == 0) {
                                                                                                editor.putBoolean("isHide",false).commit();
                                                                                            } else {
                                                                                                editor.putBoolean("isHide",true).commit();
                                                                                            }
                                                                                            Bundle bundle = new Bundle();
                                                                                            // putSerializable accepts only Serializable values,
                                                                                            // so UserInfo must stay Serializable for this
                                                                                            // hand-off to compile.
                                                                                            bundle.putSerializable("userInfo", userInfo);
                                                                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                                                            // MainActivity receives token, userId, userSig, the
                                                                                            // UserInfo bundle and newLogin true as separate
                                                                                            // extras.
                                                                                            intent.putExtra("token", token);
                                                                                            intent.putExtra("userId", userInfo.getUserId());
                                                                                            intent.putExtra("userSig", userSig);
                                                                                            intent.putExtras(bundle);
                                                                                            intent.putExtra("newLogin", true);
                                                                                            startActivity(intent);
                                                                                            // Called right after startActivity so the fade-in
                                                                                            // and scale-out animations apply to this transition.
                                                                                            LoginActivity.this.overridePendingTransition(R.anim.fade_in_anim,
                                                                                                    R.anim.scale_out);
                                                                                            // Finishing means Back from MainActivity does not
                                                                                            // return to the login screen.
                                                                                            LoginActivity.this.finish();
                                                                                        }
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }
                                                                            });
                                                                }

                                                                @Override
                                                                public void onError(String module, final int errCode, final String errMsg) {
                                                                    // Both branches call login or show a toast, so the
                                                                    // work is posted to the UI thread instead of running
                                                                    // on the callback's thread.
                                                                    LoginActivity.this.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // 6208: retry the login
                                                                            if (errCode == 6208) {
                                                                                // login(false) rebuilds its body from the current
                                                                                // views and fields, so the retry repeats whatever
                                                                                // credential type is on screen.
                                                                                login(false);
                                                                            } else {
                                                                                ToastUtil.toastLongMessage("登录失败, errCode = " + errCode + ", errInfo = " + errMsg);
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        } else {
                                                            ToastUtil.toastShortMessage(response.getString("msg"));
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            } else {
                                // Any other code, including a failed registration, shows the
                                // server's msg. The panels stay as they are.
                                ToastUtil.toastShortMessage(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ToastUtil.toastShortMessage("发送失败");
                    }
                });
    }

    /**
     * 第三方登录
     */

    IUiListener loginListener;

    /**
     * 用户getOpenid和access_token时需要提前拿到的
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        // openId is stored before access_token is read, so a result that has openid but no
        // access_token still leaves openId set, and login() will use its type 3 body. Any missing
        // key ends here with only a stack trace and no server call.
        try {
            openId = jsonObject.getString("openid");
            String accessToken = jsonObject.getString("access_token");
            qqLogin2(openId, accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the QQ openid and access token to the login endpoint as type 3. Code 1 switches the
     * screen into phone-binding mode. Code 200 runs the same token, signature, TUIKit and profile
     * chain as login(). Every other code shows a generic busy toast rather than the server's msg.
     */
    private void qqLogin2(String qqOpenId, String qqAccessToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("qqOpenId", qqOpenId);
            jsonObject.put("qqAccessToken", qqAccessToken);
            jsonObject.put("type", 3);//QQ登录
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(jsonObject);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, "https://api.server.example/timestory/app/login", entity,
                Constants.contentType,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            // Codes 200 and 1 are both treated as success and handled in the inner
                            // branch. Everything else is a failure.
                            if (resultCode == 200 || resultCode == 1) {
                                if (resultCode == 1) {
                                    //未绑定手机号
                                    noRegister = true;
                                    // In this branch data is a plain string, the oauthId. On code
                                    // 200 it is an object holding the token.
                                    LoginActivity.this.oauthId = response.getString("data");
                                    llThirdLogin.setVisibility(View.GONE);
                                    tvSubmitPw.setVisibility(View.GONE);
                                    tvForgetPw.setVisibility(View.GONE);
                                    // The third-party row and password links are hidden, leaving
                                    // the code flow as the only way forward.
                                    tv1.setText("请绑定手机号");
                                } else {
                                    //登录成功
                                    //拿到token令牌
                                    token = response.getJSONObject("data").getString("token");
                                    // As in login(), the token is committed synchronously to
                                    // userConfig and kept in the field for the nested request
                                    // headers.
                                    getSharedPreferences("userConfig", MODE_PRIVATE)
                                            .edit()
                                            .putString("token", token)
                                            .commit();

                                    //拿userSig
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    client.addHeader("token", token);
                                    client.post(LoginActivity.this, "https://api.server.example/timestory/app/im/getUserSig", null,
                                            Constants.contentType,
                                            new JsonHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                    try {
                                                        if (response.getInt("code") == 200) {
                                                            JSONObject jsonObject = response.getJSONObject("data");
                                                            final String userSig = jsonObject.getString("userSig");

                                                            // A QQ session still needs a TUIKit login with the
                                                            // returned account and userSig before the profile is
                                                            // fetched.
                                                            TUIKit.login(jsonObject.getString("account"), userSig, new IUIKitCallBack() {

                                                                @Override
                                                                public void onSuccess(Object data) {
                                                                    //修改自动登录
                                                                    SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
                                                                    editor.putBoolean("auto_login", true);
                                                                    editor.commit();
                                                                    editor.putBoolean("auto_login", true);

                                                                    AsyncHttpClient client = new AsyncHttpClient();
                                                                    client.addHeader("token", token);
                                                                    client.post(LoginActivity.this, "https://api.server.example/timestory/app/user/info", null,
                                                                            Constants.contentType,
                                                                            new JsonHttpResponseHandler() {
                                                                                @Override
                                                                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                                                    try {
                                                                                        // This first profile reply is read only for its
                                                                                        // code. A non-200 code stops here with a busy toast.
                                                                                        if (response.getInt("code") != 200) {
                                                                                            Toast.makeText(LoginActivity.this, "网络忙,请稍后再试!", Toast.LENGTH_SHORT).show();
                                                                                        } else {
                                                                                            // On code 200 the profile request is sent again. The
                                                                                            // handler of that second request ignores its reply
                                                                                            // and sends a third, and only the third reply is
                                                                                            // parsed.
                                                                                            AsyncHttpClient client = new AsyncHttpClient();
                                                                                            client.addHeader("token", token);
                                                                                            client.post(LoginActivity.this, "https://api.server.example/timestory/app/user/info", null,
                                                                                                    Constants.contentType,
                                                                                                    new JsonHttpResponseHandler() {

                                                                                                        @Override
                                                                                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                                                                                            AsyncHttpClient client = new AsyncHttpClient();
                                                                                                            client.addHeader("token", token);
                                                                                                            client.post(LoginActivity.this, "https://api.server.example/timestory/app/user/info", null,
                                                                                                                    Constants.contentType,
                                                                                                                    new JsonHttpResponseHandler() {
                                                                                                                        @Override
                                                                                                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                                                                                            try {
                                                                                                                                // Only the innermost reply builds UserInfo. This
                                                                                                                                // path sets no isVip value, so MainActivity receives
                                                                                                                                // whatever UserInfo holds by default.
                                                                                                                                if (response.getInt("code") != 200) {
                                                                                                                                    ToastUtil.toastShortMessage("网络错误!请重试");
                                                                                                                                } else {
                                                                                                                                    JSONObject result = response.getJSONObject("data");
                                                                                                                                    final UserInfo userInfo = new UserInfo();
                                                                                                                                    userInfo.setUserId(result.getString("userId"));
                                                                                                                                    userInfo.setPhone(result.getString("phone"));
                                                                                                                                    userInfo.setNickName(result.getString("nickName"));
                                                                                                                                    userInfo.setSex(result.getInt("sex"));
                                                                                                                                    userInfo.setImgId(result.getString("headImgId"));
                                                                                                                                    userInfo.setImgPath("http://file.server.example/timestory" + result.getString("headImgPath"));
                                                                                                                                    userInfo.setBackgroundImgId(result.getString("backgroundImgId"));
                                                                                                                                    userInfo.setBackgroundImgPath("http://file.server.example/timestory" + result.getString("backgroundImgPath"));
                                                                                                                                    userInfo.setPersonalSignature(result.getString("personalSignature"));
                                                                                                                                    // As in login(), optInt turns a missing height,
                                                                                                                                    // weight or age into 0, while any missing getString
                                                                                                                                    // or getInt field aborts the navigation.
                                                                                                                                    userInfo.setHeight(result.optInt("height"));
                                                                                                                                    userInfo.setWeight(result.optInt("weight"));
                                                                                                                                    userInfo.setHometown(result.getString("hometown"));
                                                                                                                                    userInfo.setAge(result.optInt("age"));
                                                                                                                                    userInfo.setBirthday(result.getString("birthday"));
                                                                                                                                    userInfo.setMeili(result.getInt("charm"));
                                                                                                                                    userInfo.setProve(result.getInt("isNameAuthentication"));
                                                                                                                                    userInfo.setSchool(result.getInt("isSchoolAuthentication"));
                                                                                                                                    userInfo.setIsInvisible(result.getInt("isInvisible"));
                                                                                                                                    userInfo.setVipStartTime(result.getString("vipStartTime"));
                                                                                                                                    userInfo.setVipEndTime(result.getString("vipEndTime"));
                                                                                                                                    userInfo.setIsPayToSpeak(result.getInt("isPayToSpeak"));
                                                                                                                                    userInfo.setLatitude(result.getString("latitude"));
                                                                                                                                    userInfo.setLongitude(result.getString("longitude"));
                                                                                                                                    userInfo.setLastOnlineTime(result.getString("lastOnlineTime"));

                                                                                                                                    // As in login(), isHide stores false only when
                                                                                                                                    // isInvisible is 0.
                                                                                                                                    SharedPreferences.Editor editor = getSharedPreferences("userConfig", MODE_PRIVATE).edit();
                                                                                                                                    if (userInfo.getIsInvisible() == 0) {
                                                                                                                                        editor.putBoolean("isHide",false).commit();
                                                                                                                                    } else {
                                                                                                                                        editor.putBoolean("isHide",true).commit();
                                                                                                                                    }
                                                                                                                                    Bundle bundle = new Bundle();
                                                                                                                                    bundle.putSerializable("userInfo", userInfo);
                                                                                                                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                                                                                                    intent.putExtra("token", token);
                                                                                                                                    intent.putExtra("userId", userInfo.getUserId());
                                                                                                                                    intent.putExtra("userSig", userSig);
                                                                                                                                    intent.putExtras(bundle);
                                                                                                                                    intent.putExtra("newLogin", true);
                                                                                                                                    startActivity(intent);
                                                                                                                                    // Same hand-off as login(): the same five extras,
                                                                                                                                    // the same transition animations, then finish.
                                                                                                                                    LoginActivity.this.overridePendingTransition(R.anim.fade_in_anim, R.anim.scale_out);
                                                                                                                                    LoginActivity.this.finish();
                                                                                                                                }
                                                                                                                            } catch (JSONException e) {
                                                                                                                                e.printStackTrace();
                                                                                                                            }
                                                                                                                        }
                                                                                                                    });
                                                                                                        }
                                                                                                    });
                                                                                        }
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                                                                                      JSONObject errorResponse) {
                                                                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                                                                    Toast.makeText(LoginActivity.this, "未连接网络或者网络故障", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            });
                                                                }

                                                                @Override
                                                                public void onError(String module, final int errCode, final String errMsg) {
                                                                    LoginActivity.this.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Unlike login(), this path has no retry for any
                                                                            // error code. Every TUIKit error is shown as a long
                                                                            // toast.
                                                                            ToastUtil.toastLongMessage("登录失败, errCode = " + errCode + ", errInfo = " + errMsg);
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        } else {
                                                            ToastUtil.toastShortMessage(response.getString("msg"));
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
                            } else {
                                ToastUtil.toastShortMessage("网络忙,请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Base QQ listener. It rejects a null or empty reply with a dialog and otherwise passes the
     * reply to the doComplete hook, which the instance built in qqLogin overrides.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                QQToastUtil.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
                return;
            }
            // The cast assumes the SDK delivers a JSONObject. Any other type would throw
            // ClassCastException here, before either check below.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                QQToastUtil.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
                return;
            }
            // The success dialog shows the raw response text, and doComplete runs right after it.
            QQToastUtil.showResultDialog(LoginActivity.this, response.toString(), "登录成功");
            doComplete((JSONObject) response);
        }

        /**
         * Empty by default, so a plain BaseUiListener accepts the reply and does nothing with it.
         */
        protected void doComplete(JSONObject values) {

        }


        @Override
        public void onError(UiError e) {
            // errorDetail from the SDK is appended directly after the failure text.
            ToastUtil.toastShortMessage("登录失败" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            // Cancelling only shows a toast. No flags or panels change.
            ToastUtil.toastShortMessage("取消登录");
        }
    }

    private void weChatLogin() {
        // Requests the snsapi_userinfo scope with the literal state "none". The outcome is not
        // returned to this method; onNewIntent reads the extras that arrive later.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        wxApi.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return this new intent instead of the one the activity started
        // with.
        super.onNewIntent(intent);
        setIntent(intent);
        // noRegister is overwritten on every new intent, and defaults to false. An intent without
        // "noPhone" therefore clears a flag set earlier by a code request or QQ.
        noRegister = intent.getBooleanExtra("noPhone", false);
        if (noRegister) {
            // idCode, from the "code" extra, lets login(true) attach oauthId. openId stays null in
            // this path, so login(false) still sends phone credentials.
            oauthId = intent.getStringExtra("oauthId");
            idCode = intent.getStringExtra("code");
            // Enters the same binding mode as QQ code 1: alternative routes hidden, title changed,
            // code flow left as the way forward.
            llThirdLogin.setVisibility(View.GONE);
            tvSubmitPw.setVisibility(View.GONE);
            tvForgetPw.setVisibility(View.GONE);
            YoYo.with(Techniques.FadeIn).duration(500).playOn(tv1);
            tv1.setText("请绑定手机号");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11101 is forwarded to the Tencent SDK, together with the current
        // loginListener. All results still reach super afterwards.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 使用前需要获取的权限
     *
     */
    private void checkAndRequestPermission() {
        // Collects the needed permissions that are not yet granted and asks for all of them in one
        // system request. Nothing happens if all are already granted.
        List<String> lackedPermission = new ArrayList<String>();

        for (String permission : getNeedCheckPermissions()) {
            // Anything other than PERMISSION_GRANTED counts as missing.
            if (!(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(permission);
            }
        }

        // Returning early here avoids an empty requestPermissions call when everything is granted.
        if (lackedPermission.size() == 0) {

            return;
        }

        // 请求所缺少的权限
        String[] requestPermissions = new String[lackedPermission.size()];
        // The array is sized to the list, so toArray fills it in place and no new array is made.
        lackedPermission.toArray(requestPermissions);
        // 1024 is this activity's own request code. onRequestPermissionsResult compares against
        // the same literal, so the two must change together.
        requestPermissions(requestPermissions, 1024);
    }

    /**
     * False on the first denied entry. An empty array, as delivered when the request is
     * interrupted, counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {

        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {

                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A foreign request code or any denial goes to handleNoPermissions. That method's body is
        // empty, so a denial leaves the screen usable and nothing else happens.
        if (requestCode != 1024 || !hasAllPermissionsGranted(grantResults)) {
            handleNoPermissions(permissions, grantResults);
        }
    }

    public List<String> getNeedCheckPermissions() {
        // Seven permissions are checked, and this order is the order in which missing ones are
        // requested.
        String[] needCheckPermissions = new String[] {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
        };
        // Arrays.asList returns a fixed-size list backed by the array, so callers may read it but
        // cannot add or remove entries.
        return Arrays.asList(needCheckPermissions);
    }

    /**
     * Receives the full permission and result arrays from onRequestPermissionsResult. The body is
     * empty, so no denial has any effect here.
     */
    public void handleNoPermissions(String[] permissions, int[] grantResults) {
    }
}
