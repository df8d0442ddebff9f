// Stand-in for the app's backend: its in-memory store and the reference data read from data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.obj;

final class Store {
    private Store() {
    }

    static final class User {
        String id, phone, password, nickName, headImgId, backgroundImgId, personalSignature = "", hometown = "", birthday = "";
        String latitude, longitude, lastOnlineTime, vipStartTime, vipEndTime, qqOpenId, wxOpenId, lastSignDay;
        String realName, idNumber, school, major;
        int sex, height, weight, age, charm, isNameAuthentication, isSchoolAuthentication, isInvisible, isPayToSpeak;
        int integral, coupon;
        final List<Integer> hobbies = new ArrayList<>();
        final List<String> album = new ArrayList<>(); // file ids
        final Set<String> follows = new LinkedHashSet<>(); // ids of the users this one follows
    }

    /** A dynamic, or a topic's post when topicId is set. */
    static final class Post {
        long id;
        Long topicId;
        String userId, content, latitude, longitude, directionName, publishTime;
        int isAnonymous, forward;
        final List<String> photos = new ArrayList<>(); // file ids
        final Set<String> favors = new LinkedHashSet<>();
    }

    static final class Comment {
        long id, postId, superiorId; // superiorId 0 = a top comment
        String userId, content, publishTime;
        final Set<String> favors = new LinkedHashSet<>();
    }

    static final class Topic {
        long id;
        int visits;
        String theme, photoPath, builderId, builderName, createTime;
    }

    static final class Room {
        long id;
        int groupId, isSecret, numberOfRoom;
        String groupChatId, photoId, desktopPhotoId, name, position, password = "", createUserId;
        final Set<String> fans = new LinkedHashSet<>();
    }

    static final class ChatGroup {
        int groupId;
        String chatGroupId, name, introduction, latitude, longitude, photoId, creatorId;
        final Set<String> members = new LinkedHashSet<>();
    }

    /** One line of the coupon (gift) or integral history. */
    static final class Money {
        boolean coupon;
        String userId, toUserId, time;
        int giftId, inOrOut, num;
    }

    static final class Charm {
        String userId, instruction, time;
        int getOrPay, charm;
    }

    static final class Address {
        long id;
        int isDefault;
        String userId, name, phone, province, city, region, street, detail;
    }

    static final class Collect {
        long id;
        int type;
        String userId, content, time;
    }

    static final class Chat {
        long id;
        String userId, objectUserId, time;
    }

    static final class FileRec {
        String id, path, type;
        byte[] bytes;
    }

    /** A luck draw round: charm voted per user (round 1) and the prize each user voted for (round 2). */
    static final class Draw {
        JsonObject info;
        final Map<String, Integer> charm = new LinkedHashMap<>();
        final Map<String, String> lastVote = new HashMap<>();
        final Map<String, String> prize = new LinkedHashMap<>();
    }

    static JsonObject data; // reference data
    static long seq = 1, userSeq = 10001;
    static final Map<String, User> USERS = new LinkedHashMap<>();
    static final Map<String, String> TOKENS = new HashMap<>();
    static final Map<String, String> CODES = new HashMap<>(); // SMS codes not used yet, by phone
    static final Map<Long, Post> POSTS = new LinkedHashMap<>();
    static final Map<Long, Comment> COMMENTS = new LinkedHashMap<>();
    static final Map<Long, Topic> TOPICS = new LinkedHashMap<>();
    static final Map<Long, Room> ROOMS = new LinkedHashMap<>();
    static final Map<String, ChatGroup> GROUPS = new LinkedHashMap<>();
    static final List<Money> MONEY = new ArrayList<>();
    static final List<Charm> CHARM = new ArrayList<>();
    static final Map<Long, Address> ADDRESSES = new LinkedHashMap<>();
    static final Map<Long, Collect> COLLECTS = new LinkedHashMap<>();
    static final Map<Long, Chat> CHATS = new LinkedHashMap<>();
    static final Map<String, FileRec> FILES = new HashMap<>();
    static final Map<String, FileRec> FILES_BY_PATH = new HashMap<>();
    static final Map<String, Long> SHARE_CODES = new HashMap<>();
    static final Map<Integer, Draw> DRAWS = new LinkedHashMap<>();
    static final List<JsonObject> ORDERS = new ArrayList<>();
    static final List<JsonObject> REPORTS = new ArrayList<>();
    static final SecureRandom RANDOM = new SecureRandom();

    /** Reads the reference data file (relative to the working directory, the project root). */
    static void load() {
        try {
            String file = System.getProperty("backend.data", "stubs/server/backend/data.json");
            data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend reference data not found", e);
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("files").entrySet()) {
            saveFile(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        }
        for (JsonElement e : data.getAsJsonArray("topics")) {
            JsonObject o = e.getAsJsonObject();
            Topic t = new Topic();
            t.id = seq++;
            t.theme = o.get("theme").getAsString();
            t.photoPath = o.get("photoPath").getAsString();
            t.builderName = o.get("builderName").getAsString();
            t.createTime = now();
            TOPICS.put(t.id, t);
        }
        long day = 24L * 3600 * 1000;
        for (JsonElement e : data.getAsJsonArray("luckDraws")) {
            Draw d = new Draw();
            d.info = e.getAsJsonObject().deepCopy();
            d.info.addProperty("firstRoundEndTime", time(new Date(System.currentTimeMillis()
                    + d.info.remove("firstRoundDays").getAsLong() * day)));
            d.info.addProperty("secondRoundEndTime", time(new Date(System.currentTimeMillis()
                    + d.info.remove("secondRoundDays").getAsLong() * day)));
            DRAWS.put(d.info.get("id").getAsInt(), d);
        }
    }

    static FileRec saveFile(String path, byte[] bytes) {
        FileRec f = new FileRec();
        f.id = String.valueOf(seq++);
        f.path = path == null ? "/upload/" + f.id : path;
        f.bytes = bytes;
        String p = f.path.toLowerCase();
        f.type = p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".gif") ? "image/gif" : p.endsWith(".webp") ? "image/webp"
                : p.endsWith(".m4a") || p.endsWith(".aac") ? "audio/mp4" : "application/octet-stream";
        FILES.put(f.id, f);
        FILES_BY_PATH.put(f.path, f);
        return f;
    }

    /** The path a file id is served at (the app puts its file host before it), or null. */
    static String path(String fileId) {
        FileRec f = fileId == null ? null : FILES.get(fileId);
        return f == null ? null : f.path;
    }

    /** A file id the app sent, which must name an uploaded file. */
    static String file(String fileId) {
        if (fileId == null || !FILES.containsKey(fileId)) throw new BackendServer.Fail("图片不存在");
        return fileId;
    }

    static String now() {
        return time(new Date());
    }

    static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    static String today() {
        return now().substring(0, 10);
    }

    static String random(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    static String newToken(User u) {
        String t = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        TOKENS.put(t, u.id);
        return t;
    }

    static User userByToken(String token) {
        String id = token == null ? null : TOKENS.get(token);
        return id == null ? null : USERS.get(id);
    }

    static User userByPhone(String phone) {
        for (User u : USERS.values()) if (phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    /** The user with this id; fails with msg when there is none. */
    static User user(String id) {
        User u = id == null ? null : USERS.get(id);
        if (u == null) throw new BackendServer.Fail("用户不存在");
        return u;
    }

    static User newUser(String phone, String password) {
        User u = new User();
        u.id = String.valueOf(userSeq++);
        u.phone = phone;
        u.password = password;
        u.nickName = "用户" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
        u.headImgId = FILES_BY_PATH.get("/image/head.png").id; // the default head image of data.json
        u.coupon = data.get("signUpCoupon").getAsInt();
        u.lastOnlineTime = now();
        USERS.put(u.id, u);
        return u;
    }

    /** 1 while the VIP time has not run out. */
    static int isVip(User u) {
        return u.vipEndTime != null && u.vipEndTime.compareTo(now()) > 0 ? 1 : 0;
    }

    static String lat(User u, User viewer) {
        return u.isInvisible == 1 && u != viewer ? null : u.latitude;
    }

    static String lng(User u, User viewer) {
        return u.isInvisible == 1 && u != viewer ? null : u.longitude;
    }

    static boolean mutual(User a, User b) {
        return a.follows.contains(b.id) && b.follows.contains(a.id);
    }

    static int fans(User u) {
        int n = 0;
        for (User o : USERS.values()) if (o.follows.contains(u.id)) n++;
        return n;
    }

    /** Everything about a user, as user/info and the user lists give it. */
    static JsonObject info(User u, User viewer) {
        JsonArray hobbies = new JsonArray();
        for (int h : u.hobbies) hobbies.add(obj("hobbyId", h, "hobbyName", hobbyName(h)));
        return obj("userId", u.id, "phone", u == viewer ? u.phone : null, "nickName", u.nickName, "sex", u.sex,
                "headImgId", u.headImgId, "headImgPath", path(u.headImgId),
                "backgroundImgId", u.backgroundImgId, "backgroundImgPath", path(u.backgroundImgId),
                "personalSignature", u.personalSignature, "height", u.height, "weight", u.weight,
                "hometown", u.hometown, "age", u.age, "birthday", u.birthday, "charm", u.charm,
                "isNameAuthentication", u.isNameAuthentication, "isSchoolAuthentication", u.isSchoolAuthentication,
                "isInvisible", u.isInvisible, "vipStartTime", u.vipStartTime, "vipEndTime", u.vipEndTime,
                "isVip", isVip(u), "isPayToSpeak", u.isPayToSpeak, "latitude", lat(u, viewer),
                "longitude", lng(u, viewer), "lastOnlineTime", u.lastOnlineTime, "hobbyList", hobbies);
    }

    /** A user in a short list (friends, fans, follows). */
    static JsonObject brief(User u) {
        return obj("userId", u.id, "nickName", u.nickName, "headImgPath", path(u.headImgId), "sex", u.sex,
                "age", u.age, "personalSignature", u.personalSignature, "isVip", isVip(u));
    }

    static String hobbyName(int id) {
        for (JsonElement g : data.getAsJsonArray("hobbies")) {
            for (JsonElement h : g.getAsJsonObject().getAsJsonArray("hobbyList")) {
                if (h.getAsJsonObject().get("id").getAsInt() == id) return h.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /** The reference entry of this list whose field "id" is id, or null. */
    static JsonObject ref(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Records one line of a user's coupon (gift) or integral history; the caller moves the balance. */
    static void money(boolean coupon, User u, String other, int giftId, int inOrOut, int num) {
        Money m = new Money();
        m.coupon = coupon;
        m.userId = u.id;
        m.toUserId = other;
        m.giftId = giftId;
        m.inOrOut = inOrOut;
        m.num = num;
        m.time = now();
        MONEY.add(m);
    }

    static void charm(User u, int getOrPay, int num, String instruction) {
        Charm c = new Charm();
        c.userId = u.id;
        c.getOrPay = getOrPay;
        c.charm = num;
        c.instruction = instruction;
        c.time = now();
        CHARM.add(c);
        u.charm += getOrPay == 0 ? num : -num;
    }

    /** Distance in km between two points given in degrees. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }
}
