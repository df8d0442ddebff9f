/*
 * Simulates QQ and WeChat answering the app's sign-in requests and checks where the app goes next.
 * QQ is faked by installing its package and feeding a result to the login request the app started.
 * WeChat is faked by calling onResp on a freshly built WXEntryActivity. An id already bound
 * through user/bindthird reaches MainActivity directly. An unknown id lands on the bind-a-phone
 * screen, where bindNewPhone registers a phone with PASSWORD; a second third-party answer then
 * signs in, checked by comparing the main screen's user with userIdOf for that phone and PASSWORD.
 */
package com.fenrebex.timestory;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.fenrebex.timestory.activity.LoginActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.SettingActivity;
import com.fenrebex.timestory.model.UserInfo;
import com.fenrebex.timestory.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.userIdOf;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.type;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J7: QQ and WeChat sign-in; an account with no phone binds a new one first. */
@RunWith(RobolectricTestRunner.class)
public class J07ThirdPartyLoginTest {
    /**
     * One password for registration, binding and userIdOf, so the expected and actual user ids
     * come from the same credentials.
     */
    private static final String PASSWORD = "third7";

    /** Taps QQ; the QQ app (installed on the device) signs the user in as openId and answers. */
    private void signInWithQQ(LoginActivity login, String openId) {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        // With the package known to the package manager, the app treats QQ as installed and starts
        // its login for a result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        click(login, R.id.ll_qq);
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // The app may start other activities for result first; these are skipped until the one
        // with the QQ login action comes up.
        while (!"com.tencent.mobileqq.LOGIN".equals(request.intent.getAction())) {
            request = shadowOf(login).getNextStartedActivityForResult();
        }
        assertEquals(11101, request.requestCode);
        // The response extra is the JSON a QQ sign-in hands back: the openid, an access token
        // built from it, and an expiry.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("response",
                "{\"openid\":\"" + openId + "\",\"access_token\":\"at" + openId + "\",\"expires_in\":7776000}"));
    }

    /** WeChat hands its sign-in answer (an auth code) to the app's WXEntryActivity. */
    private void answerAsWeChat(String code) {
        // A normal sign-in answer uses the "none" state; the settings-only test passes "bind"
        // through the two-argument form.
        answerAsWeChat(code, "none");
    }

    private void answerAsWeChat(String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = state;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    /** On the "bind a phone" screen: phone, SMS code, password twice; the account is registered. */
    private void bindNewPhone(LoginActivity login, String phone) {
        // tv_1 must read 请绑定手机号 (please bind a phone number), which proves this is the bind step
        // and not a plain login.
        assertEquals("请绑定手机号", ((TextView) login.findViewById(R.id.tv_1)).getText().toString());
        AppTestSupport.passwordStep(login, phone);
        type(login, R.id.et_confirm1, PASSWORD);
        type(login, R.id.et_confirm2, PASSWORD);
        click(login, R.id.btn_login);
        // Registration counts as finished once the 注册成功! toast has shown and the third-party
        // sign-in row is visible again, ready for the second answer.
        waitUntil(() -> "注册成功!".equals(ShadowToast.getTextOfLatestToast())
                && login.findViewById(R.id.ll_thirdLogin).getVisibility() == View.VISIBLE);
    }

    /** The user the main screen was opened for; 在线 does not list that user. */
    private static UserInfo mainUser() {
        MainActivity main = follow(MainActivity.class);
        ScreenSteps.onlineWithoutMe(main);
        return (UserInfo) main.getIntent().getSerializableExtra("userInfo");
    }

    @Test
    public void qqWithBoundAccountReachesMain() {
        // Prefixing a fresh phone number gives an openId that no earlier test has used.
        String openId = "qq" + newPhone();
        String phone = newPhone();
        // type 1 binds a QQ openId to the account newUser just created, using that account's
        // token.
        call("user/bindthird", newUser(phone, PASSWORD), "{\"type\":1,\"qqOpenId\":\"" + openId + "\",\"qqAccessToken\":\"t\"}");
        signInWithQQ(Robolectric.buildActivity(LoginActivity.class).setup().get(), openId);
        assertEquals(userIdOf(phone, PASSWORD), mainUser().getUserId());
    }

    @Test
    public void qqWithoutPhoneBindsOneThenLogsIn() {
        String openId = "qq" + newPhone();
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInWithQQ(login, openId);
        waitUntil(() -> "请绑定手机号".equals(((TextView) login.findViewById(R.id.tv_1)).getText().toString()));
        bindNewPhone(login, phone);
        // The second sign-in with the same openId now finds the bound account and opens
        // MainActivity.
        signInWithQQ(login, openId);
        assertEquals(userIdOf(phone, PASSWORD), mainUser().getUserId());
    }

    @Test
    public void weChatWithBoundAccountReachesMain() {
        String wxAccount = "wx" + newPhone();
        String phone = newPhone();
        // type 0 binds WeChat; the same string, later sent back as the auth code, identifies this
        // account.
        call("user/bindthird", newUser(phone, PASSWORD), "{\"type\":0,\"code\":\"" + wxAccount + "\"}");
        answerAsWeChat(wxAccount);
        assertEquals(userIdOf(phone, PASSWORD), mainUser().getUserId());
    }

    @Test
    public void weChatWithoutPhoneBindsOneThenLogsIn() {
        String wxAccount = "wx" + newPhone();
        String phone = newPhone();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        answerAsWeChat(wxAccount);
        // For an unbound account the WeChat answer starts LoginActivity rather than MainActivity.
        Intent bind = nextStarted();
        assertEquals(LoginActivity.class.getName(), bind.getComponent().getClassName());
        screen.newIntent(bind); // LoginActivity is singleTask: the open screen gets the intent
        bindNewPhone(screen.get(), phone);
        answerAsWeChat(wxAccount);
        assertEquals(userIdOf(phone, PASSWORD), mainUser().getUserId());
    }

    @Test
    public void weChatAnswerForBindingOnlyGoesToSettings() {
        answerAsWeChat("wx" + newPhone(), "bind");
        Intent settings = nextStarted();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        AppTestSupport.settle();
        // Nothing more is started after settling, so an answer for binding never opens the main
        // screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
