/*
 * Tests the voice-room grids of the CP tab's 聊天室 page and its room search, using rooms created
 * through RoomSteps and a fresh viewer. roomsPage and groupTab are package-level helpers:
 * roomsPage opens the page, and groupTab opens one group tab and returns its loaded grid. names
 * reads the room names of the rows currently laid out.
 */
package com.fenrebex.timestory;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.SearchActivity;
import com.fenrebex.timestory.fragment.CPFragment;
import com.fenrebex.timestory.fragment.cp.CPFragment2;
import com.fenrebex.timestory.utils.NewFragmentPagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J19: the voice-room lists per group of the CP tab's 聊天室 page, and room search. */
@RunWith(RobolectricTestRunner.class)
public class J19RoomListsTest {
    /**
     * A nanoTime suffix per test instance keeps room names apart from rooms left by earlier runs.
     */
    private final String tag = String.valueOf(System.nanoTime() % 100000);

    /** The CP tab's 聊天室 page, once its group tabs are shown. */
    static View roomsPage(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.ntb_horizontal)).getChildAt(2).performClick();
        // The CP tab is the third item of the navigation bar, and tab 1 of its SmartTabLayout
        // switches to the CPFragment2 page.
        Fragment cp = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CPFragment).findFirst().get();
        ((SmartTabLayout) cp.getView().findViewById(R.id.tab)).getTabAt(1).performClick();
        View page = cp.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CPFragment2).findFirst().get().getView();
        // The page counts as ready once its ViewPager has an adapter, which carries the group
        // fragments.
        waitUntil(() -> ((ViewPager) page.findViewById(R.id.vp)).getAdapter() != null);
        return page;
    }

    /** Opens the group tab and returns the grid it shows once loaded. */
    static RecyclerView groupTab(View page, int tab) {
        ((SmartTabLayout) page.findViewById(R.id.tab)).getTabAt(tab).performClick();
        ViewPager vp = page.findViewById(R.id.vp);
        // The grid is taken from the pager adapter's fragment for that tab. Idling the main looper
        // after the adapter is set lets the rows be laid out before names reads them.
        RecyclerView rv = ((NewFragmentPagerAdapter) vp.getAdapter()).getItem(tab).getView().findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    /**
     * Reads only attached child rows, so rows not yet laid out are missing from the result.
     */
    static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void eachGroupTabListsItsRooms() {
        String song = "唱歌房" + tag, talk = "聊天房" + tag;
        RoomSteps.room("甲" + tag, song, 4, 4);
        RoomSteps talkRoom = RoomSteps.room("乙" + tag, talk, 3, 2);
        String me = newUser(newPhone(), "secret1");
        // The viewer follows the talk room, so the 关注 tab should list that room alone.
        call("chatroom/concern", me, "{\"liveBroadcastId\":" + talkRoom.id + "}");
        View page = roomsPage(startLoggedIn(me));

        SmartTabLayout tabs = page.findViewById(R.id.tab);
        List<String> titles = new ArrayList<>();
        // The first five tabs are read in order and compared with the fixed group names.
        for (int i = 0; i < 5; i++) {
            titles.add(((TextView) tabs.getTabAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("推荐", "关注", "聊天", "唱歌", "交友"), titles);

        RecyclerView all = groupTab(page, 0);
        // Only the first two rows are compared, so rooms from other runs may follow them.
        assertEquals(Arrays.asList(talk, song), names(all).subList(0, 2));
        assertEquals("2人", ((TextView) all.getChildAt(0).findViewById(R.id.tv_num)).getText().toString());
        assertEquals("杭州", ((TextView) all.getChildAt(0).findViewById(R.id.tv_location)).getText().toString());
        // 唱歌, then 关注 before 唱歌's rooms have started loading: 唱歌 still lists its own
        ((SmartTabLayout) page.findViewById(R.id.tab)).getTabAt(3).performClick();
        // 关注 must show only the followed room, and 唱歌 must not pick up that room once its own load
        // lands.
        assertEquals(Collections.singletonList(talk), names(groupTab(page, 1)));
        List<String> singing = names(groupTab(page, 3));
        assertEquals(song, singing.get(0));
        assertFalse(singing.contains(talk));
    }

    @Test
    public void searchShowsOnlyTheRoomsOfEachKeyword() {
        String song = "搜歌" + tag, talk = "搜聊" + tag;
        RoomSteps.room("丙" + tag, song, 4, 8);
        RoomSteps.room("丁" + tag, talk, 5, 4);
        View page = roomsPage(startLoggedIn(newUser(newPhone(), "secret1")));
        // The recommended tab is loaded before search opens.
        groupTab(page, 0);
        page.findViewById(R.id.iv_search).performClick();
        SearchActivity search = follow(SearchActivity.class);
        assertEquals("聊天室搜索", ((TextView) search.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rv = search.findViewById(R.id.rv);

        submit(search, song);
        waitUntil(() -> rv.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(song), names(rv));
        submit(search, talk);
        // The second search replaces the first results, so the wait idles the looper and polls
        // until the talk room shows; the grid must then hold it alone.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return names(rv).contains(talk);
        });
        assertEquals(Collections.singletonList(talk), names(rv));
        // A keyword that matches no room ends in a toast instead of rows.
        submit(search, "无此房" + tag);
        waitUntil(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void submit(SearchActivity search, String keyword) {
        EditText box = search.findViewById(R.id.stub_search_text);
        box.setText(keyword);
        // Fires the IME search action on the box, which is how the screen starts a search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
