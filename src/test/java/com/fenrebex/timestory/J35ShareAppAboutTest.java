/*
 * Tests of sharing the app from the mine tab through ShareAppFragment, and of the about screen.
 * shareSheet taps share, runs the main looper until the fragment is added, and returns its view.
 * The share test installs only the QQ package. It first tries the other target and expects its
 * not-installed toast, then reads ShareAppUtil's private userId by reflection. It then shares to
 * QQ, checks the launched intent, and feeds a success result back. Between uses the sheet must
 * have closed itself.
 */
package com.fenrebex.timestory;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenrebex.timestory.activity.AboutActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.utils.ShareAppUtil;
import com.tencent.connect.share.QQShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.mineTab;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35: share the app from 我的 (ShareAppFragment: QQ, WeChat) and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class J35ShareAppAboutTest {

    /** Taps 分享 on 我的 and returns the share sheet once it shows. */
    private static View shareSheet(MainActivity main, View mine) {
        mine.findViewById(R.id.btn_share).performClick();
        // The fragment transaction runs on the main looper, so without idling, findFragmentByTag
        // could return null and the next line would throw.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("ShareAppFragment");
        assertTrue(sheet.isAdded());
        return sheet.getView();
    }

    @Test
    public void shareTheAppToQqWithMyHead() throws Exception {
        String token = newUser(newPhone(), "pw1234"); // never sets an avatar
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        MainActivity main = startLoggedIn(token);
        View mine = mineTab(main);

        // With only the QQ package installed, po_image4 is expected to show the toast for the
        // uninstalled client.
        shareSheet(main, mine).findViewById(R.id.po_image4).performClick();
        waitUntil(() -> "您的设备未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        // Depends on the private field name userId; renaming it breaks this reflection.
        java.lang.reflect.Field inviteCode = ShareAppUtil.class.getDeclaredField("userId");
        inviteCode.setAccessible(true);
        assertEquals(AppTestSupport.userId(token), inviteCode.get(ShareAppUtil.getInstance()));
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ShareAppFragment") == null);

        shareSheet(main, mine).findViewById(R.id.po_image2).performClick();
        // A one-element array lets the lambda store the matching request for the asserts that
        // follow.
        ShadowActivity.IntentForResult[] share = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> {
            share[0] = shadowOf(main).getNextStartedActivityForResult();
            return share[0] != null && "com.tencent.mobileqq.SHARE".equals(share[0].intent.getAction());
        });
        // The QQ share request must be started with request code 10103 as an image share.
        assertEquals(10103, share[0].requestCode);
        assertEquals(QQShare.SHARE_TO_QQ_TYPE_IMAGE, share[0].intent.getIntExtra(QQShare.SHARE_TO_QQ_KEY_TYPE, -1));
        // The local image path must point to an existing file that is not empty.
        assertTrue(new File(share[0].intent.getStringExtra(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL)).length() > 0);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ShareAppFragment") == null);

        // A result with ret 0 in its response must produce the "分享成功" toast.
        shadowOf(main).receiveResult(share[0].intent, Activity.RESULT_OK, new Intent().putExtra("response", "{\"ret\":0}"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        View mine = mineTab(startLoggedIn(newUser(newPhone(), "pw1234")));
        mine.findViewById(R.id.btn_about).performClick();
        AboutActivity about = follow(AboutActivity.class);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The label is my_app_name, then " 版本", then versionName; the next assert keeps a null or
        // empty version from passing.
        assertEquals(about.getString(R.string.my_app_name) + " 版本" + version,
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertTrue(version != null && !version.isEmpty());
    }
}
