/*
 * Checks two ways a session ends and what each one clears. Logging out from Settings and being
 * forced offline by the IM service must both start LoginActivity and remove the saved token, which
 * savedToken reads from the userConfig preferences. After a settings logout, a new LaunchActivity
 * must also route to login. A forced offline must also switch off auto login.
 */
package com.fenrebex.timestory;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenrebex.timestory.activity.LaunchActivity;
import com.fenrebex.timestory.activity.LoginActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.SettingActivity;
import com.tencent.imsdk.IMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J8: log out from Settings; being forced offline by the IM service sends the user to login. */
@RunWith(RobolectricTestRunner.class)
public class J08LogoutTest {

    /**
     * Returns null when no token is stored, which the tests take to mean logged out.
     */
    private static String savedToken() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userConfig", Context.MODE_PRIVATE)
                .getString("token", null);
    }

    @Test
    public void logoutFromSettingsNeedsLoginAgain() {
        MainActivity main = startLoggedIn(newUser(newPhone(), "secret8"));
        ((ViewGroup) main.findViewById(R.id.ntb_horizontal)).getChildAt(4).performClick(); // 我的
        // The settings button exists only once the 我的 page has been built, so the click waits for
        // it.
        waitUntil(() -> main.findViewById(R.id.btn_setting) != null);
        click(main, R.id.btn_setting);
        SettingActivity settings = follow(SettingActivity.class);
        click(settings, R.id.btn_loginOut);

        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the login screen replaces the whole back stack.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        assertNull(savedToken());
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // With the token gone, a fresh launch must also lead to the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forcedOfflineGoesToLogin() {
        startLoggedIn(newUser(newPhone(), "secret8"));
        IMService.forceOffline();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("您的帐号已在其它终端登录", ShadowToast.getTextOfLatestToast());
        assertNull(savedToken());
        // The default is true, so a missing key fails the check; auto_login must be stored
        // explicitly as false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getBoolean("auto_login", true));
    }
}
