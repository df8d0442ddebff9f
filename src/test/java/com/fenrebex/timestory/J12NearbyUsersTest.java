/*
 * Checks that the 附近 friends list keeps only users within 5 km of the device and handles a refused
 * refresh. userAt registers other users and reports their positions through the server. nearbyList
 * sets the device position in the location system properties, starts a fresh user logged in, and
 * opens the list. The @After method clears those properties, so no later test inherits a fix.
 */
package com.fenrebex.timestory;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment1;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment1_2;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.ScreenSteps.loaded;
import static com.fenrebex.timestory.ScreenSteps.rowWith;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J12: the 附近 list keeps the users within 5 km of the device's position. */
@RunWith(RobolectricTestRunner.class)
public class J12NearbyUsersTest {

    @After
    public void noFix() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    /** Another user, reported at a position as that user's client would. */
    private static String userAt(String nick, double lat, double lng) {
        // A fresh account per call, so each position report belongs to a user of its own.
        String token = newUser(newPhone(), "pw1234");
        call("user/modify", token, "{\"nickName\":\"" + nick + "\"}");
        call("status/updateUserStatus", token, "{\"latitude\":" + lat + ",\"longitude\":" + lng + "}");
        return token;
    }

    /** The device stands at the point; the app starts logged in and shows 附近 > 交友 > 附近. */
    private static NearbyFragment1_2 nearbyList(double lat, double lng) {
        // Set before startLoggedIn, so the position exists when the screen first loads.
        System.setProperty("location.latitude", String.valueOf(lat));
        System.setProperty("location.longitude", String.valueOf(lng));
        MainActivity main = startLoggedIn(newUser(newPhone(), "pw1234"));
        ScreenSteps.tab(main, 1);
        // Page 1 of NearbyFragment1 is the 附近 list inside 交友.
        ScreenSteps.pageTab(ScreenSteps.fragment(main, NearbyFragment1.class), 1);
        return ScreenSteps.fragment(main, NearbyFragment1_2.class);
    }

    @Test
    public void keepsUsersWithinFiveKm() {
        String tag = newPhone().substring(7);
        // The device stands at -41.2865. 0.0090 degrees of latitude north is about 1.0 km, and
        // 0.1800 degrees is about 20 km.
        userAt("近" + tag, -41.2775, 174.7762);    // 1 km north
        userAt("远" + tag, -41.1065, 174.7762);    // 20 km north
        NearbyFragment1_2 nearby = nearbyList(-41.2865, 174.7762);
        RecyclerView rv = nearby.rv;
        // Exactly one row requires that no other user in the backend is within 5 km of this point.
        assertEquals(1, loaded(rv));
        View near = rowWith(rv, R.id.tv_nickName, "近" + tag);
        assertNotNull(near);
        // Distance is shown in km with one decimal.
        assertEquals("1.0km", text(near, R.id.tv_distance));
        assertNull(rowWith(rv, R.id.tv_nickName, "远" + tag));
        // The no-data tip stays hidden while there are rows.
        assertEquals(View.GONE, nearby.getView().findViewById(R.id.tv_noData).getVisibility());

        // a later pull the server refuses (the token was replaced meanwhile) shows its msg and stops spinning
        call("login/changetoken", nearby.getActivity().getIntent().getStringExtra("token"), null);
        SmartRefreshLayout pull = nearby.getView().findViewById(R.id.refreshLayout);
        // Waiting for the spinner to stop checks that the refused response ends the refresh, and
        // the toast shows the server's msg.
        pull.autoRefresh();
        waitUntil(() -> !pull.isRefreshing());
        assertTrue(ShadowToast.showedToast("token失效，请重新登录"));
    }

    @Test
    public void nobodyNearShowsTip() {
        userAt("远" + newPhone().substring(7), -45.0, 170.0);
        // 0.5 degrees of latitude is about 55 km, far outside 5 km, so the list is empty.
        NearbyFragment1_2 nearby = nearbyList(-45.5, 170.0);    // 55 km south
        assertEquals(0, loaded(nearby.rv));
        assertEquals(View.VISIBLE, nearby.getView().findViewById(R.id.tv_noData).getVisibility());
    }
}
