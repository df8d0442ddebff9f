/*
 * Tests the share panel on a dynamic's detail as a user who follows, and is followed by, the
 * dynamic's author, all seeded through the backend API. sharePanel waits out any earlier panel,
 * opens a new one, and returns it only once its entries have handlers, so each step starts from a
 * fresh panel. Outgoing share intents are read back with nextWithAction, and the in-app forward is
 * read from the IM SDK's conversation.
 */
package com.fenrebex.timestory;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrebex.timestory.activity.NearBy2ItemActivity;
import com.fenrebex.timestory.activity.ShareListActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.ScreenSteps.nextWithAction;
import static com.fenrebex.timestory.ScreenSteps.openNewestDynamic;
import static com.fenrebex.timestory.ScreenSteps.row;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J17: sharing a dynamic from its detail: share code link, system share, QQ, WeChat, forward to a friend in the app. */
@RunWith(RobolectricTestRunner.class)
public class J17ShareTest {

    /** Taps share on the detail and returns the share panel once its share link has come. */
    private static View sharePanel(NearBy2ItemActivity detail) {
        // A panel still closing from the last step would be found by its tag, so waiting for it to
        // be gone comes before the tap.
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("ShareFragment") == null);
        detail.findViewById(R.id.sb_share).performClick();
        View[] panel = new View[1];
        waitUntil(() -> {
            Fragment f = detail.getSupportFragmentManager().findFragmentByTag("ShareFragment");
            panel[0] = f == null ? null : f.getView();
            // A fragment with a view is not enough; po_image1 having a click listener is the sign
            // that the panel is ready.
            return panel[0] != null && panel[0].findViewById(R.id.po_image1).hasOnClickListeners();
        });
        return panel[0];
    }

    @Test
    public void shareLinkQQWeChatAndForwardToFriend() {
        String friend = newUser(newPhone(), "secret1");
        String me = newUser(newPhone(), "secret1");
        String friendId = call("user/info", friend, null).getAsJsonObject("data").get("userId").getAsString();
        String myId = call("user/info", me, null).getAsJsonObject("data").get("userId").getAsString();
        // Both users follow each other before the friend's nickname is expected as the first
        // forward target.
        call("concern/addConcern", friend, "{\"concernUserId\":\"" + myId + "\"}");
        call("concern/addConcern", me, "{\"concernUserId\":\"" + friendId + "\"}");
        String dynamicsId = call("dynamics/publish", friend, "{\"content\":\"新开的咖啡店\",\"isAnonymous\":0}").get("data").getAsString();
        String nick = call("user/info", friend, null).getAsJsonObject("data").get("nickName").getAsString();

        NearBy2ItemActivity detail = openNewestDynamic(startLoggedIn(me));
        sharePanel(detail).findViewById(R.id.po_image1).performClick();
        // The system-share entry raises shareNum to 1 on screen and forward to 1 on the server.
        waitUntil(() -> "1".equals(text(detail, R.id.tv_shareNum)));
        // The code is fetched again from dynamics/share, and the test expects it to match the code
        // the app put into the shared text.
        String url = "http://www.share.example/timestory/#/dynamics?code="
                + call("dynamics/share", me, "{\"dynamicsId\":\"" + dynamicsId + "\"}").get("data").getAsString();
        // The share goes through a chooser, so the text sits in the wrapped intent under
        // EXTRA_TEXT.
        Intent chooser = nextWithAction(Intent.ACTION_CHOOSER);
        assertEquals(nick + "：新开的咖啡店\n" + url,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, call("dynamics/getDynamicsDetail", me, "{\"dynamicsId\":\"" + dynamicsId + "\"}")
                .getAsJsonObject("data").get("forward").getAsInt());

        // WeChat is not on the device
        sharePanel(detail).findViewById(R.id.po_image4).performClick();
        // Without that client installed, the entry only shows a toast and sends no intent that is
        // checked.
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // QQ installed: the share goes to QQ with the link
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package named com.tencent.mobileqq in the shadow package manager lets the
        // QQ entry go ahead instead of refusing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        sharePanel(detail).findViewById(R.id.po_image2).performClick();
        // The QQ intent carries the same share URL, with the dynamic's content as the summary.
        Intent toQQ = nextWithAction("com.tencent.mobileqq.SHARE");
        assertEquals(url, toQQ.getStringExtra(QQShare.SHARE_TO_QQ_TARGET_URL));
        assertEquals("新开的咖啡店", toQQ.getStringExtra(QQShare.SHARE_TO_QQ_SUMMARY));

        // forward in the app to a friend
        sharePanel(detail).findViewById(R.id.po_image6).performClick();
        ShareListActivity targets = follow(ShareListActivity.class);
        RecyclerView rv = targets.findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter() != null);
        assertEquals(nick, text(row(rv, 0), R.id.tv_Name));
        row(rv, 0).findViewById(R.id.rl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitUntil(targets::isFinishing);
        // The sent message is read from the C2C conversation with the friend; its custom element
        // holds share_in as data and the dynamic id as its description.
        TIMMessage sent = TIMManager.getInstance().getConversation(TIMConversationType.C2C, friendId).getLastMsg();
        assertEquals("share_in", new String(((TIMCustomElem) sent.getElement(0)).getData()));
        assertEquals(dynamicsId, ((TIMCustomElem) sent.getElement(0)).getDesc());

        // back on an open panel closes the panel and leaves the dynamic shown
        sharePanel(detail);
        // Back with the panel open must close only the panel, and the activity keeps running.
        detail.onBackPressed();
        assertEquals(false, detail.isFinishing());
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("ShareFragment") == null);
    }
}
