/*
 * Robolectric tests that drive the settings screens of a newly registered account through the UI
 * and check the outcome both on screen and on the server through call. JUnit builds a new instance
 * for each test, so the token field registers a separate account for every test. settings() opens
 * the settings screen from the mine tab, item() picks a row in the newest list dialog and text()
 * reads a TextView. Together they cover cache size and clearing with help, QQ binding then QQ
 * login, the rotating logout hint, hiding location and the blacklist.
 */
package com.fenrebex.timestory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenrebex.timestory.activity.BlackListActivity;
import com.fenrebex.timestory.activity.HelpActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.PrivacyActivity;
import com.fenrebex.timestory.activity.SettingActivity;
import com.fenrebex.timestory.utils.DataCleanManager;
import com.tencent.imsdk.TIMFriendshipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.mineTab;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.pickerColumn;
import static com.fenrebex.timestory.AppTestSupport.settle;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** J33: Settings - help, cache size and clearing, binding QQ/WeChat, privacy (hide location, blacklist). */
@RunWith(RobolectricTestRunner.class)
public class J33SettingsTest {
    /**
     * Registered when the instance is built, with a phone from newPhone and a fixed password, so
     * it is ready before any test body runs.
     */
    private final String token = newUser(newPhone(), "pw1234");

    /**
     * Each call starts a new logged-in main screen, taps the settings button on its mine tab and
     * returns the SettingActivity that tap launched.
     */
    private SettingActivity settings() {
        mineTab(startLoggedIn(token)).findViewById(R.id.btn_setting).performClick();
        return follow(SettingActivity.class);
    }

    /**
     * The newest dialog must be an AlertDialog with a list, or the cast fails; which serves as
     * both position and row id.
     */
    private static void item(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /**
     * Throws if the id is missing from the screen or its view is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Two tokens that yield the same userId here belong to one account, which is how the QQ test
     * proves the binding.
     */
    private String userId(String token) {
        return call("user/info", token, null).getAsJsonObject("data").get("userId").getAsString();
    }

    @Test
    public void helpAndCacheSizeAndClearing() throws Exception {
        // A 4096-byte file under the cache directory, written before the screen opens, so the size
        // it shows on opening cannot be "0K".
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pics/old.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingActivity settings = settings();
        assertNotEquals("0K", text(settings, R.id.tv_data_size));
        // The label must match DataCleanManager's own total, not merely be non-zero.
        assertEquals(DataCleanManager.getTotalCacheSize(settings), text(settings, R.id.tv_data_size));

        // The clean button opens a list dialog, and row 0 is the one that clears: the label drops
        // to "0K" and the seeded file is deleted.
        click(settings, R.id.btn_clean);
        item(0);
        assertEquals("0K", text(settings, R.id.tv_data_size));
        assertFalse(cached.exists());

        click(settings, R.id.btn_help);
        HelpActivity help = follow(HelpActivity.class);
        // The help screen must show the help_content string, and that string must not be empty.
        assertEquals(help.getString(R.string.help_content), text(help, R.id.tv_content));
        assertFalse(text(help, R.id.tv_content).isEmpty());
    }

    @Test
    public void bindQqThenSignInWithIt() {
        // Registers only a package named com.tencent.mobileqq, so row 1 of the bind dialog finds
        // its client missing and shows the toast below.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        SettingActivity settings = settings();
        click(settings, R.id.btn_bind);
        item(1);
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.btn_bind);
        item(0);
        ShadowActivity.IntentForResult login;
        // Drains started-for-result intents until the QQ login action appears; if none is found,
        // login becomes null and the loop throws.
        do {
            login = shadowOf(settings).getNextStartedActivityForResult();
        } while (!"com.tencent.mobileqq.LOGIN".equals(login.intent.getAction()));
        // nanoTime makes the openid differ between runs, so the server sees a new QQ account each
        // time.
        String openId = "qq" + System.nanoTime();
        // Hands back RESULT_OK with a JSON response carrying the openid, as the QQ login screen
        // would, to the request that started it.
        shadowOf(settings).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("response",
                "{\"openid\":\"" + openId + "\",\"access_token\":\"at1\",\"expires_in\":7776000}"));
        waitUntil(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));

        // Logs in on the server with type 3 and the same openid and access token; the returned
        // token must resolve to the original user.
        String qqToken = call("login", null, "{\"type\":3,\"qqOpenId\":\"" + openId + "\",\"qqAccessToken\":\"at1\"}")
                .getAsJsonObject("data").get("token").getAsString();
        assertEquals(userId(token), userId(qqToken));
    }

    /** The 退出登录/长按注销 hint takes turns on the screen's own clock and stops when the screen is gone. */
    @Test
    public void logoutHintTurnsOnTheScreensClockUntilDestroyed() {
        // SettingActivity is rebuilt from the started intent so the test owns its
        // ActivityController and can destroy it.
        mineTab(startLoggedIn(token)).findViewById(R.id.btn_setting).performClick();
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup();
        TextView hint = screen.get().findViewById(R.id.htv);
        // After 4000 ms of main-looper time the hint must read "长按注销".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals("长按注销", hint.getText().toString());
        screen.pause().stop().destroy();
        // Once destroyed, the hint is detached and its posts land in this hidden queue, reached by
        // reflection.
        Object posted = ReflectionHelpers.callInstanceMethod(hint, "getRunQueue"); // what a detached view is handed to run
        int queued = ReflectionHelpers.callInstanceMethod(posted, "size");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Eleven more seconds must add nothing to the queue, so the hint posted no further turns
        // after destroy.
        assertEquals(queued, (int) ReflectionHelpers.callInstanceMethod(posted, "size"));
    }

    /** Opens the 开/关 picker of 隐藏位置, checks what it preselects and confirms the choice. */
    private static void hide(PrivacyActivity privacy, int preselected, int choice, String reply) {
        click(privacy, R.id.btn_hide);
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker column = pickerColumn();
        assertEquals(preselected, column.getValue());
        column.setValue(choice);
        picker.findViewById(R.id.stub_picker_confirm).performClick();
        waitUntil(() -> reply.equals(ShadowToast.getTextOfLatestToast()));
        // The fallback is the opposite of the expected value, so a missing isHide key fails both
        // ways: choice 0 expects true against a default of false, and choice 1 expects false
        // against a default of true.
        assertEquals(choice == 0, privacy.getSharedPreferences("userConfig", Context.MODE_PRIVATE).getBoolean("isHide", choice != 0));
        // The location service of the main screen runs only while the position is shown, that is
        // for choice 1.
        assertEquals(choice != 0, MainActivity.instance().locationService.isStart());
    }

    @Test
    public void hideAndShowLocation() {
        click(settings(), R.id.btn_privacy);
        PrivacyActivity privacy = follow(PrivacyActivity.class);
        // The picker opens on 1 (shown), and choosing 0 must make the server report isInvisible 1.
        hide(privacy, 1, 0, "已隐藏位置"); // 关 -> 开
        assertEquals(1, call("user/info", token, null).getAsJsonObject("data").get("isInvisible").getAsInt());
        hide(privacy, 0, 1, "已显示位置");
        assertEquals(0, call("user/info", token, null).getAsJsonObject("data").get("isInvisible").getAsInt());
    }

    @Test
    public void blacklistShowsBlockedUserAndUnblocks() {
        String other = userId(newUser(newPhone(), "pw1234"));
        click(settings(), R.id.btn_privacy);
        // Blocks through the IM SDK directly, with no callback, so the list screen has exactly one
        // entry to load.
        TIMFriendshipManager.getInstance().addBlackList(Collections.singletonList(other), null); // blocked earlier (J36)
        PrivacyActivity privacy = follow(PrivacyActivity.class);
        click(privacy, R.id.btn_blackList);
        BlackListActivity black = follow(BlackListActivity.class);
        RecyclerView rv = black.findViewById(R.id.rv);
        waitUntil(() -> rv.getChildCount() == 1);
        // The row's nickname field is expected to hold the user id, since this user never set a
        // nickname.
        assertEquals(other, ((TextView) rv.getChildAt(0).findViewById(R.id.tv_nickName)).getText().toString());

        rv.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        waitUntil(() -> rv.getChildCount() == 0);
        assertEquals("取消拉黑", ShadowToast.getTextOfLatestToast());
        // Reopening the list and letting it settle must still show no rows, so the unblock reached
        // the SDK and did not just remove the row on screen.
        click(privacy, R.id.btn_blackList);
        RecyclerView again = follow(BlackListActivity.class).findViewById(R.id.rv);
        settle();
        assertEquals(0, again.getChildCount());
    }
}
