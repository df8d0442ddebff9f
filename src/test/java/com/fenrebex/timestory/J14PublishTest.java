/*
 * Runs one end-to-end publish of a dynamic with text, a gallery photo, the anonymous flag and a
 * place from the map, then reads it back from the server. Screens started for a result are built
 * by hand with Robolectric, and their results or reply intents are handed back through
 * receiveResult or the controller's newIntent. The device position for the place picker comes from
 * the location system properties, which the @After method clears.
 */
package com.fenrebex.timestory;

import android.app.Activity;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.fenrebex.timestory.activity.LocationActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.PublishActivity;
import com.fenrebex.timestory.fragment.NearbyFragment;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment2_1;
import com.google.gson.JsonObject;
import com.jhworks.library.ImageSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.type;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: publish a dynamic with text, a photo from the gallery, the anonymous flag and a place picked on the map. */
@RunWith(RobolectricTestRunner.class)
public class J14PublishTest {
    /**
     * Base64 image bytes written to the pictures folder as j14.png, so the gallery has a real file
     * to list.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @After
    public void noFix() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    @Test
    public void publishesTextPhotoAnonymouslyWithPlace() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "j14.png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(PNG));
        String me = newUser(newPhone(), "pw1234");
        String text = "今天天气好" + newPhone().substring(7);

        MainActivity main = startLoggedIn(me);
        ScreenSteps.tab(main, 1);
        ScreenSteps.pageTab(ScreenSteps.fragment(main, NearbyFragment.class), 1);
        // The publish button gets its listener only after the feed screen has set up, so clicking
        // earlier would do nothing.
        waitUntil(() -> ScreenSteps.fragment(main, NearbyFragment2_1.class).getView()
                .findViewById(R.id.btn_publish).hasOnClickListeners());
        ScreenSteps.fragment(main, NearbyFragment2_1.class).getView().findViewById(R.id.btn_publish).performClick();
        // The controller is kept so the reply from the place picker can be delivered later with
        // newIntent.
        ActivityController<PublishActivity> controller = Robolectric.buildActivity(PublishActivity.class, nextStarted()).setup();
        PublishActivity publish = controller.get();
        type(publish, R.id.et, text);

        click(publish, R.id.iv_upload);
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        ImageSelectorActivity gallery = Robolectric.buildActivity(ImageSelectorActivity.class, pick.intent).setup().get();
        GridView grid = gallery.findViewById(R.id.stub_gallery_grid);
        // Selects the grid entry whose item equals the photo's absolute path. If none matches,
        // nothing is selected and the photo count check fails.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (photo.getAbsolutePath().equals(grid.getAdapter().getItem(i))) grid.performItemClick(null, i, i);
        }
        click(gallery, R.id.stub_gallery_done);
        // Passes the gallery's result code and data back to the publish screen, as the framework
        // would on return.
        shadowOf(publish).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        click(publish, R.id.iv_upload); // opened again and left without choosing: the photo stays chosen
        // A canceled result with null data must not clear the earlier choice.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // The checked box is sent as isAnonymous 1.
        click(publish, R.id.cb_hideName);
        // Set just before opening the place picker, so it searches around this point.
        System.setProperty("location.latitude", "-12.0464");
        System.setProperty("location.longitude", "-77.0428");
        click(publish, R.id.btn_location);
        LocationActivity map = follow(LocationActivity.class);
        ListView places = map.findViewById(R.id.poi_list);
        // Places arrive asynchronously, and the first one's name is kept to compare later.
        waitUntil(() -> places.getChildCount() > 0);
        String place = text(places.getChildAt(0), R.id.tv_name);
        places.getChildAt(0).performClick();
        click(map, R.id.btn_confirm);
        // Confirming the place starts an intent back to the publish screen, which reaches it
        // through newIntent and fills et_location.
        controller.newIntent(nextStarted());
        assertEquals(place, text(publish.getWindow().getDecorView(), R.id.et_location));

        click(publish, R.id.btn_publish);
        // A successful publish finishes the screen and shows the success toast.
        waitUntil(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        String myId = call("user/info", me, null).getAsJsonObject("data").get("userId").getAsString();
        // me is a fresh user, so its only dynamic is at index 0 of its personal list.
        JsonObject sent = call("homepage/getPersonalDynamics", me, "{\"userId\":\"" + myId + "\"}")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(text, sent.get("content").getAsString());
        assertEquals(1, sent.get("isAnonymous").getAsInt());
        assertEquals(1, sent.getAsJsonArray("photoPathList").size());
        assertEquals(place, sent.get("directionName").getAsString());
        // The sent position must equal the property strings exactly, with no rounding.
        assertEquals("-12.0464", sent.get("latitude").getAsString());
        assertEquals("-77.0428", sent.get("longitude").getAsString());
        assertTrue(map.isFinishing());
    }
}
