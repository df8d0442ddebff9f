/*
 * Tests of the main screen's location reporting. deviceAt feeds a fake device position through the
 * system properties location.latitude and location.longitude, and noFix clears them after each
 * test. serverLatitude reads back what the server stored. The first test checks the report made at
 * start, a distance in the nearby list, a second report only after five minutes, and that reports
 * show no toast. The others check that a hidden position is never reported and that returning from
 * the background reports again.
 */
package com.fenrebex.timestory;

import android.os.Looper;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment1_1;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.settle;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.ScreenSteps.loaded;
import static com.fenrebex.timestory.ScreenSteps.rowWith;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37: the main screen reports the device's position every 5 minutes; lists show distances from it. */
@RunWith(RobolectricTestRunner.class)
public class J37LocationTest {
    private final String me = newUser(newPhone(), "pw1234");

    /**
     * System properties live for the whole JVM, so clearing them keeps one test's position out of
     * the next.
     */
    @After
    public void noFix() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    private static void deviceAt(double lat, double lng) {
        System.setProperty("location.latitude", String.valueOf(lat));
        System.setProperty("location.longitude", String.valueOf(lng));
    }

    /** My latitude as the server holds it. */
    private String serverLatitude() {
        JsonElement lat = call("user/info", me, null).getAsJsonObject("data").get("latitude");
        // The server holds JSON null until a position has been reported, and this returns null for
        // that case.
        return lat.isJsonNull() ? null : lat.getAsString();
    }

    @Test
    public void reportsEveryFiveMinutesAndShowsDistances() {
        String other = newUser(newPhone(), "pw1234");
        // Uses the phone digits from index 7 onward to build a nickname that the row lookup can
        // find; the phone must be longer than 7 characters.
        String nick = "距" + newPhone().substring(7);
        call("user/modify", other, "{\"nickName\":\"" + nick + "\"}");
        // The other account sits 0.018 degrees of latitude north of this device on the same
        // longitude, about 0.018 × 111 km ≈ 2.0 km, which the row must show as "2.0km".
        call("status/updateUserStatus", other, "{\"latitude\":-33.8508,\"longitude\":151.2093}");
        deviceAt(-33.8688, 151.2093);
        MainActivity main = startLoggedIn(me);
        waitUntil(() -> "-33.8688".equals(serverLatitude()));

        ScreenSteps.tab(main, 1);
        NearbyFragment1_1 online = ScreenSteps.fragment(main, NearbyFragment1_1.class);
        loaded(online.rv);
        assertEquals("2.0km", text(rowWith(online.rv, R.id.tv_nickName, nick), R.id.tv_distance));

        int toasts = ShadowToast.shownToastCount();
        deviceAt(-33.8788, 151.2093);
        // After the device moves, four minutes of main-looper time are not enough, so the server
        // still holds the old latitude.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        settle();
        assertEquals("-33.8688", serverLatitude());
        // The fifth minute brings the next report with the new latitude.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitUntil(() -> "-33.8788".equals(serverLatitude()));
        // The toast count must not change, so reports stay silent.
        assertEquals("a report shows nothing", toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void hiddenPositionIsNotReported() {
        // Position hiding is switched on at the server before the app starts, so no latitude may
        // ever be stored.
        call("setting/hidePosition", me, null);
        deviceAt(-33.8688, 151.2093);
        startLoggedIn(me);
        settle();
        assertTrue(serverLatitude() == null);
    }

    @Test
    public void reportsAgainAfterComingBackToTheApp() {
        // MainActivity is rebuilt from the started intent so the test holds its controller; the
        // position is set before setup so the first report uses it.
        AppTestSupport.launchWithToken(me);
        deviceAt(-33.8688, 151.2093);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        waitUntil(() -> "-33.8688".equals(serverLatitude()));

        // Pausing and stopping, then restarting and resuming, with a new position must lead to a
        // report of the new latitude.
        main.pause().stop(); // to the background and back
        deviceAt(-33.8788, 151.2093);
        main.restart().start().resume();
        waitUntil(() -> "-33.8788".equals(serverLatitude()));
    }
}
