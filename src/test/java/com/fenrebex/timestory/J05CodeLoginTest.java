/*
 * Drives the login screen through SMS-code sign-in against the backend test server. askCode enters
 * the phone, asks for a code and reads the new code straight from the server. enter then types
 * that code and submits it. The success case matches the user passed to MainActivity against the
 * server's user/info. The failure case matches the toast against the msg the server itself returns
 * for the same wrong code.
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
import org.robolectric.shadows.ShadowToast;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.type;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** J5: log in with the phone and the SMS code; a wrong code shows the server's msg. */
@RunWith(RobolectricTestRunner.class)
public class J05CodeLoginTest {

    /** Asks for a code for a registered phone; returns the code the SMS brought. */
    private String askCode(LoginActivity login, String phone) {
        // The code stored before the request is kept so that the wait below ends only when a new
        // code has been sent, not on one already held for this phone.
        String old = backend.BackendServer.smsCode(phone);
        type(login, R.id.et_phone, phone);
        click(login, R.id.btn_login);
        waitUntil(() -> login.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE
                && !backend.BackendServer.smsCode(phone).equals(old));
        return backend.BackendServer.smsCode(phone);
    }

    /**
     * Child 1 of the verification view is taken as its text field; the code is set there and
     * submit is tapped.
     */
    private void enter(LoginActivity login, String code) {
        ((EditText) ((ViewGroup) login.findViewById(R.id.view_verification)).getChildAt(1)).setText(code);
        click(login, R.id.btn_submit);
    }

    @Test
    public void codeLoginReachesMain() {
        String phone = newPhone();
        String token = newUser(phone, "secret5");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enter(login, askCode(login, phone));
        MainActivity main = follow(MainActivity.class);
        UserInfo user = (UserInfo) main.getIntent().getSerializableExtra("userInfo");
        assertEquals(call("user/info", token, null).getAsJsonObject("data").get("userId").getAsString(), user.getUserId());
        ScreenSteps.onlineWithoutMe(main);
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        String phone = newPhone();
        newUser(phone, "secret5");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The wrong code is "000000" unless the real code is exactly that, in which case it is
        // "111111", so it never matches the real code.
        String wrong = askCode(login, phone).equals("000000") ? "111111" : "000000";
        // Asking the server directly with the same wrong code (type 1, a code login) gives the
        // exact msg the app must show as a toast.
        String msg = call("login", null, "{\"phone\":\"" + phone + "\",\"phoneCode\":\"" + wrong
                + "\",\"type\":1}").get("msg").getAsString();
        enter(login, wrong);
        waitUntil(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }
}
