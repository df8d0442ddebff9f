/*
 * Walks the forgotten-password path on one LoginActivity. It requests a code through tv_forget,
 * enters it, sets a new password twice, then switches to password login and signs in with the new
 * password. Before each step, a wait checks for the layout that step needs. The test ends by
 * checking that MainActivity got the same user as the server's user/info, and that the server now
 * refuses the old password.
 */
package com.fenrebex.timestory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenrebex.timestory.activity.LoginActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.type;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** J6: reset a forgotten password with an SMS code, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class J06ResetPasswordTest {

    @Test
    public void resetThenLogInWithNewPassword() {
        String phone = newPhone();
        String token = newUser(phone, "old666");
        // Recorded before the request so that the wait at the code step passes only once a new
        // code has been sent.
        String old = backend.BackendServer.smsCode(phone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_forget);
        waitUntil(() -> login.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE
                && !backend.BackendServer.smsCode(phone).equals(old));
        ((EditText) ((ViewGroup) login.findViewById(R.id.view_verification)).getChildAt(1))
                .setText(backend.BackendServer.smsCode(phone));
        click(login, R.id.btn_submit);
        // ll_noPhone becoming visible means the code was accepted and the new-password fields are
        // shown.
        waitUntil(() -> login.findViewById(R.id.ll_noPhone).getVisibility() == View.VISIBLE);
        type(login, R.id.et_confirm1, "new777");
        type(login, R.id.et_confirm2, "new777");
        click(login, R.id.btn_login);
        // The return to ll_main marks the reset as done; tv_submitPw then switches the screen to
        // its password field.
        waitUntil(() -> login.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);

        click(login, R.id.tv_submitPw);
        waitUntil(() -> login.findViewById(R.id.et_pw).getVisibility() == View.VISIBLE);
        type(login, R.id.et_pw, "new777");
        click(login, R.id.btn_login);
        UserInfo user = (UserInfo) follow(MainActivity.class).getIntent().getSerializableExtra("userInfo");
        assertEquals(call("user/info", token, null).getAsJsonObject("data").get("userId").getAsString(), user.getUserId());
        // Any code other than 200 counts as the server refusing the old password.
        assertNotEquals(200, call("login", null, "{\"phone\":\"" + phone + "\",\"password\":\"old666\",\"type\":0}")
                .get("code").getAsInt());
    }
}
