/*
 * Checks the topic list on the message tab, a topic's page with its posts, liking a post and
 * publishing into the topic. It runs as a fresh user against a topic and a post that another user
 * seeds through the backend API. After each UI action, the screen values are compared with server
 * data read through the posts and topic helpers.
 */
package com.fenrebex.timestory;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.NearBy2ItemActivity;
import com.fenrebex.timestory.activity.PublishActivity;
import com.fenrebex.timestory.activity.TopicActivity;
import com.fenrebex.timestory.fragment.msg.MsgFragment2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.type;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.ScreenSteps.find;
import static com.fenrebex.timestory.ScreenSteps.pageTab;
import static com.fenrebex.timestory.ScreenSteps.row;
import static com.fenrebex.timestory.ScreenSteps.tab;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;

/** J16: the topic list (消息 -> 话题), a topic's page with its posts, liking a post, publishing into the topic. */
@RunWith(RobolectricTestRunner.class)
public class J16TopicsTest {

    /**
     * Returns the posts of one topic as the server lists them; the test reads index 0 both for the
     * seeded post and, after publishing, for the new one.
     */
    private static JsonArray posts(String token, String topicId) {
        return call("subTopic/getAllDynamicsListByTopicId", token, "{\"topicId\":\"" + topicId + "\"}").getAsJsonArray("data");
    }

    /**
     * Scans the whole topic list for the id and fails the test when no entry matches.
     */
    private static JsonObject topic(String token, String topicId) {
        for (JsonElement e : call("topic/getTopicList", token, null).getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("topicId").getAsString().equals(topicId)) return e.getAsJsonObject();
        }
        throw new AssertionError("no topic " + topicId);
    }

    @Test
    public void topicListPagePostsAndPublish() {
        String other = newUser(newPhone(), "secret1");
        // sex 1 is set on the poster so that the post row's sex label can be checked below.
        call("user/modify", other, "{\"sex\":1}");
        String me = newUser(newPhone(), "secret1");
        // A nanoTime suffix keeps the theme apart from topics left by earlier runs.
        String theme = "周末去哪" + System.nanoTime() % 100000;
        String topicId = call("topic/createTopic", other, "{\"theme\":\"" + theme + "\"}").get("data").getAsString();
        call("subTopic/publish", other, "{\"topicId\":\"" + topicId + "\",\"content\":\"去爬山\"}");

        MainActivity main = startLoggedIn(me);
        // Tab 3 of the main screen holds the message pages, and page 1 there is the topic list.
        tab(main, 3);
        MsgFragment2 topics = find(main.getSupportFragmentManager(), MsgFragment2.class);
        pageTab(topics.getParentFragment(), 1);
        waitUntil(() -> topics.rv.getAdapter() != null);
        // The new topic is expected at row 0 with one participant.
        View first = row(topics.rv, 0);
        assertEquals(theme, text(first, R.id.tv_title));
        assertEquals("1人参与", text(first, R.id.tv_joinNum));

        first.findViewById(R.id.ll).performClick();
        TopicActivity page = follow(TopicActivity.class);
        assertEquals(theme, text(page, R.id.tv_title));
        RecyclerView rv = page.findViewById(R.id.rv);
        // Opening the page counts a visit, so the wait also covers visitNum reaching 1 on the
        // server.
        waitUntil(() -> rv.getAdapter() != null && topic(me, topicId).get("visitNum").getAsInt() == 1);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("去爬山", text(row(rv, 0), R.id.tv_content));
        assertEquals("女", text(row(rv, 0), R.id.tv_sex));

        // a post's detail: like it
        row(rv, 0).findViewById(R.id.ll_nearby).performClick();
        NearBy2ItemActivity detail = follow(NearBy2ItemActivity.class);
        click(detail, R.id.sb_like);
        waitUntil(() -> "1".equals(text(detail, R.id.tv_favorNum)));
        // The like shown on the detail must also reach the post's favor count on the server.
        assertEquals(1, posts(me, topicId).get(0).getAsJsonObject().get("favor").getAsInt());

        // publish into the topic
        click(page, R.id.btn_publish);
        PublishActivity publish = follow(PublishActivity.class);
        type(publish, R.id.et, "我去海边");
        click(publish, R.id.btn_publish);
        // The publish screen finishes after a successful post; after that, the new post comes
        // first in the topic and a second participant is counted.
        waitUntil(publish::isFinishing);
        JsonObject mine = posts(me, topicId).get(0).getAsJsonObject();
        assertEquals("我去海边", mine.get("content").getAsString());
        assertEquals(2, topic(me, topicId).get("joinNum").getAsInt());
    }
}
