// Stand-in for the app's backend: dynamics, topics and their posts (subTopic), comments with replies,
// likes, forwards, share codes, and the ads and lobby count from the reference data.
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.Comment;
import backend.Store.Post;
import backend.Store.Topic;
import backend.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.on;
import static backend.BackendServer.open;
import static backend.Store.COMMENTS;
import static backend.Store.POSTS;
import static backend.Store.USERS;
import static backend.Store.now;
import static backend.Store.path;

/**
 * Registers the content routes with BackendServer, each handler reading or changing the shared
 * Store maps in place. Dynamics and topic posts share POSTS and differ only by a null topicId, and
 * post(Req, boolean, ...) refuses a post of the other kind, so a dynamic cannot be reached through
 * the subTopic routes or the reverse. Comments sit in COMMENTS under their post's id; a reply to a
 * reply is filed under the top comment, so lists nest one level deep. Each list reverses the map's
 * iteration order.
 */
final class ContentApi {
    private ContentApi() {
    }

    private static final String[] POST_IDS = {"subTopicId", "dynamicsId", "topicId"};

    static void register() {
        open("setting/getDynamicsAd", r -> Store.data.get("dynamicsAd"));
        open("setting/getTopicAd", r -> Store.data.get("topicAd"));
        open("setting/getLobbyNumber", r -> new BackendServer.Res(50, "操作成功", Store.data.get("lobbyNumber")));

        // ---- dynamics ----
        on("dynamics/getAllDynamicsList", r -> feed(r.me, p -> p.topicId == null));
        on("dynamics/getConcernDynamicsList", r -> feed(r.me,
                p -> p.topicId == null && p.isAnonymous == 0 && r.me.follows.contains(p.userId)));
        on("homepage/getPersonalDynamics", r -> {
            User u = Store.user(r.s("userId"));
            return feed(r.me, p -> p.topicId == null && p.userId.equals(u.id) && (p.isAnonymous == 0 || u == r.me));
        });
        on("dynamics/getDynamicsDetail", r -> post(post(r, false, "dynamicsId"), r.me));
        on("dynamics/publish", r -> publish(r, null));
        on("dynamics/delete", r -> delete(r, post(r, false, "dynamicsId")));
        on("dynamics/forward", r -> forward(post(r, false, "dynamicsId")));
        on("dynamics/addFavor", r -> favor(post(r, false, "dynamicsId").favors, r.me, true));
        on("dynamics/cancelFavor", r -> favor(post(r, false, "dynamicsId").favors, r.me, false));
        on("dynamics/share", r -> {
            Post p = post(r, false, "dynamicsId");
            for (Map.Entry<String, Long> e : Store.SHARE_CODES.entrySet()) if (e.getValue() == p.id) return e.getKey();
            String code = Long.toString(Math.abs(Store.RANDOM.nextLong()) % 2821109907456L, 36); // up to 8 chars
            Store.SHARE_CODES.put(code, p.id);
            return code;
        });
        on("dynamics/comment/getCommentList", r -> comments(post(r, false, "dynamicsId"), r.me));
        on("dynamics/comment/publish", r -> comment(r, post(r, false, "dynamicsId")));
        on("dynamics/comment/deleteComment", r -> deleteComment(r, false));
        on("dynamics/comment/addFavor", r -> favor(comment(r, false).favors, r.me, true));
        on("dynamics/comment/cancelFavor", r -> favor(comment(r, false).favors, r.me, false));

        // ---- topics and their posts ----
        on("topic/getTopicList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Topic t : Store.TOPICS.values()) list.add(topic(t));
            Collections.reverse(list);
            return list;
        });
        on("topic/createTopic", r -> {
            Topic t = new Topic();
            t.theme = r.need("theme", "请填写话题");
            for (Topic o : Store.TOPICS.values()) if (o.theme.equals(t.theme)) throw new Fail("话题已存在");
            t.id = Store.seq++;
            t.photoPath = r.s("photoId") == null ? null : path(Store.file(r.s("photoId")));
            t.builderId = r.me.id;
            t.builderName = r.me.nickName;
            t.createTime = now();
            Store.TOPICS.put(t.id, t);
            return ok(String.valueOf(t.id), "创建成功");
        });
        on("topic/addVisit", r -> {
            topic(r).visits++;
            return null;
        });
        on("subTopic/getAllDynamicsListByTopicId", r -> {
            Topic t = topic(r);
            return feed(r.me, p -> p.topicId != null && p.topicId == t.id);
        });
        on("subTopic/publish", r -> publish(r, topic(r)));
        on("subTopic/delete", r -> delete(r, post(r, true, POST_IDS)));
        on("subTopic/forward", r -> forward(post(r, true, POST_IDS)));
        on("subTopic/addFavor", r -> favor(post(r, true, POST_IDS).favors, r.me, true));
        on("subTopic/cancelFavor", r -> favor(post(r, true, POST_IDS).favors, r.me, false));
        on("subTopic/comment/getCommentList", r -> comments(post(r, true, POST_IDS), r.me));
        on("subTopic/comment/publish", r -> comment(r, post(r, true, POST_IDS)));
        on("subTopic/comment/deleteComment", r -> deleteComment(r, true));
        on("subTopic/comment/addFavor", r -> favor(comment(r, true).favors, r.me, true));
        on("subTopic/comment/cancelFavor", r -> favor(comment(r, true).favors, r.me, false));
    }

    interface Filter {
        boolean keep(Post p);
    }

    private static List<JsonObject> feed(User viewer, Filter f) {
        List<JsonObject> list = new ArrayList<>();
        for (Post p : POSTS.values()) if (f.keep(p)) list.add(post(p, viewer));
        Collections.reverse(list);
        return list;
    }

    /** A dynamic as the feeds give it; an anonymous one hides its author's name and face from others. */
    static JsonObject post(Post p, User viewer) {
        User u = USERS.get(p.userId);
        boolean hide = p.isAnonymous == 1 && u != viewer;
        List<String> photos = new ArrayList<>();
        for (String id : p.photos) photos.add(path(id));
        int comments = 0;
        for (Comment c : COMMENTS.values()) if (c.postId == p.id) comments++;
        return obj("id", String.valueOf(p.id), "topicId", p.topicId == null ? null : String.valueOf(p.topicId),
                "userId", u.id, "userName", hide ? "匿名" : u.nickName, "userHeadImgPath", hide ? null : path(u.headImgId),
                "sex", u.sex, "isVip", Store.isVip(u), "content", p.content, "favor", p.favors.size(),
                "comment", comments, "forward", p.forward, "isAnonymous", p.isAnonymous, "photoPathList", photos,
                "publishTime", p.publishTime, "isFavorUser", !hide && viewer.follows.contains(u.id) ? 1 : 0,
                "isFavor", p.favors.contains(viewer.id) ? 1 : 0, "latitude", p.latitude, "longitude", p.longitude,
                "directionName", p.directionName);
    }

    /** The post named by the first present key: a topic's post (subTopic) or a dynamic. */
    private static Post post(Req r, boolean topicPost, String... keys) {
        Post p = POSTS.get(r.id(keys));
        if (p == null || (p.topicId != null) != topicPost) throw new Fail("该动态不存在");
        return p;
    }

    private static Object publish(Req r, Topic topic) {
        Post p = new Post();
        p.content = r.s("content") == null ? "" : r.s("content").trim();
        for (JsonElement e : r.arr("photoList")) p.photos.add(Store.file(e.getAsString()));
        if (p.content.isEmpty() && p.photos.isEmpty()) throw new Fail("内容不能为空");
        p.id = Store.seq++;
        p.topicId = topic == null ? null : topic.id;
        p.userId = r.me.id;
        p.isAnonymous = r.i("isAnonymous", 0) == 1 ? 1 : 0;
        p.latitude = r.s("latitude");
        p.longitude = r.s("longitude");
        p.directionName = r.s("directionName");
        p.publishTime = now();
        POSTS.put(p.id, p);
        return ok(String.valueOf(p.id), "发布成功");
    }

    private static Object delete(Req r, Post p) {
        if (!p.userId.equals(r.me.id)) throw new Fail("只能删除自己的动态");
        POSTS.remove(p.id);
        COMMENTS.values().removeIf(c -> c.postId == p.id);
        Store.SHARE_CODES.values().removeIf(id -> id == p.id);
        return ok(null, "删除成功");
    }

    private static Object forward(Post p) {
        p.forward++;
        return ok(p.forward, "转发成功");
    }

    private static Object favor(Set<String> favors, User me, boolean add) {
        if (add) favors.add(me.id);
        else favors.remove(me.id);
        return ok(favors.size(), add ? "点赞成功" : "已取消点赞");
    }

    private static Topic topic(Req r) {
        Topic t = Store.TOPICS.get(r.id("topicId"));
        if (t == null) throw new Fail("话题不存在");
        return t;
    }

    private static JsonObject topic(Topic t) {
        Set<String> joined = new HashSet<>();
        for (Post p : POSTS.values()) if (p.topicId != null && p.topicId == t.id) joined.add(p.userId);
        return obj("topicId", String.valueOf(t.id), "id", String.valueOf(t.id), "theme", t.theme,
                "photoPath", t.photoPath, "builderId", t.builderId, "builderName", t.builderName,
                "visitNum", t.visits, "joinNum", joined.size(), "createTime", t.createTime);
    }

    // ---- comments: top comments newest first, each with its replies oldest first ----

    private static List<JsonObject> comments(Post p, User viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (Comment c : COMMENTS.values()) {
            if (c.postId != p.id || c.superiorId != 0) continue;
            List<JsonObject> replies = new ArrayList<>();
            for (Comment d : COMMENTS.values()) if (d.superiorId == c.id) replies.add(comment(d, viewer, new ArrayList<>()));
            list.add(comment(c, viewer, replies));
        }
        Collections.reverse(list);
        return list;
    }

    private static JsonObject comment(Comment c, User viewer, List<JsonObject> replies) {
        User u = USERS.get(c.userId);
        return obj("commentId", String.valueOf(c.id), "userId", u.id, "nickName", u.nickName,
                "headImgPath", path(u.headImgId), "isVip", Store.isVip(u), "publishTime", c.publishTime,
                "content", c.content, "superiorId", c.superiorId == 0 ? "" : String.valueOf(c.superiorId),
                "favorNum", c.favors.size(), "isFavor", c.favors.contains(viewer.id) ? 1 : 0, "commentList", replies);
    }

    private static Object comment(Req r, Post p) {
        Comment c = new Comment();
        c.content = r.need("content", "评论内容不能为空");
        String sup = r.s("superiorId");
        Comment parent = null;
        try {
            parent = sup == null || sup.isEmpty() ? null : COMMENTS.get(Long.parseLong(sup));
        } catch (NumberFormatException ignored) {
            // not a comment id: a top comment
        }
        if (parent != null && parent.postId == p.id) c.superiorId = parent.superiorId == 0 ? parent.id : parent.superiorId;
        c.id = Store.seq++;
        c.postId = p.id;
        c.userId = r.me.id;
        c.publishTime = now();
        COMMENTS.put(c.id, c);
        return ok(String.valueOf(c.id), "评论成功");
    }

    /** The comment named by commentId, on a topic's post or on a dynamic. */
    private static Comment comment(Req r, boolean topicPost) {
        Comment c = COMMENTS.get(r.id("commentId"));
        Post p = c == null ? null : POSTS.get(c.postId);
        if (p == null || (p.topicId != null) != topicPost) throw new Fail("该评论不存在");
        return c;
    }

    private static Object deleteComment(Req r, boolean topicPost) {
        Comment c = comment(r, topicPost);
        if (!c.userId.equals(r.me.id)) throw new Fail("只能删除自己的评论");
        COMMENTS.values().removeIf(d -> d.id == c.id || d.superiorId == c.id);
        return ok(null, "删除成功");
    }
}
