/*
 * Walks the interest picker opened from 我的. Five tags are chosen from the full list and a sixth is
 * refused. One choice is given back by tapping it in the selected strip, its place is filled
 * again, and the five are saved. The saved order is then checked in three places: on the backend
 * through hobby/getUserHobby, on the profile's third tab, and as the preselection when the picker
 * is opened again. The helpers read texts from laid-out rows, find a tag's checkbox by its label,
 * and open the picker and wait for its list.
 */
package com.fenrebex.timestory;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrebex.timestory.activity.InterestActivity;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.google.gson.JsonElement;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.mineTab;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J31: pick up to five interests, save them, see them on the profile and preselected next time. */
@RunWith(RobolectricTestRunner.class)
public class J31InterestsTest {

    /**
     * Reads only the rows the RecyclerView has laid out, in screen order.
     */
    private static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Matches the checkbox label exactly. A tag not among the laid-out rows fails the test with
     * its name.
     */
    private static CheckBox tag(InterestActivity screen, String name) {
        RecyclerView all = screen.findViewById(R.id.rv_all);
        for (int i = 0; i < all.getChildCount(); i++) {
            CheckBox cb = all.getChildAt(i).findViewById(R.id.cb);
            if (name.contentEquals(cb.getText())) {
                return cb;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    private static InterestActivity open(View mine) {
        mine.findViewById(R.id.btn_interesting).performClick();
        InterestActivity screen = follow(InterestActivity.class);
        RecyclerView all = screen.findViewById(R.id.rv_all);
        // Waits for more than six laid-out tag rows, so the tags tapped below can be found.
        waitUntil(() -> all.getAdapter() != null && all.getChildCount() > 6);
        return screen;
    }

    @Test
    public void pickFiveSaveAndSeeThemOnTheProfile() {
        String token = newUser(newPhone(), "pw1234");
        View mine = mineTab(startLoggedIn(token));
        InterestActivity screen = open(mine);
        RecyclerView selected = screen.findViewById(R.id.rv_select);

        for (String name : new String[]{"篮球", "足球", "跑步", "游泳", "健身"}) {
            tag(screen, name).performClick();
        }
        // Five is the limit: the sixth pick is answered by a toast and its box stays unchecked.
        tag(screen, "流行").performClick();
        assertEquals("不能再选择了!", ShadowToast.getTextOfLatestToast());
        assertFalse(tag(screen, "流行").isChecked());

        // tapping a chosen one in the strip gives its place back
        waitUntil(() -> selected.getChildCount() == 5);
        // The strip row is chosen by the position of 足球 among the strip's texts.
        selected.getChildAt(texts(selected, R.id.tv_name).indexOf("足球")).findViewById(R.id.tv_name).performClick();
        assertFalse(tag(screen, "足球").isChecked());
        tag(screen, "流行").performClick();
        waitUntil(() -> selected.getChildCount() == 5);
        // The given-back tag leaves the strip and the new one goes to the end: 篮球, 跑步, 游泳, 健身, 流行.
        assertEquals(Arrays.asList("篮球", "跑步", "游泳", "健身", "流行"), texts(selected, R.id.tv_name));

        // Clearing earlier toasts, such as the limit warning, makes the wait below stop only on
        // the answer to the save.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<String> saved = new ArrayList<>();
        for (JsonElement e : call("hobby/getUserHobby", token, null).getAsJsonArray("data")) {
            saved.add(e.getAsJsonObject().get("hobbyName").getAsString());
        }
        // The backend keeps the order in which the tags were selected.
        assertEquals(Arrays.asList("篮球", "跑步", "游泳", "健身", "流行"), saved);

        mine.findViewById(R.id.btn_userInfo_mine).performClick();
        UserInfoActivity page = follow(UserInfoActivity.class);
        ((SmartTabLayout) page.findViewById(R.id.tab)).getTabAt(2).performClick();
        // The third profile tab (index 2) must list the hobbies in the saved order.
        RecyclerView hobbies = page.findViewById(R.id.rv_hobby);
        waitUntil(() -> hobbies.getChildCount() == 5);
        assertEquals(saved, texts(hobbies, R.id.tv));

        InterestActivity again = open(mine);
        RecyclerView preselected = again.findViewById(R.id.rv_select);
        waitUntil(() -> preselected.getChildCount() == 5);
        assertEquals(saved, texts(preselected, R.id.tv_name));
    }
}
