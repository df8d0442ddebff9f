/*
 * Drives the app under Robolectric against the backend to check the online user list, nickname
 * search, condition search, and map search, which is refused to non-VIPs and works for a VIP. Each
 * test starts MainActivity logged in with the me token and opens the list through onlineList,
 * which also checks the row count against the server. It then reaches the search screens through
 * the floating menu in boom. Expected counts come from others, which applies to the server's full
 * user list the filter the screen should apply. The assertions therefore hold whatever other users
 * the shared backend already has.
 */
package com.fenrebex.timestory;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.SearchActivity;
import com.fenrebex.timestory.activity.SearchLocationActivity;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.activity.VIP1Activity;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment1_1;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.IMService;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.Predicate;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.pickerColumn;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.type;
import static com.fenrebex.timestory.AppTestSupport.uploadImage;
import static com.fenrebex.timestory.AppTestSupport.userId;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.ScreenSteps.loaded;
import static com.fenrebex.timestory.ScreenSteps.row;
import static com.fenrebex.timestory.ScreenSteps.rowWith;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the online list (在线), condition and nickname search, map search only for VIPs. */
@RunWith(RobolectricTestRunner.class)
public class J11OnlineUsersTest {
    /**
     * Tokens, not ids: startLoggedIn takes them and call sends them, and the VIP screen receives
     * me as its token extra.
     */
    private final String me = newUser(newPhone(), "pw1234");
    private final String girl = newUser(newPhone(), "pw1234");
    /**
     * The tail of a fresh phone number keeps the nickname unlikely to clash with users left by
     * earlier runs, so rowWith and the search can single her out.
     */
    private final String girlNick = "雨" + newPhone().substring(7);

    /**
     * Runs after the field initializers, so both users exist. The girl gets sex 1 and age 22,
     * which her row shows as ♀22岁, and a third user gets sex 0 and age 25 for the condition search
     * to leave out.
     */
    public J11OnlineUsersTest() {
        call("user/modify", girl, "{\"nickName\":\"" + girlNick + "\",\"sex\":1,\"age\":22}");
        call("user/modify", newUser(newPhone(), "pw1234"), "{\"sex\":0,\"age\":25}");
    }

    /** The other users the server lists that pass the test. */
    private int others(Predicate<JsonObject> test) {
        String myId = call("user/info", me, null).getAsJsonObject("data").get("userId").getAsString();
        int n = 0;
        for (JsonElement e : call("side/getAllUserList", me, null).getAsJsonArray("data")) {
            JsonObject u = e.getAsJsonObject();
            if (!u.get("userId").getAsString().equals(myId) && test.test(u)) n++;
        }
        return n;
    }

    /**
     * Tab 1 holds the online list. The assertion requires every other listed user to be loaded,
     * not just a first page.
     */
    private RecyclerView onlineList(MainActivity main) {
        ScreenSteps.tab(main, 1);
        RecyclerView rv = ScreenSteps.fragment(main, NearbyFragment1_1.class).rv;
        assertEquals(others(u -> true), loaded(rv));
        return rv;
    }

    /**
     * Opens the menu dialog and clicks each child of the content's first view whose text equals
     * entry. Every child is cast to Button, so any other view there throws. If nothing matches,
     * nothing is clicked and the later follow or toast check fails instead.
     */
    private void boom(MainActivity main, String entry) {
        main.findViewById(R.id.ib_bmb).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(entry)) buttons.getChildAt(i).performClick();
        }
    }

    @Test
    public void onlineListOpensUsersAndMapSearchWantsVip() {
        MainActivity main = startLoggedIn(me);
        RecyclerView rv = onlineList(main);
        View girlRow = rowWith(rv, R.id.tv_nickName, girlNick);
        assertEquals("♀22岁", text(girlRow, R.id.tv_sex));
        // The row's button opens the profile, and the userId extra must be the server's id for the
        // girl, not her token.
        girlRow.findViewById(R.id.btn_nearBy1).performClick();
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(call("user/info", girl, null).getAsJsonObject("data").get("userId").getAsString(),
                profile.getStringExtra("userId"));

        // As a plain user, map search shows the VIP toast and then starts the VIP screen with the
        // caller's token.
        boom(main, "地图搜索");
        assertEquals("需要开通VIP才能使用本功能", ShadowToast.getTextOfLatestToast());
        Intent vip = nextStarted();
        assertEquals(VIP1Activity.class.getName(), vip.getComponent().getClassName());
        assertEquals(me, vip.getStringExtra("token"));
    }

    @Test
    public void nicknameSearchFindsEveryListedUser() {
        MainActivity main = startLoggedIn(me);
        // Searches with the first row's nickname, whatever user that is, so the query always has
        // at least one hit.
        String first = text(row(onlineList(main), 0), R.id.tv_nickName);
        boom(main, "用户搜索");
        SearchActivity search = follow(SearchActivity.class);
        type(search, R.id.stub_search_text, first);
        RecyclerView found = search.findViewById(R.id.rv);
        // The expected filter matches on nickname or signature. String.valueOf gives the
        // signature's JSON form, with its quotes, or "null" when the field is absent, so a missing
        // signature never matches by accident.
        assertEquals(others(u -> u.get("nickName").getAsString().contains(first)
                || String.valueOf(u.get("personalSignature")).contains(first)), loaded(found));
        assertEquals(first, text(row(found, 0), R.id.tv_nickName));
    }

    @Test
    public void conditionSearchKeepsGirls() {
        MainActivity main = startLoggedIn(me);
        onlineList(main);
        boom(main, "条件筛选");
        SearchActivity search = follow(SearchActivity.class);
        // A one-slot array lets the lambda store the popup it found. The context check skips
        // popups still left from MainActivity, so only the search screen's own filter popup is
        // taken.
        PopupWindow[] pop = new PopupWindow[1];
        waitUntil(() -> (pop[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && pop[0].getContentView().getContext() == search);
        pop[0].getContentView().findViewById(R.id.tv_girl).performClick();
        pop[0].getContentView().findViewById(R.id.tv_finish).performClick();
        RecyclerView found = search.findViewById(R.id.rv);
        int girls = loaded(found);
        // Choosing girls and finishing should list the users with sex 1 and an age no higher than
        // 100. Every row's sex label must then start with ♀.
        assertEquals(others(u -> u.get("sex").getAsInt() == 1 && u.get("age").getAsInt() <= 100), girls);
        for (int i = 0; i < girls; i++) {
            assertTrue(text(row(found, i), R.id.tv_sex).startsWith("♀"));
        }
        assertTrue(!pop[0].isShowing());
    }

    /** The age wheels scroll freely; a distance chosen before the first location fix waits for it. */
    @Test
    public void conditionPickersScrollAndDistanceWaitsForAFix() {
        // Gives the girl a position, although no device fix is set in this test.
        call("status/updateUserStatus", girl, "{\"latitude\":-33.9240,\"longitude\":18.4241}");
        MainActivity main = startLoggedIn(me);
        onlineList(main);
        boom(main, "条件筛选");
        SearchActivity search = follow(SearchActivity.class);
        search.findViewById(R.id.tv_2).performClick();
        NumberPicker from = pickerColumn();
        // NumberPicker.setValue does not notify the change listener, so the test calls the
        // listener itself with old value 0 and new value 12, as a scroll would.
        from.setValue(12);
        shadowOf(from).getOnValueChangeListener().onValueChange(from, 0, 12); // first wheel scrolled to 22岁
        ShadowDialog.getLatestDialog().findViewById(R.id.stub_picker_confirm).performClick();
        // After confirming, the list holds the users aged 22 to 100.
        assertEquals(others(u -> u.get("age").getAsInt() >= 22 && u.get("age").getAsInt() <= 100), loaded(search.findViewById(R.id.rv)));
        // No location properties are set here, so choosing a distance gets the
        // waiting-for-location toast instead of a search.
        search.findViewById(R.id.tv_5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.stub_picker_confirm).performClick();
        assertEquals("正在定位,请稍后", ShadowToast.getTextOfLatestToast());
    }

    /** A VIP whose phone already knows the girl's IM profile (from the lobby) finds her on the map. */
    @Test
    public void mapSearchMarksUsersWithinFiveKmForVip() {
        // The device position comes from these system properties. The finally block clears them so
        // later tests start without a fix.
        System.setProperty("location.latitude", "-33.9249");
        System.setProperty("location.longitude", "18.4241");
        try {
            String girlId = userId(girl);
            call("user/modify", girl, "{\"headImgId\":\"" + uploadImage(girl) + "\"}");
            // She stands 0.0009 degrees of latitude from the device, about 100 m, well inside 5
            // km.
            call("status/updateUserStatus", girl, "{\"latitude\":-33.9240,\"longitude\":18.4241}");
            startLoggedIn(girl);
            IMService.sendAs(girlId, TIMConversationType.Group, "@TGS#2ZHAQPDGP",
                    MessageInfoUtil.buildTextMessage("地图见").getTIMMessage());
            // Only after this does map search open SearchLocationActivity instead of the VIP
            // screen.
            BackendServer.makeVip(me);
            MainActivity main = startLoggedIn(me);
            onlineList(main);
            boom(main, "地图搜索");
            SearchLocationActivity search = follow(SearchLocationActivity.class);
            BaiduMap map = ((MapView) search.findViewById(R.id.bmapView)).getMap();
            // The map's private overlay list and click listener are read by reflection. Markers
            // carry the userId as title, which is how hers is found.
            List<Marker> markers = ReflectionHelpers.getField(map, "overlays");
            waitUntil(() -> markers.stream().anyMatch(m -> girlId.equals(m.getTitle())));
            Marker hers = markers.stream().filter(m -> girlId.equals(m.getTitle())).findFirst().get();
            ((BaiduMap.OnMarkerClickListener) ReflectionHelpers.getField(map, "markerClickListener")).onMarkerClick(hers);
            UserInfoActivity page = follow(UserInfoActivity.class);
            assertEquals(girlId, page.getIntent().getStringExtra("userId"));
            // The profile fills its nickname after opening, so the test waits for it.
            waitUntil(() -> girlNick.equals(text(page, R.id.tv_nickName)));
        } finally {
            System.clearProperty("location.latitude");
            System.clearProperty("location.longitude");
        }
    }
}
