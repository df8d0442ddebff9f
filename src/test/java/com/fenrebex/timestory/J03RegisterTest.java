/*
 * Robolectric tests of registering through LoginActivity. passwordStep builds a fresh login screen
 * and drives it to the set-password step for a new phone. One test registers with matching
 * passwords and another user's id as invite code, then logs in by password and checks the account
 * that reaches MainActivity. The other test types two different passwords and checks that the
 * server still reports the phone as unregistered.
 */
package com.fenrebex.timestory;

import android.view.View;

import com.fenrebex.timestory.activity.LoginActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.userIdOf;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.type;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** J3: register a new phone (SMS code, password twice, invite code), then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class J03RegisterTest {

    /**
     * Each call builds its own LoginActivity, so the two tests share no screen state.
     */
    private LoginActivity passwordStep(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTestSupport.passwordStep(login, phone);
        return login;
    }

    @Test
    public void registerThenLogIn() {
        // The inviter is a separate new account, and its server user id is used as the invite
        // code.
        String inviter = call("user/info", newUser(newPhone(), "inviter1"), null)
                .getAsJsonObject("data").get("userId").getAsString();
        String phone = newPhone();
        LoginActivity login = passwordStep(phone);
        type(login, R.id.et_confirm1, "fresh33");
        type(login, R.id.et_confirm2, "fresh33");
        type(login, R.id.et_inviteCode, inviter);
        // On this step the same login button submits the registration.
        click(login, R.id.btn_login);
        // A successful registration both shows the toast and brings the screen back to its main
        // layout, ll_main.
        waitUntil(() -> "注册成功!".equals(ShadowToast.getTextOfLatestToast())
                && login.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);

        // tv_submitPw switches to password login and reuses the phone typed earlier.
        click(login, R.id.tv_submitPw);
        waitUntil(() -> login.findViewById(R.id.et_pw).getVisibility() == View.VISIBLE);
        type(login, R.id.et_pw, "fresh33");
        click(login, R.id.btn_login);
        UserInfo user = (UserInfo) follow(MainActivity.class).getIntent().getSerializableExtra("userInfo");
        // Compared with the id the server gives for a login with the new password, which shows
        // that the password was stored.
        assertEquals(userIdOf(phone, "fresh33"), user.getUserId());
    }

    @Test
    public void differentPasswordsRegisterNothing() {
        String phone = newPhone();
        LoginActivity login = passwordStep(phone);
        type(login, R.id.et_confirm1, "fresh33");
        type(login, R.id.et_confirm2, "fresh34");
        click(login, R.id.btn_login);
        // The mismatch is caught before any request, so the toast is checked at once without
        // waiting.
        assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
        // A direct login attempt returns 手机号未注册, showing that no account was created.
        assertEquals("手机号未注册", call("login", null, "{\"phone\":\"" + phone
                + "\",\"password\":\"fresh33\",\"type\":0}").get("msg").getAsString());
    }
}
