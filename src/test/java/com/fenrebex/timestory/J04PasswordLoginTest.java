/*
 * Robolectric tests of password login. passwordScreen types a phone and switches a fresh login
 * screen to password mode. One test logs in with the right password, checks the account that
 * reaches MainActivity and then runs ScreenSteps.onlineWithoutMe on that screen. The other test
 * uses a wrong password and compares the toast with the msg the server returns for the same
 * request.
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

import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.type;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** J4: log in with phone and password; a wrong password shows the server's msg. */
@RunWith(RobolectricTestRunner.class)
public class J04PasswordLoginTest {

    /**
     * Returns only once et_pw is visible, so callers can type the password straight away.
     */
    private LoginActivity passwordScreen(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_submitPw);
        waitUntil(() -> login.findViewById(R.id.et_pw).getVisibility() == View.VISIBLE);
        return login;
    }

    @Test
    public void passwordLoginReachesMain() {
        String phone = newPhone();
        // The account is registered through the backend directly, not through the UI under test.
        newUser(phone, "secret1");
        LoginActivity login = passwordScreen(phone);
        type(login, R.id.et_pw, "secret1");
        click(login, R.id.btn_login);
        MainActivity main = follow(MainActivity.class);
        String token = main.getIntent().getStringExtra("token");
        UserInfo user = (UserInfo) main.getIntent().getSerializableExtra("userInfo");
        // The user id in the Intent must match what the server reports for the Intent's own token.
        assertEquals(AppTestSupport.call("user/info", token, null).getAsJsonObject("data").get("userId").getAsString(),
                user.getUserId());
        ScreenSteps.onlineWithoutMe(main);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        String phone = newPhone();
        newUser(phone, "secret1");
        LoginActivity login = passwordScreen(phone);
        type(login, R.id.et_pw, "wrong");
        click(login, R.id.btn_login);
        // Waits for any toast to appear; its text is checked below.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The same wrong login is repeated as a direct call, so the expected message comes from
        // the server rather than a fixed string.
        assertEquals(AppTestSupport.call("login", null, "{\"phone\":\"" + phone
                + "\",\"password\":\"wrong\",\"type\":0}").get("msg").getAsString(), ShadowToast.getTextOfLatestToast());
    }
}
