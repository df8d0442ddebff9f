/*
 * Checks the my-rooms screen by filling its forms and reading the result back from the backend
 * with call. myRooms opens the screen from MainActivity, page finds a tab's fragment view by
 * class, pick sets a row on the picker wheel a form field opens, and myRoom requires exactly one
 * created room and returns it. The create-and-edit test writes a PNG into the public Pictures
 * folder first, and the picture selector is then expected to offer it as its first item.
 */
package com.fenrebex.timestory;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.MineChatRoomActivity;
import com.fenrebex.timestory.fragment.minechatroom.MineChatRoomFragment1;
import com.fenrebex.timestory.fragment.minechatroom.MineChatRoomFragment2;
import com.fenrebex.timestory.voice.VoiceRoomMainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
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
import java.util.Collections;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.settle;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J21: my rooms (MineChatRoomActivity): create a room, then edit it; the rooms I follow. */
@RunWith(RobolectricTestRunner.class)
public class J21MyRoomsTest {
    /**
     * Clock-based suffix from 0 to 99999 that keeps this run's room and user names apart in the
     * lists.
     */
    private final String tag = String.valueOf(System.nanoTime() % 100000);

    private static MineChatRoomActivity myRooms(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.ntb_horizontal)).getChildAt(4).performClick();
        main.findViewById(R.id.btn_chatRoom_mine).performClick();
        MineChatRoomActivity mine = follow(MineChatRoomActivity.class);
        settle();
        return mine;
    }

    private static View page(MineChatRoomActivity mine, Class<? extends Fragment> type) {
        // Takes the first attached fragment of that class; get() throws if none is attached.
        return mine.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /** Chooses the row of the picker the tap opened. */
    private static void pick(Dialog form, int field, int row) {
        form.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheel is searched for in the picker's whole window, and its value is set directly
        // before confirming.
        findWheel(picker.getWindow().getDecorView()).setValue(row);
        picker.findViewById(R.id.stub_picker_confirm).performClick();
    }

    private static NumberPicker findWheel(View v) {
        // Depth-first search returning the first NumberPicker found; a tree without one gives
        // null, and pick then fails on setValue.
        if (v instanceof NumberPicker) {
            return (NumberPicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker found = findWheel(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonObject myRoom(String token) {
        JsonArray rooms = call("chatroom/getCreateLiveBroadcastList", token, null).getAsJsonArray("data");
        // Fails unless the user has exactly one created room, so create and edit are both checked
        // against that one room.
        assertEquals(1, rooms.size());
        return rooms.get(0).getAsJsonObject();
    }

    @Test
    public void createThenEditMyRoom() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The gallery's item 0, clicked below, is expected to be this file.
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "cover" + tag + ".png"))) {
            out.write(AppTestSupport.PNG);
        }
        String me = newUser(newPhone(), "secret1");
        MainActivity main = startLoggedIn(me);
        MineChatRoomActivity mine = myRooms(main);
        View mineView = page(mine, MineChatRoomFragment1.class);
        assertEquals(View.VISIBLE, mineView.findViewById(R.id.ll_createRoom).getVisibility());

        mineView.findViewById(R.id.btn_create).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btn_dialog_confirm).performClick();
        // An empty form is refused with 还有信息未填写.
        assertEquals("还有信息未填写", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_groupName)).setText("我的歌房" + tag);
        pick(form, R.id.tv_pick1, 1);
        // Row 1 of the first picker reads 唱歌.
        assertEquals("唱歌", ((TextView) form.findViewById(R.id.tv_pick1)).getText().toString());
        pick(form, R.id.tv_pick2, 1);
        form.findViewById(R.id.ib_selectImg).performClick();
        Intent request = nextStarted();
        // The started gallery intent becomes a real activity; its first item is picked and its
        // result is fed back to the my-rooms screen as the answer to that request.
        PictureSelectActivity gallery = Robolectric.buildActivity(PictureSelectActivity.class, request).setup().get();
        ((GridView) gallery.findViewById(R.id.stub_gallery_grid)).performItemClick(null, 0, 0);
        shadowOf(mine).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        form.findViewById(R.id.btn_dialog_confirm).performClick();

        VoiceRoomMainActivity room = follow(VoiceRoomMainActivity.class);
        JsonObject made = myRoom(me);
        assertEquals("我的歌房" + tag, made.get("name").getAsString());
        // Row 1 in both pickers gives category 4 and 4 seats, and the room screen then has seat
        // views up to iv_img4 but none for iv_img5.
        assertEquals(4, made.get("liveBroadcastGroupId").getAsInt());
        assertEquals(4, made.get("numberOfRoom").getAsInt());
        // The room screen gets the new room's group chat id inside its ChatInfo extra.
        assertEquals(made.get("groupChatId").getAsString(), ((ChatInfo) room.getIntent().getSerializableExtra("chatInfo")).getId());
        assertNotNull(room.findViewById(R.id.iv_img4));
        assertNull(room.findViewById(R.id.iv_img5));

        View edit = page(myRooms(main), MineChatRoomFragment1.class);
        // Once a room exists, the create button reads 修改房间 and opens the same form for editing.
        assertEquals("修改房间", ((TextView) edit.findViewById(R.id.btn_create)).getText().toString());
        edit.findViewById(R.id.btn_create).performClick();
        form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btn_dialog_confirm).performClick();    // nothing picked, cover kept: not sent
        settle();
        assertEquals("还有信息未填写", ShadowToast.getTextOfLatestToast());
        assertEquals("我的歌房" + tag, myRoom(me).get("name").getAsString());
        ((EditText) form.findViewById(R.id.et_groupName)).setText("交友屋" + tag);
        pick(form, R.id.tv_pick1, 2);
        pick(form, R.id.tv_pick2, 2);
        ((CheckBox) form.findViewById(R.id.cb)).setChecked(true);
        // Ticking the box reveals the password field.
        assertEquals(View.VISIBLE, form.findViewById(R.id.et).getVisibility());
        ((EditText) form.findViewById(R.id.et)).setText("4321");
        form.findViewById(R.id.btn_dialog_confirm).performClick();
        waitUntil(() -> myRoom(me).get("name").getAsString().equals("交友屋" + tag));
        JsonObject edited = myRoom(me);
        // Row 2 in both pickers gives category 5 and 8 seats, and the password is stored as typed.
        assertEquals(5, edited.get("liveBroadcastGroupId").getAsInt());
        assertEquals(8, edited.get("numberOfRoom").getAsInt());
        assertEquals(1, edited.get("isSecret").getAsInt());
        assertEquals("4321", edited.get("password").getAsString());
        RecyclerView grid = edit.findViewById(R.id.rv);
        // The list is re-read on each check of the wait, with the main looper idled first, until
        // row 0 shows the new name.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().equals("交友屋" + tag);
        });
    }

    @Test
    public void followedRoomsTab() {
        RoomSteps r = RoomSteps.room("友" + tag, "关注屋" + tag, 3, 2);
        String me = newUser(newPhone(), "secret1");
        // The follow is made on the server only, so the tab has to load it by itself.
        call("chatroom/concern", me, "{\"liveBroadcastId\":" + r.id + "}");
        MineChatRoomActivity mine = myRooms(startLoggedIn(me));
        ((SmartTabLayout) mine.findViewById(R.id.tab)).getTabAt(1).performClick();
        RecyclerView rv = page(mine, MineChatRoomFragment2.class).findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("关注屋" + tag), J19RoomListsTest.names(rv));
    }
}
