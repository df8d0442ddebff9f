/*
 * Tests of UserInfoActivity. otherUsersPage sets up two accounts on the server, gives one a
 * profile and a dynamic, and opens that author's page from the newest dynamic as the other
 * account. It then checks the header, the dynamics and profile tabs, following and unfollowing
 * (confirmed through isConcern), the chat intent, and blocking. Blocking is confirmed through
 * IMService.sendAs return codes. A final step checks that refreshes stop once the session token
 * has been replaced. ownPageBackgroundAndAlbum opens the user's own page and uploads one album
 * photo, sets a background, and uploads two photos at once, counting them on the server.
 */
package com.fenrebex.timestory;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.fragment.MineFragment;
import com.fenrebex.timestory.fragment.userinfo.UserInfoFragment1;
import com.fenrebex.timestory.fragment.userinfo.UserInfoFragment2;
import com.fenrebex.timestory.fragment.userinfo.UserInfoFragment3;
import com.jhworks.library.ImageSelectorActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.IMService;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.ScreenSteps.find;
import static com.fenrebex.timestory.ScreenSteps.openNewestDynamic;
import static com.fenrebex.timestory.ScreenSteps.row;
import static com.fenrebex.timestory.ScreenSteps.tab;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** J36: another user's page (profile, dynamics, follow, chat, block) and my own page (background, album upload). */
@RunWith(RobolectricTestRunner.class)
public class J36UserPageTest {

    /**
     * Returns 1 when the token's account follows userId and 0 when it does not, as getPersonalData
     * reports it.
     */
    private static int isConcern(String token, String userId) {
        return call("homepage/getPersonalData", token, "{\"userId\":\"" + userId + "\"}").getAsJsonObject("data").get("isConcern").getAsInt();
    }

    /**
     * Selects a tab by clicking its view; in these tests index 1 shows UserInfoFragment2 and index
     * 2 shows UserInfoFragment3.
     */
    private static void showTab(UserInfoActivity page, int index) {
        ((SmartTabLayout) page.findViewById(R.id.tab)).getTabAt(index).performClick();
    }

    @Test
    public void otherUsersPage() {
        String other = newUser(newPhone(), "secret1");
        String me = newUser(newPhone(), "secret1");
        String otherId = call("user/info", other, null).getAsJsonObject("data").get("userId").getAsString();
        String myId = call("user/info", me, null).getAsJsonObject("data").get("userId").getAsString();
        // Sex 1, age 22, height 170 and hometown 青岛 must show as "♀ 22岁 170cm青岛", with no space
        // before the hometown, and as "女" on a dynamic.
        call("user/modify", other, "{\"nickName\":\"小海\",\"personalSignature\":\"爱看海\",\"sex\":1,\"age\":22,\"height\":170,\"hometown\":\"青岛\"}");
        call("dynamics/publish", other, "{\"content\":\"潮水来了\",\"isAnonymous\":0}");

        // Tapping the author picture of the newest dynamic, which is the other account's post,
        // opens that author's page.
        openNewestDynamic(startLoggedIn(me)).findViewById(R.id.iv_img).performClick();
        UserInfoActivity page = follow(UserInfoActivity.class);
        waitUntil(() -> "小海".equals(text(page, R.id.tv_nickName)));
        assertEquals("爱看海", text(page, R.id.tv_personalSignature));
        assertEquals("♀ 22岁 170cm青岛", text(page, R.id.tv_bodyData));
        showTab(page, 1);
        RecyclerView dynamics = find(page.getSupportFragmentManager(), UserInfoFragment2.class).rv;
        // The adapter is set only once the dynamics have loaded, so rows are read only after that.
        waitUntil(() -> dynamics.getAdapter() != null);
        assertEquals("潮水来了", text(row(dynamics, 0), R.id.tv_content));
        assertEquals("女", text(row(dynamics, 0), R.id.tv_sex));
        showTab(page, 2);
        View profile = find(page.getSupportFragmentManager(), UserInfoFragment3.class).getView();
        waitUntil(() -> otherId.equals(text(profile, R.id.tv_userInfo_1)));
        assertEquals("青岛", text(profile, R.id.tv_userInfo_2));

        page.findViewById(R.id.btn_userInfo_focus).performClick();
        // Each tap flips the button label and the server's isConcern: 已关注 with 1, then 关注 with 0.
        waitUntil(() -> "已关注".equals(text(page, R.id.btn_userInfo_focus)));
        assertEquals(1, isConcern(me, otherId));
        page.findViewById(R.id.btn_userInfo_focus).performClick();
        waitUntil(() -> "关注".equals(text(page, R.id.btn_userInfo_focus)));
        assertEquals(0, isConcern(me, otherId));

        page.findViewById(R.id.btn_userInfo_chat).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets its partner as a serialized ChatInfo whose id is the other user's
        // id.
        assertEquals(otherId, ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId());

        // block: shown with the header collapsed; the blocked user's messages no longer reach me
        ((AppBarLayout) page.findViewById(R.id.appbar)).setExpanded(false, false);
        waitUntil(() -> page.findViewById(R.id.tv_toBlack).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.tv_toBlack).performClick();
        waitUntil(() -> "已拉黑".equals(text(page, R.id.tv_toBlack)));
        assertEquals("拉黑成功", ShadowToast.getTextOfLatestToast());
        TIMMessage hello = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText("在吗");
        hello.addElement(elem);
        // A message sent as the other user must be answered with 20007 while the block holds, and
        // with 0 after it is lifted.
        assertEquals(20007, IMService.sendAs(otherId, TIMConversationType.C2C, myId, hello));
        page.findViewById(R.id.tv_toBlack).performClick();
        waitUntil(() -> "拉黑".equals(text(page, R.id.tv_toBlack)));
        assertEquals(0, IMService.sendAs(otherId, TIMConversationType.C2C, myId, hello));

        // pulls the server refuses (my token was replaced meanwhile) stop spinning
        call("login/changetoken", me, null);
        SmartRefreshLayout album = find(page.getSupportFragmentManager(), UserInfoFragment1.class).getView().findViewById(R.id.refreshLayout);
        // The dynamics list's parent is assumed to be its SmartRefreshLayout; the cast fails
        // otherwise.
        SmartRefreshLayout posts = (SmartRefreshLayout) dynamics.getParent();
        album.autoRefresh();
        posts.autoRefresh();
        // Both refresh layouts must stop refreshing even though their loads are refused.
        waitUntil(() -> !album.isRefreshing() && !posts.isRefreshing());
    }

    /** Taps the first picture of the gallery the app opened and hands its answer back to the app. */
    private static void pickPicture(Activity from, Class<? extends Activity> gallery, boolean withDone) {
        Intent request = nextStarted();
        assertEquals(gallery.getName(), request.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(gallery, request).setup().get();
        ((GridView) shown.findViewById(R.id.stub_gallery_grid)).performItemClick(null, 0, 0);
        if (withDone) shown.findViewById(R.id.stub_gallery_done).performClick();
        shadowOf(from).receiveResult(request, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    }

    @Test
    public void ownPageBackgroundAndAlbum() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "sea.png"))) {
            // Writes the PNG bytes decoded from this literal as sea.png, for the galleries to
            // list.
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOI2ldBEmIY1TCqYfhqAACI7JAQZMuCoAAAAABJRU5ErkJggg=="));
        }
        String me = newUser(newPhone(), "secret1");
        String myId = call("user/info", me, null).getAsJsonObject("data").get("userId").getAsString();
        MainActivity main = startLoggedIn(me);
        tab(main, 4);
        find(main.getSupportFragmentManager(), MineFragment.class).getView().findViewById(R.id.btn_userInfo_mine).performClick();
        UserInfoActivity page = follow(UserInfoActivity.class);
        // The test waits for the upload button to become visible before tapping it.
        waitUntil(() -> page.findViewById(R.id.btn_upload_photo).getVisibility() == View.VISIBLE);

        // album: pick a picture, it is uploaded and shows after a refresh
        page.findViewById(R.id.btn_upload_photo).performClick();
        pickPicture(page, ImageSelectorActivity.class, true);
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        UserInfoFragment1 album = find(page.getSupportFragmentManager(), UserInfoFragment1.class);
        ((SmartRefreshLayout) album.getView().findViewById(R.id.refreshLayout)).autoRefresh();
        // After the first upload, a refresh must show exactly one picture in the album grid.
        waitUntil(() -> ((ViewGroup) album.nineGridView).getChildCount() == 1);

        // background: tap it, pick a picture in the dialog, confirm
        page.findViewById(R.id.backdrop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_background).performClick();
        pickPicture(page, PictureSelectActivity.class, false);
        // After a picture is chosen in the background dialog and confirmed, the dialog must close
        // and the server must hold a background path that is not empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals("", call("homepage/getPersonalData", me, "{\"userId\":\"" + myId + "\"}")
                .getAsJsonObject("data").get("backgroundImgPath").getAsString());

        // two at once, the first much larger so that it finishes last: both reach the album
        File big = new File(pictures, "big.png");
        // 8 << 20 is 8,388,608 zero bytes, far larger than sea.png and listed first.
        Files.write(big.toPath(), new byte[8 << 20]);
        page.findViewById(R.id.btn_upload_photo).performClick();
        // Clears earlier toasts so the "上传成功" of the first upload cannot satisfy the wait below.
        ShadowToast.reset();
        // Delivers the gallery's select_result list directly, without running the gallery.
        shadowOf(page).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(big.getPath(), new File(pictures, "sea.png").getPath()))));
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // One earlier upload plus these two gives three album entries on the server.
        assertEquals(3, call("homepage/getPersonalAlbum", me, "{\"userId\":\"" + myId + "\"}").getAsJsonArray("data").size());
    }
}
