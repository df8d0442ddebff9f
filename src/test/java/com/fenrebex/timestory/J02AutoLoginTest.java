/*
 * Robolectric tests of start-up with a saved token. One test registers a user through the backend,
 * then launches the app with its token. It checks that MainActivity receives the token, the user
 * id, a non-empty IM signature and the user info, and that the application and the IM SDK hold the
 * same account. Another test saves an unknown token and expects the login screen, a toast and the
 * token removed. The last only checks that pausing and stopping the main screen right after
 * creation throws nothing.
 */
package com.fenrebex.timestory;

import android.content.Context;
import android.content.Intent;

import com.fenrebex.timestory.activity.LaunchActivity;
import com.fenrebex.timestory.activity.LoginActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.model.UserInfo;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** J2: a saved token logs in by itself (IM signature, IM login, user info); an expired one leads to login. */
@RunWith(RobolectricTestRunner.class)
public class J02AutoLoginTest {

    @Test
    public void savedTokenReachesMainWithAccount() {
        String phone = newPhone();
        String token = newUser(phone, "secret2");
        // The id the server reports for this token is the reference that the later assertions
        // compare with.
        String userId = call("user/info", token, null).getAsJsonObject("data").get("userId").getAsString();

        MainActivity main = startLoggedIn(token);
        Intent intent = main.getIntent();
        assertEquals(token, intent.getStringExtra("token"));
        assertEquals(userId, intent.getStringExtra("userId"));
        assertFalse(intent.getStringExtra("userSig").isEmpty());
        // The signature passed in the Intent must also be the one the application keeps.
        assertEquals(intent.getStringExtra("userSig"), BaseApplication.instance().getUserSig());
        assertEquals(token, BaseApplication.instance().getToken());
        UserInfo user = (UserInfo) intent.getSerializableExtra("userInfo");
        assertEquals(userId, user.getUserId());
        // The IM SDK's logged-in user equals the server's user id, so the IM login used that id.
        assertEquals(userId, TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void unknownTokenGoesToLoginAndIsForgotten() {
        // Started here because this test touches AppTestSupport only after the launch, so its
        // static start would come too late.
        backend.BackendServer.start(); // up before the app's first call
        Context app = RuntimeEnvironment.getApplication();
        // Privacy is marked as agreed, so the launch screen skips the dialog and goes straight to
        // checking the token.
        app.getSharedPreferences("dialog", Context.MODE_PRIVATE).edit().putBoolean("isshow", true).commit();
        app.getSharedPreferences("userConfig", Context.MODE_PRIVATE).edit().putString("token", "expired-token").commit();

        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("token失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The rejected token is removed from userConfig, so the next start does not try it again.
        assertNull(app.getSharedPreferences("userConfig", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void leavingBeforeTheGroupListArrivesIsQuiet() {
        AppTestSupport.launchWithToken(newUser(newPhone(), "secret2"));
        // Runs the main screen from create to stop without waiting for any reply; the test passes
        // if none of these lifecycle steps throws.
        Robolectric.buildActivity(MainActivity.class, nextStarted()).create().start().resume().pause().stop();
    }
}
