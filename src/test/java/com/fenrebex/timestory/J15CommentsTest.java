/*
 * Drives a dynamic's detail and comment screens under Robolectric as one signed-in user. A second
 * user seeds the dynamic, a comment and a reply through the backend API. Each UI step is checked
 * against server state read back with call. Steps run in a fixed order, and later ones rely on
 * positions set earlier: once the own comment is sent it is row 0, and the seeded comment is row
 * 1.
 */
package com.fenrebex.timestory;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrebex.timestory.activity.CommentActivity;
import com.fenrebex.timestory.activity.NearBy2ItemActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.click;
import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.startLoggedIn;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static com.fenrebex.timestory.ScreenSteps.openNewestDynamic;
import static com.fenrebex.timestory.ScreenSteps.row;
import static com.fenrebex.timestory.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J15: a dynamic's detail (like) and its comments: comment, reply, like and unlike a comment and a reply, delete own comment. */
@RunWith(RobolectricTestRunner.class)
public class J15CommentsTest {

    /**
     * Reads the comment tree from the server; each top comment's commentList holds its replies,
     * and the newest top comment comes first.
     */
    private static JsonArray comments(String token, String dynamicsId) {
        return call("dynamics/comment/getCommentList", token, "{\"dynamicsId\":\"" + dynamicsId + "\"}").getAsJsonArray("data");
    }

    @Test
    public void likeCommentReplyLikeAndDelete() {
        String other = newUser(newPhone(), "secret1");
        String me = newUser(newPhone(), "secret1");
        // The first comment's id is passed as superiorId, so the second comment becomes a reply
        // nested under it.
        String dynamicsId = call("dynamics/publish", other, "{\"content\":\"今天去看海\",\"isAnonymous\":0}").get("data").getAsString();
        String top = call("dynamics/comment/publish", other, "{\"dynamicsId\":\"" + dynamicsId + "\",\"content\":\"海很蓝\"}").get("data").getAsString();
        call("dynamics/comment/publish", other, "{\"dynamicsId\":\"" + dynamicsId + "\",\"content\":\"风也大\",\"superiorId\":\"" + top + "\"}");

        NearBy2ItemActivity detail = openNewestDynamic(startLoggedIn(me));
        assertEquals("今天去看海", text(detail, R.id.tv_content));
        // sb_like toggles, so the second click undoes the first; each state is also read from the
        // server's favor field.
        click(detail, R.id.sb_like);
        waitUntil(() -> "1".equals(text(detail, R.id.tv_favorNum)));
        assertEquals(1, call("dynamics/getDynamicsDetail", me, "{\"dynamicsId\":\"" + dynamicsId + "\"}")
                .getAsJsonObject("data").get("favor").getAsInt());
        click(detail, R.id.sb_like);
        waitUntil(() -> "0".equals(text(detail, R.id.tv_favorNum)));
        assertEquals(0, call("dynamics/getDynamicsDetail", me, "{\"dynamicsId\":\"" + dynamicsId + "\"}")
                .getAsJsonObject("data").get("favor").getAsInt());

        click(detail, R.id.sb_comment);
        CommentActivity page = follow(CommentActivity.class);
        RecyclerView rv = page.findViewById(R.id.rv);
        // Only top-level comments are rows, so the seeded reply leaves the count at 1.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);

        // An empty input is refused with a toast and nothing is posted.
        click(page, R.id.send_btn);
        assertEquals("评论内容为空!", ShadowToast.getTextOfLatestToast());

        // a comment of my own
        AppTestSupport.type(page, R.id.chat_message_input, "我也想去");
        click(page, R.id.send_btn);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("我也想去", comments(me, dynamicsId).get(0).getAsJsonObject().get("content").getAsString());

        // reply to the other's comment: it goes under that comment
        row(rv, 1).findViewById(R.id.tv_content).performClick();
        AppTestSupport.type(page, R.id.chat_message_input, "同感");
        click(page, R.id.send_btn);
        waitUntil(() -> comments(me, dynamicsId).size() == 2
                && comments(me, dynamicsId).get(1).getAsJsonObject().getAsJsonArray("commentList").size() == 2);
        waitUntil(() -> ((RecyclerView) row(rv, 1).findViewById(R.id.rv_comment)).getAdapter().getItemCount() == 2);

        // like the other's comment and its first reply, then unlike both
        View theirs = row(rv, 1);
        theirs.findViewById(R.id.sb_like).performClick();
        // Nested row 0 matches element 0 of the server's commentList checked below, whichever
        // reply that is.
        View reply = row((RecyclerView) theirs.findViewById(R.id.rv_comment), 0);
        reply.findViewById(R.id.sb_like).performClick();
        waitUntil(() -> "1".equals(text(theirs, R.id.tv_favorNum)) && "1".equals(text(reply, R.id.tv_favorNum)));
        JsonObject their = comments(me, dynamicsId).get(1).getAsJsonObject();
        assertEquals(1, their.get("favorNum").getAsInt());
        assertEquals(1, their.getAsJsonArray("commentList").get(0).getAsJsonObject().get("favorNum").getAsInt());
        theirs.findViewById(R.id.sb_like).performClick();
        reply.findViewById(R.id.sb_like).performClick();
        // Waiting for both counters to leave 1 and then asserting 0 tells a still-pending unlike
        // apart from a wrong count.
        waitUntil(() -> !"1".equals(text(theirs, R.id.tv_favorNum)) && !"1".equals(text(reply, R.id.tv_favorNum)));
        assertEquals("0", text(theirs, R.id.tv_favorNum));
        assertEquals("0", text(reply, R.id.tv_favorNum));

        // a row of mine bound again to another's comment or reply, as a scrolled list does, offers no delete
        rebindOffersNoDelete(rv, 0, 1);
        RecyclerView replies = row(rv, 1).findViewById(R.id.rv_comment);
        // Reply order is not fixed, so mine is found by its text; if 同感 is at row 1, mine is 1 and
        // the other reply is at 0.
        int mine = "同感".equals(text(row(replies, 0), R.id.tv_content)) ? 0 : 1;
        rebindOffersNoDelete(replies, mine, 1 - mine);

        // delete my reply: it leaves the list
        row(replies, mine).findViewById(R.id.ll_comment).performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, replies.getAdapter().getItemCount());
        assertEquals(1, comments(me, dynamicsId).get(1).getAsJsonObject().getAsJsonArray("commentList").size());
        // Clearing the toast keeps the next wait from matching this deletion's toast.
        ShadowToast.reset();

        // delete my comment: long press, confirm (only my own offer it)
        assertFalse(row(rv, 1).findViewById(R.id.ll_comment).hasOnLongClickListeners());
        row(rv, 0).findViewById(R.id.ll_comment).performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, comments(me, dynamicsId).size());
        assertEquals(1, rv.getAdapter().getItemCount());

        // its author deletes the dynamic: a like is refused and its count stays
        call("dynamics/delete", other, "{\"dynamicsId\":\"" + dynamicsId + "\"}");
        click(detail, R.id.sb_like);
        AppTestSupport.settle();
        assertEquals("0", text(detail, R.id.tv_favorNum));
        assertEquals("该动态不存在", ShadowToast.getTextOfLatestToast());
    }

    /** Binds the row at one position to another item, as the list does with a recycled row, then back. */
    @SuppressWarnings("unchecked")
    private static void rebindOffersNoDelete(RecyclerView rv, int from, int to) {
        // Binds the holder shown at from to the item at to directly through the adapter, as
        // recycling would. It then binds the holder back, so later steps still see the original
        // rows.
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row(rv, from));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).bindViewHolder(holder, to);
        assertFalse(holder.itemView.findViewById(R.id.ll_comment).hasOnLongClickListeners());
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).bindViewHolder(holder, from);
    }
}
