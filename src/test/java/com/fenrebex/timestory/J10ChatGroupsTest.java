/*
 * Runs the chat-group flow with two users in one test. Their positions come from the
 * location.latitude and location.longitude system properties, which noFix clears after each test.
 * The owner opens category 2 (兴趣), creates a group with a name, an introduction and a picture, and
 * is taken to its chat; the server's group list confirms where the group was stored. A second user
 * about 1 km away then finds the group in that category and by search, and joins it. A pull to
 * refresh must still finish after that user's token has been renewed away.
 */
package com.fenrebex.timestory;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.fragment.home.HomeFragment2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: group categories, their chat groups - create one with a picture, list, search, join and chat. */
@RunWith(RobolectricTestRunner.class)
public class J10ChatGroupsTest {

    @After
    public void noFix() {
        // Cleared so that a position set here is not seen by tests that run later.
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    @Test
    public void createdGroupIsListedFoundAndJoined() throws Exception {
        System.setProperty("location.latitude", "-41.2865");
        System.setProperty("location.longitude", "174.7762");
        // nanoTime modulo 100000 adds a suffix of up to five digits, so the name is unlikely to
        // match a group an earlier run created.
        String name = "徒步" + System.nanoTime() % 100000;
        String ownerToken = newUser(newPhone(), "secret1");
        MainActivity owner = startLoggedIn(ownerToken);
        View page = category(owner, 2, "兴趣");

        page.findViewById(R.id.btn_publish).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_groupName)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_groupIntroduction)).setText("周末一起去爬山");
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        // Confirming without a picture is refused with the 还有信息未填写 (information missing) toast,
        // and no chat opens.
        assertEquals("还有信息未填写", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.ib_selectImg).performClick();
        pickPicture(owner);
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();

        ChatInfo chat = (ChatInfo) follow(ChatActivity.class).getIntent().getSerializableExtra("chatInfo");
        assertEquals(TIMConversationType.Group, chat.getType());
        assertEquals(name, chat.getChatName());
        // The group must be listed in category 2, where it was created, and must be absent from
        // category 1 below.
        JsonObject stored = find(call("group/getChatGroupList", ownerToken, "{\"groupId\":2}").getAsJsonArray("data"), name);
        assertEquals(chat.getId(), stored.get("chatGroupId").getAsString());
        assertEquals("周末一起去爬山", stored.get("introduction").getAsString());
        // A photoPath starting with / shows the picture was stored as a server path.
        assertTrue(stored.get("photoPath").getAsString().startsWith("/"));
        assertEquals(null, find(call("group/getChatGroupList", ownerToken, "{\"groupId\":1}").getAsJsonArray("data"), name));

        // another user 1 km north (next fix) finds it in the same category and by keyword, and joins it
        System.setProperty("location.latitude", "-41.2775");
        String otherToken = newUser(newPhone(), "secret1");
        MainActivity other = startLoggedIn(otherToken);
        // Five minutes of main-looper time lets the work the app schedules after login run before
        // the tabs are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // 兴趣, then 同城 before 兴趣's list has started loading: 兴趣 still lists its own groups
        waitUntil(() -> other.homeFragment.homeFragment1 != null);
        SmartTabLayout tabs = other.homeFragment.getView().findViewById(R.id.tab);
        tabs.getTabAt(2).performClick();
        tabs.getTabAt(1).performClick();
        View page2 = category(other, 2, "兴趣");
        RecyclerView list = page2.findViewById(R.id.rv);
        waitUntil(() -> row(list, name) != null);
        // The two latitudes, -41.2865 and -41.2775, differ by 0.009 degrees, about 0.009 × 111 km
        // ≈ 1.0 km, which is what the row must show.
        assertEquals("1.0km", text(row(list, name), R.id.tv_length));
        // 1人 means only the owner is a member before the join.
        assertEquals("1人", text(row(list, name), R.id.tv_groupNum));
        assertEquals("周末一起去爬山", text(row(list, name), R.id.tv_introduction));

        click(other, R.id.search_img);
        click(other, R.id.rl_search);
        search(other, "没有这样的群");
        // A keyword that matches no group gives the 没有数据 toast.
        waitUntil(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        search(other, name);
        RecyclerView results = other.findViewById(R.id.rv_search);
        waitUntil(() -> results.getVisibility() == View.VISIBLE && row(results, name) != null);
        row(results, name).findViewById(R.id.btn_joinGroup).performClick();

        ChatActivity joined = follow(ChatActivity.class);
        assertEquals(chat.getId(), ((ChatInfo) joined.getIntent().getSerializableExtra("chatInfo")).getId());
        // After the join the group has two members: the owner and the second user.
        assertEquals(2, members(chat.getId()).size());

        // Signed in again elsewhere, this session's token is renewed away: a pull still ends.
        call("login/changetoken", otherToken, null);
        SmartRefreshLayout refresh = page2.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        waitUntil(() -> !refresh.isRefreshing());
    }

    /** Taps a category tab of the home screen and returns its page once shown. */
    private static View category(MainActivity main, int index, String title) {
        waitUntil(() -> main.homeFragment.homeFragment1 != null);
        SmartTabLayout tabs = main.homeFragment.getView().findViewById(R.id.tab);
        // Checking the tab title guards against the tab order shifting under the index.
        assertEquals(title, ((TextView) tabs.getTabAt(index)).getText().toString());
        tabs.getTabAt(index).performClick();
        ViewPager pager = main.homeFragment.getView().findViewById(R.id.viewpager);
        // The page fragment is taken from the pager's adapter at the same index as the tab.
        HomeFragment2 page = (HomeFragment2) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        waitUntil(() -> page.getView() != null);
        return page.getView();
    }

    /** The phone's gallery holds one picture; the user picks it in the picker the app opened. */
    private static void pickPicture(MainActivity main) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A 64×48 PNG in the public Pictures folder gives the picker exactly one picture to list.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "hill.png"));
        // The app must have started PictureSelectActivity; its for-result request is then used to
        // build the picker with the same intent.
        assertEquals(PictureSelectActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, request.intent).setup().get();
        GridView grid = picker.findViewById(R.id.stub_gallery_grid);
        // Clicking the first cell picks hill.png, the only picture in the folder.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent result = shadowOf(picker).getResultIntent();
        // The picker's result code and intent are handed back to MainActivity as if the picker had
        // finished.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), result);
    }

    private static void search(MainActivity main, String keyword) {
        EditText query = main.findViewById(R.id.stub_search_text);
        query.setText(keyword);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by group name; null means no bound row has that name yet, so
            // callers wait on it.
            if (text(list.getChildAt(i), R.id.tv_groupName).equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray groups, String name) {
        for (int i = 0; i < groups.size(); i++) {
            // Returns null when no group in the server's list has this name, which the category-1
            // check relies on.
            if (groups.get(i).getAsJsonObject().get("name").getAsString().equals(name)) {
                return groups.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    private static List<TIMGroupMemberInfo> members(String groupId) {
        List<TIMGroupMemberInfo> out = new ArrayList<>();
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> list) {
                out.addAll(list);
            }
        });
        // The member list arrives only through the callback, so the helper waits until it holds at
        // least one entry.
        waitUntil(() -> !out.isEmpty());
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
