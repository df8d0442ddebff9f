/*
 * Checks the profile edit screen and the address book against the server. The edit test puts a
 * 300×200 picture in the shared Pictures folder, picks it as the avatar through the gallery and
 * edits each field through its dialog or picker wheels. It then compares the saved values, the
 * uploaded avatar's size, the refreshed My page and the reopened edit screen. A second test
 * deletes the cropped avatar file before saving. The address test adds, edits and deletes an
 * address through AddressActivity and AddressDataActivity, reloading the list by pausing and
 * resuming.
 */
package com.fenrebex.timestory;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenrebex.timestory.activity.AddressActivity;
import com.fenrebex.timestory.activity.AddressDataActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.MineEditActivity;
import com.google.gson.JsonObject;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.type;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.AppTestSupport.mineTab;
import static com.fenrebex.timestory.ScreenSteps.row;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J25: edit my profile (MineEditActivity) with a new avatar; my addresses: add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class J25EditProfileTest {

    /**
     * Works on the most recently shown dialog, so it must be called right after the click that
     * opens the text field's dialog.
     */
    private static void typeInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_userInfo)).setText(text);
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
    }

    /** Turns the picker's shown wheels to these values and confirms. */
    private static void pick(int... values) {
        // Values go to the visible wheels in the depth-first order collectWheels finds them.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        dialog.findViewById(R.id.stub_picker_confirm).performClick();
    }

    private static void collectWheels(View view, List<NumberPicker> out) {
        // Only a NumberPicker's own visibility is checked; hidden wheels are skipped so indices
        // line up with the shown ones, and a picker's children are never searched.
        if (view instanceof NumberPicker && view.getVisibility() == View.VISIBLE) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the avatar, takes the gallery's first picture and returns the cropped file handed back. */
    private static String pickAvatar(MineEditActivity edit) {
        // The avatar button starts the gallery; the test builds it from that request, taps the
        // first grid item and passes the gallery's result code and intent back to the edit screen
        // as an activity result.
        click(edit, R.id.btn_1);
        Intent request = nextStarted();
        PictureSelectActivity gallery = Robolectric.buildActivity(PictureSelectActivity.class, request).setup().get();
        ((GridView) gallery.findViewById(R.id.stub_gallery_grid)).performItemClick(null, 0, 0);
        shadowOf(edit).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // image_Path in the result intent is the cropped file; the second test deletes it to make
        // the upload fail.
        return shadowOf(gallery).getResultIntent().getStringExtra("image_Path");
    }

    private static MineEditActivity editScreen(View minePage) {
        // The edit button on My page starts MineEditActivity; follow returns the screen built from
        // that intent.
        minePage.findViewById(R.id.ib_edit).performClick();
        return follow(MineEditActivity.class);
    }

    @Test
    public void editedProfileIsSavedAndShownOnMyPage() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "me.png"));
        String me = newUser(newPhone(), "secret1");
        MainActivity main = startLoggedIn(me);
        View page = mineTab(main);
        MineEditActivity edit = editScreen(page);
        assertEquals("", text(edit, R.id.tv_7)); // a new user has no hometown or birthday yet
        assertEquals("", text(edit, R.id.tv_9));

        pickAvatar(edit);
        click(edit, R.id.btn_2);
        typeInDialog("晚风");
        click(edit, R.id.btn_3);
        // Wheel values are not the saved values: sex 1 stays 1, height 55 is saved as 175, weight
        // 40 as 60 and age 15 as 25, and the birthday's two wheels 3 and 14 give 03/14.
        pick(1);
        click(edit, R.id.btn_4);
        typeInDialog("慢慢来");
        click(edit, R.id.btn_5);
        pick(55);
        click(edit, R.id.btn_6);
        pick(40);
        click(edit, R.id.btn_7);
        typeInDialog("杭州");
        click(edit, R.id.btn_8);
        pick(15);
        click(edit, R.id.btn_9);
        pick(3, 14);
        click(edit, R.id.btn_update_userInfo);
        // The save result is only known from the toast, so the test waits for it before reading
        // user/info.
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject info = call("user/info", me, null).getAsJsonObject("data");
        assertEquals("晚风", info.get("nickName").getAsString());
        assertEquals(1, info.get("sex").getAsInt());
        assertEquals("慢慢来", info.get("personalSignature").getAsString());
        assertEquals(175, info.get("height").getAsInt());
        assertEquals(60, info.get("weight").getAsInt());
        assertEquals("杭州", info.get("hometown").getAsString());
        assertEquals(25, info.get("age").getAsInt());
        assertEquals("03/14", info.get("birthday").getAsString());
        // The avatar is fetched from the file service path in headImgPath; the 300×200 picture
        // comes back 200×200, square at the source's height.
        BufferedImage avatar = ImageIO.read(new URL("http://file.service.example/timestory" + info.get("headImgPath").getAsString()));
        assertEquals(200, avatar.getWidth());
        assertEquals(200, avatar.getHeight());

        // Back on my page, which the edit screen asks to refresh.
        click(edit, R.id.ib_back);
        // Back starts MainActivity; delivering that intent to the running main screen makes My
        // page refresh, and the test waits for the refresh to end.
        Intent back = nextStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back);
        SwipeRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals("晚风", text(page, R.id.tv_nickName));
        // The edit screen opens again with what was saved.
        View again = editScreen(page).getWindow().getDecorView();
        // The reopened edit screen shows the saved values; the height reads with its unit, 175cm.
        assertEquals("晚风", text(again, R.id.tv_2));
        assertEquals("175cm", text(again, R.id.tv_5));
    }

    @Test
    public void refusedAvatarIsToldAndSaveCanBeTappedAgain() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "me.png"));
        MineEditActivity edit = editScreen(mineTab(startLoggedIn(newUser(newPhone(), "secret1"))));
        new File(pickAvatar(edit)).delete(); // the cropped picture is gone
        click(edit, R.id.btn_update_userInfo);
        // With the cropped file gone the save shows 请选择文件, and the save button must still be
        // clickable so the user can try again.
        waitUntil(() -> "请选择文件".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, edit.findViewById(R.id.btn_update_userInfo).isClickable());
    }

    private static void fill(AddressDataActivity screen, String detail) {
        // ids and texts pair by index; an empty detail leaves one field blank, which the save
        // refuses.
        int[] ids = {R.id.et_name, R.id.et_phone, R.id.et_province, R.id.et_city, R.id.et_region, R.id.et_street, R.id.et_detail};
        String[] texts = {"李雷", "13800000000", "浙江省", "杭州市", "西湖区", "文三路", detail};
        for (int i = 0; i < ids.length; i++) {
            type(screen, ids[i], texts[i]);
        }
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view) {
        // Holds for the tap timeout plus the long-press timeout plus 100 ms of margin, so the long
        // press fires before the finger lifts; the final idle runs what the release posts.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        long up = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addressesAreAddedEditedAndDeleted() {
        String me = newUser(newPhone(), "secret1");
        click(editScreen(mineTab(startLoggedIn(me))), R.id.btn_10);
        ActivityController<AddressActivity> addresses = Robolectric.buildActivity(AddressActivity.class, nextStarted()).setup();
        RecyclerView list = addresses.get().findViewById(R.id.rv);

        click(addresses.get(), R.id.btn_add);
        AddressDataActivity add = follow(AddressDataActivity.class);
        fill(add, "");
        click(add, R.id.btn_save);
        // With the detail blank, saving shows 还有信息未填写 and the screen stays open for the detail to
        // be typed in.
        assertEquals("还有信息未填写", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_detail, "100号");
        click(add, R.id.cb_default);
        click(add, R.id.btn_save);
        waitUntil(add::isFinishing);
        // Pausing and resuming the address list makes it load again, so it picks up the address
        // saved in the other screen.
        addresses.pause().resume();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View item = row(list, 0);
        // The name and phone are joined by two spaces; the full address joins province, city,
        // district, street and detail without separators.
        assertEquals("李雷  13800000000", text(item, R.id.tv_1));
        assertEquals("浙江省杭州市西湖区文三路100号", text(item, R.id.tv_3));
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_2).getVisibility());

        // Tapping a row opens AddressDataActivity filled with that address, so the detail field
        // starts as 100号.
        item.findViewById(R.id.rl).performClick();
        AddressDataActivity change = follow(AddressDataActivity.class);
        assertEquals("100号", text(change.getWindow().getDecorView(), R.id.et_detail));
        type(change, R.id.et_detail, "200号");
        click(change, R.id.btn_save);
        waitUntil(change::isFinishing);
        addresses.pause().resume();
        waitUntil(() -> text(row(list, 0), R.id.tv_3).endsWith("200号"));

        // A long press offers to delete, and only that.
        longPress(row(list, 0).findViewById(R.id.rl));
        // No screen was started by the long press; only the delete dialog appears, and confirming
        // it empties both the list and the server's address/list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call("address/list", me, null).getAsJsonArray("data").size());
    }
}
