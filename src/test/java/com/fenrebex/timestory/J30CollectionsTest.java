/*
 * Seeds three collections for a new user through collection/create: a text (type 0), an image URL
 * (type 1) and a voice URL (type 2). It then walks the collection screen reached from the fifth
 * tab. Voice and image rows show the fixed labels 语音 and 图片 instead of their content. A tap plays
 * the voice, opens the image in PhotoViewActivity or opens the text in TextViewActivity. A long
 * press with confirmation deletes an entry, which is checked on the backend and in the adapter.
 */
package com.fenrebex.timestory;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fenrebex.timestory.activity.CollectionActivity;
import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.TextViewActivity;
import com.fenrebex.timestory.fragment.MineFragment;
import com.fenrebex.timestory.utils.VoicePlayer;
import com.tencent.qcloud.tim.uikit.component.photoview.PhotoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.ScreenSteps.find;
import static com.fenrebex.timestory.ScreenSteps.row;
import static com.fenrebex.timestory.ScreenSteps.tab;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J30: my collections (我的 -> 收藏): list, play a voice, view an image and a text, delete. */
@RunWith(RobolectricTestRunner.class)
public class J30CollectionsTest {

    @Test
    public void listPlayViewAndDelete() {
        String me = newUser(newPhone(), "secret1");
        String image = "http://file.app.example/timestory/topic/1.png";
        String voice = "http://file.app.example/timestory/voice/1.m4a";
        call("collection/create", me, "{\"type\":0,\"content\":\"晚安，明天见\"}");
        call("collection/create", me, "{\"type\":1,\"content\":\"" + image + "\"}");
        call("collection/create", me, "{\"type\":2,\"content\":\"" + voice + "\"}");
        // Robolectric's ShadowMediaPlayer plays a data source only once media info is registered
        // for it. Here that is 600 ms long with no preparation delay, so playback ends on its own
        // during the wait below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(600, 0));

        MainActivity main = startLoggedIn(me);
        // Index 4 is the tab that holds MineFragment.
        tab(main, 4);
        find(main.getSupportFragmentManager(), MineFragment.class).getView().findViewById(R.id.btn_collection).performClick();
        CollectionActivity page = follow(CollectionActivity.class);
        RecyclerView rv = page.findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter() != null);
        // Rows come in the reverse of creation order: the voice, created last, is row 0, the image
        // row 1 and the text row 2.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("语音", text(row(rv, 0), R.id.tv_content));
        assertEquals("图片", text(row(rv, 1), R.id.tv_content));

        // the voice plays to its end
        row(rv, 0).findViewById(R.id.rl_collection).performClick();
        // Playback is already running right after the tap, before any wait.
        assertTrue(VoicePlayer.getInstance().isPlaying());
        waitUntil(() -> !VoicePlayer.getInstance().isPlaying());

        // the image opens full screen, the text in its own page
        row(rv, 1).findViewById(R.id.rl_collection).performClick();
        Intent photo = nextStarted();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(image, photo.getStringExtra("image_data"));
        row(rv, 2).findViewById(R.id.rl_collection).performClick();
        TextViewActivity textPage = follow(TextViewActivity.class);
        assertEquals("晚安，明天见", text(textPage, R.id.tv_content));

        // long press, confirm: deleted on the server
        row(rv, 2).findViewById(R.id.rl_collection).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        waitUntil(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, call("collection/getCollectionList", me, null).getAsJsonArray("data").size());
        assertFalse(call("collection/getCollectionList", me, null).toString().contains("晚安"));
        // The adapter drops the item too, without the screen being reopened.
        assertEquals(2, rv.getAdapter().getItemCount());
    }
}
