/*
 * Builds a small social graph through the backend and checks the four lists the 我的 tab links to.
 * Four named users are created, and follows and one group are set up with calls. The counts on the
 * 我的 tab are compared, then each list is opened in turn and its rows are read once it has filled.
 * Tapping a friend must open that user's profile, and tapping a group must open its chat. Both are
 * checked by the started intent's class and extras.
 */
package com.fenrebex.timestory;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrebex.timestory.activity.FansActivity;
import com.fenrebex.timestory.activity.FocusActivity;
import com.fenrebex.timestory.activity.FriendsActivity;
import com.fenrebex.timestory.activity.GroupActivity;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.chat.ChatActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.mineTab;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.nextStarted;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** J29: the friends (mutual), following, fans and joined-groups lists reached from 我的. */
@RunWith(RobolectricTestRunner.class)
public class J29FriendsListsTest {

    /**
     * Registers a new account and sets its nickname, so list rows can be recognised by name;
     * returns the token.
     */
    private static String user(String nickName) {
        String token = newUser(newPhone(), "pw1234");
        call("user/modify", token, "{\"nickName\":\"" + nickName + "\"}");
        return token;
    }

    /**
     * Fetches the account's own userId from user/info, the id the concern, profile and intent
     * checks use.
     */
    private static String id(String token) {
        return call("user/info", token, null).getAsJsonObject("data").get("userId").getAsString();
    }

    private static void concern(String token, String userId) {
        call("concern/addConcern", token, "{\"concernUserId\":\"" + userId + "\"}");
    }

    /** The texts of one view in each row the list shows, once the backend has answered. */
    private static List<String> rows(Activity screen, int textId) {
        RecyclerView rv = screen.findViewById(R.id.rv);
        // The list counts as filled when its adapter is set and every item has a laid-out row, so
        // items the adapter holds but has not yet shown are not missed.
        waitUntil(() -> rv.getAdapter() != null && rv.getChildCount() == rv.getAdapter().getItemCount());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void mineShowsFriendsFollowingFansAndGroups() {
        // Follows below: me follows 阿甲 and 阿乙, while 阿甲 and 阿丙 follow me. So following = 2, fans =
        // 2, and friends (both directions) = 阿甲 only = 1.
        String me = user("本人"), a = user("阿甲"), b = user("阿乙"), c = user("阿丙");
        concern(me, id(a));
        concern(me, id(b));
        concern(a, id(me));
        concern(c, id(me));
        // nanoTime makes the group id differ on each run.
        String groupId = "@TGS#" + System.nanoTime();
        call("group/addChatGroup", a, "{\"chatGroupId\":\"" + groupId + "\",\"name\":\"读书会\",\"introduction\":\"每周一本\","
                + "\"groupId\":2,\"photoId\":\"" + AppTestSupport.uploadImage(a) + "\"}");
        // me joins 阿甲's group, giving a group count of 1.
        call("group/addGroup", me, "{\"chatGroupId\":\"" + groupId + "\"}");

        View mine = mineTab(startLoggedIn(me));
        TextView focusNum = mine.findViewById(R.id.tv_focusNum);
        waitUntil(() -> "2".equals(focusNum.getText().toString()));
        // These counts are read without waiting, right after the following count has arrived.
        assertEquals("1", ((TextView) mine.findViewById(R.id.tv_friendsNum)).getText().toString());
        assertEquals("2", ((TextView) mine.findViewById(R.id.tv_fansNum)).getText().toString());
        assertEquals("1", ((TextView) mine.findViewById(R.id.tv_groupNum)).getText().toString());

        mine.findViewById(R.id.btn_friends).performClick();
        FriendsActivity friends = follow(FriendsActivity.class);
        assertEquals(Arrays.asList("阿甲"), rows(friends, R.id.tv_nickName));
        // btn_nearBy1 is found in the single friend row.
        friends.findViewById(R.id.btn_nearBy1).performClick();
        Intent page = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(id(a), page.getStringExtra("userId"));

        mine.findViewById(R.id.btn_focus).performClick();
        // Following and fans are compared as sets, so their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("阿甲", "阿乙")), new HashSet<>(rows(follow(FocusActivity.class), R.id.tv_nickName)));
        mine.findViewById(R.id.btn_fans).performClick();
        assertEquals(new HashSet<>(Arrays.asList("阿甲", "阿丙")), new HashSet<>(rows(follow(FansActivity.class), R.id.tv_nickName)));

        mine.findViewById(R.id.btn_group).performClick();
        GroupActivity groups = follow(GroupActivity.class);
        assertEquals(Arrays.asList("读书会"), rows(groups, R.id.tv_groupName));
        // rl belongs to the single group row; the chat must carry the group id as its ChatInfo id.
        groups.findViewById(R.id.rl).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId());
    }
}
