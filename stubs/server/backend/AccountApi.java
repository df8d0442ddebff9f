// Stand-in for the app's backend: accounts (SMS codes, login, registration, third-party ids), profiles,
// hobbies, follows, home pages, positions, verification, addresses, collections, instant chats, uploads.
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.on;
import static backend.BackendServer.open;
import static backend.Store.USERS;
import static backend.Store.now;
import static backend.Store.path;

final class AccountApi {
    private AccountApi() {
    }

    static void register() {
        // ---- SMS gateway, login, registration ----
        open("login/loginCode", r -> {
            String phone = phone(r);
            sendCode(phone);
            return ok(Store.userByPhone(phone) == null ? 0 : 1, "验证码已发送");
        });
        open("login/forgetCode", r -> {
            String phone = phone(r);
            if (Store.userByPhone(phone) == null) throw new Fail("手机号未注册");
            sendCode(phone);
            return ok(1, "验证码已发送");
        });
        open("login/forgetpwd", r -> {
            String phone = phone(r);
            User u = Store.userByPhone(phone);
            if (u == null) throw new Fail("手机号未注册");
            String pw = r.need("password", "请输入密码");
            checkCode(phone, r.s("phoneCode"));
            u.password = pw;
            return ok(null, "密码修改成功");
        });
        open("register", r -> {
            String phone = phone(r);
            String pw = r.need("password", "请输入密码");
            String oauth = r.s("oauthId");
            User u = Store.userByPhone(phone);
            if (u != null && oauth == null) throw new Fail("手机号已注册");
            checkCode(phone, r.s("phoneCode"));
            if (u == null) u = Store.newUser(phone, pw);
            if (oauth != null) bind(u, oauth.substring(0, 3), oauth.substring(3));
            return ok(null, "注册成功");
        });
        open("login", r -> {
            int type = r.i("type", 0);
            if (type == 0 || type == 1) {
                String phone = phone(r);
                User u = Store.userByPhone(phone);
                if (u == null) throw new Fail("手机号未注册");
                if (type == 0 && !u.password.equals(r.s("password"))) throw new Fail("密码错误");
                if (type == 1) checkCode(phone, r.s("phoneCode"));
                return ok(obj("token", Store.newToken(u)), "登录成功");
            }
            // third party: 2 WeChat (the auth code names the WeChat account), 3 QQ
            String kind = type == 2 ? "wx_" : "qq_";
            String openId = type == 2 ? r.s("code") : r.s("qqOpenId");
            if (openId == null || openId.isEmpty()) throw new Fail("参数错误");
            for (User u : USERS.values()) {
                if (openId.equals(type == 2 ? u.wxOpenId : u.qqOpenId)) return ok(obj("token", Store.newToken(u)), "登录成功");
            }
            return new BackendServer.Res(1, "请绑定手机号", kind + openId); // data: the oauthId to register with
        });
        on("login/changetoken", r -> {
            Store.TOKENS.values().remove(r.me.id);
            return obj("token", Store.newToken(r.me));
        });
        on("im/getUserSig", r -> obj("account", r.me.id, "userSig", "sig-" + r.me.id + "-" + Store.random(12)));
        on("im/queryState", r -> {
            User u = r.s("userId") == null ? r.me : Store.user(r.s("userId"));
            boolean online = Store.TOKENS.containsValue(u.id) && u.lastOnlineTime != null
                    && Store.time(new java.util.Date(System.currentTimeMillis() - 5 * 60 * 1000)).compareTo(u.lastOnlineTime) < 0;
            return obj("account", u.id, "state", online ? "Online" : "Offline");
        });
        on("user/bindthird", r -> {
            int type = r.i("type", -1);
            String openId = type == 0 ? r.s("code") : r.s("qqOpenId");
            if (openId == null || openId.isEmpty() || (type != 0 && type != 1)) throw new Fail("参数错误");
            bind(r.me, type == 0 ? "wx_" : "qq_", openId);
            return ok(null, "绑定成功");
        });

        // ---- profile ----
        on("user/info", r -> Store.info(r.me, r.me));
        on("user/modify", r -> {
            User u = r.me;
            String nick = r.s("nickName") == null ? u.nickName : r.need("nickName", "昵称不能为空");
            if (r.s("headImgId") != null && !r.s("headImgId").isEmpty()) u.headImgId = Store.file(r.s("headImgId"));
            u.nickName = nick;
            if (r.s("sex") != null) u.sex = r.i("sex", u.sex) == 1 ? 1 : 0;
            if (r.s("personalSignature") != null) u.personalSignature = r.s("personalSignature");
            u.height = r.i("height", u.height);
            u.weight = r.i("weight", u.weight);
            u.age = r.i("age", u.age);
            if (r.s("hometown") != null) u.hometown = r.s("hometown");
            if (r.s("birthday") != null) u.birthday = r.s("birthday");
            return ok(null, "修改成功");
        });
        on("user/updateBackground", r -> {
            r.me.backgroundImgId = Store.file(r.s("backgroundId"));
            return ok(null, "修改成功");
        });
        open("file/upload", r -> {
            byte[] bytes = r.files.get("file");
            if (bytes == null) throw new Fail("请选择文件");
            String name = r.fileNames.get("file");
            String folder = r.s("folder") == null ? "file" : r.s("folder").replaceAll("[^A-Za-z0-9_]", "");
            String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')).toLowerCase();
            Store.FileRec f = Store.saveFile("/" + folder + "/" + (Store.seq) + ext, bytes);
            List<JsonObject> list = new ArrayList<>();
            list.add(obj("id", f.id, "path", f.path));
            return ok(list, "上传成功");
        });

        // ---- hobbies ----
        open("hobby/List", r -> Store.data.get("hobbies"));
        on("hobby/getUserHobby", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (int h : r.me.hobbies) list.add(obj("hobbyId", h, "hobbyName", Store.hobbyName(h)));
            return list;
        });
        on("hobby/updateUserHobby", r -> {
            List<Integer> ids = new ArrayList<>();
            for (JsonElement e : r.arr("hobbyIdList")) {
                if (Store.hobbyName(e.getAsInt()) == null) throw new Fail("兴趣不存在");
                if (!ids.contains(e.getAsInt())) ids.add(e.getAsInt());
            }
            if (ids.size() > 5) throw new Fail("最多选择5个兴趣");
            r.me.hobbies.clear();
            r.me.hobbies.addAll(ids);
            return ok(null, "保存成功");
        });

        // ---- follows, friends (mutual), fans ----
        on("concern/addConcern", r -> {
            User u = Store.user(r.s("concernUserId"));
            if (u == r.me) throw new Fail("不能关注自己");
            r.me.follows.add(u.id);
            return ok(null, "关注成功");
        });
        on("concern/cancelConcern", r -> {
            r.me.follows.remove(Store.user(r.s("concernUserId")).id);
            return ok(null, "已取消关注");
        });
        on("concern/getConcernList", r -> users(r.me, 0));
        on("concern/getFansList", r -> users(r.me, 1));
        on("concern/getFriendList", r -> users(r.me, 2));
        on("concern/getDataNumber", r -> {
            int groups = 0;
            for (Store.ChatGroup g : Store.GROUPS.values()) if (g.members.contains(r.me.id)) groups++;
            return obj("concernNum", r.me.follows.size(), "friendNum", users(r.me, 2).size(),
                    "fansNum", Store.fans(r.me), "chatGroupNum", groups);
        });

        // ---- home pages ----
        on("homepage/getPersonalData", r -> {
            User u = Store.user(r.s("userId"));
            List<String> hobbies = new ArrayList<>();
            for (int h : u.hobbies) hobbies.add(Store.hobbyName(h));
            JsonObject o = Store.info(u, r.me);
            o.addProperty("backgroundImgPath", u.backgroundImgId == null ? "" : path(u.backgroundImgId));
            o.add("age", BackendServer.j(u.age == 0 ? null : u.age));
            o.add("height", BackendServer.j(u.height == 0 ? null : u.height));
            o.add("weight", BackendServer.j(u.weight == 0 ? null : u.weight));
            o.add("hobbyList", BackendServer.j(hobbies));
            o.add("school", BackendServer.j(u.school));
            o.add("major", BackendServer.j(u.major));
            o.addProperty("fansNum", Store.fans(u));
            o.addProperty("concernNum", u.follows.size());
            o.addProperty("isConcern", u == r.me ? 2 : r.me.follows.contains(u.id) ? 1 : 0);
            return o;
        });
        on("homepage/getPersonalAlbum", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (String id : Store.user(r.s("userId")).album) list.add(obj("id", id, "photoPath", path(id)));
            Collections.reverse(list);
            return list;
        });
        on("homepage/uploadPersonalAlbum", r -> {
            JsonArray ids = r.arr("photoIdList");
            if (ids.size() == 0) throw new Fail("请选择图片");
            for (JsonElement e : ids) r.me.album.add(Store.file(e.getAsString()));
            return ok(null, "上传成功");
        });

        // ---- positions ----
        on("status/updateUserStatus", r -> {
            double lat = Double.parseDouble(r.need("latitude", "参数错误"));
            double lng = Double.parseDouble(r.need("longitude", "参数错误"));
            r.me.latitude = String.valueOf(lat);
            r.me.longitude = String.valueOf(lng);
            return null;
        });
        on("status/getUserStatus", r -> {
            if (r.me.latitude == null) throw new Fail("暂无定位信息");
            double lat = Double.parseDouble(r.me.latitude), lng = Double.parseDouble(r.me.longitude);
            List<JsonObject> list = new ArrayList<>();
            for (User u : USERS.values()) {
                if (u == r.me || u.latitude == null || u.isInvisible == 1) continue;
                double km = Store.km(lat, lng, Double.parseDouble(u.latitude), Double.parseDouble(u.longitude));
                if (km >= 5) continue;
                JsonObject o = Store.brief(u);
                o.addProperty("latitude", u.latitude);
                o.addProperty("longitude", u.longitude);
                o.addProperty("lastOnlineTime", u.lastOnlineTime);
                o.addProperty("distance", Math.round(km * 100) / 100.0);
                list.add(o);
            }
            return list;
        });
        on("setting/hidePosition", r -> {
            r.me.isInvisible = 1;
            return ok(null, "已隐藏位置");
        });
        on("setting/cancelHidePosition", r -> {
            r.me.isInvisible = 0;
            return ok(null, "已显示位置");
        });
        on("side/getAllUserList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (User u : USERS.values()) list.add(Store.info(u, r.me));
            return list;
        });

        // ---- reports, verification ----
        on("setting/report", r -> {
            String content = r.need("content", "请填写举报内容");
            User u = r.s("objectUserId") == null ? null : Store.user(r.s("objectUserId")); // none: a report from 我的 -> 举报
            JsonArray photos = r.arr("photoList");
            for (JsonElement e : photos) Store.file(e.getAsString());
            Store.REPORTS.add(obj("userId", r.me.id, "objectUserId", u == null ? null : u.id, "content", content, "photoList", photos,
                    "time", now()));
            return ok(null, "举报成功");
        });
        on("authentication/identity", r -> {
            String name = r.need("realName", "请填写真实姓名");
            String number = r.need("idNumber", "请填写身份证号").toUpperCase();
            if (!idNumber(number)) throw new Fail("身份证号码有误");
            for (String k : new String[]{"positivePhotoId", "backPhotoId", "recentPhotoId"}) Store.file(r.s(k));
            r.me.realName = name;
            r.me.idNumber = number;
            r.me.isNameAuthentication = 1;
            return ok(null, "认证成功");
        });
        on("authentication/school", r -> {
            String name = r.need("realName", "请填写真实姓名");
            String school = r.need("school", "请填写学校");
            String major = r.need("major", "请填写专业");
            r.need("enrollmentYear", "请选择入学年份");
            Store.file(r.s("studentCardOrDiplomaId"));
            r.me.realName = name;
            r.me.school = school;
            r.me.major = major;
            r.me.isSchoolAuthentication = 1;
            return ok(null, "认证成功");
        });

        // ---- addresses ----
        on("address/list", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Address a : Store.ADDRESSES.values()) {
                if (!a.userId.equals(r.me.id)) continue;
                list.add(obj("id", String.valueOf(a.id), "name", a.name, "phone", a.phone, "isDefault", a.isDefault,
                        "province", a.province, "city", a.city, "region", a.region, "street", a.street, "detail", a.detail));
            }
            Collections.reverse(list);
            return list;
        });
        on("address/add", r -> {
            Store.Address a = new Store.Address();
            a.id = Store.seq++;
            a.userId = r.me.id;
            address(r, a);
            Store.ADDRESSES.put(a.id, a);
            return ok(String.valueOf(a.id), "添加成功");
        });
        on("address/modify", r -> {
            address(r, ownAddress(r));
            return ok(null, "修改成功");
        });
        on("address/remove", r -> {
            Store.ADDRESSES.remove(ownAddress(r).id);
            return ok(null, "删除成功");
        });

        // ---- collections ----
        on("collection/create", r -> {
            Store.Collect c = new Store.Collect();
            c.id = Store.seq++;
            c.userId = r.me.id;
            c.type = r.i("type", 0);
            c.content = r.need("content", "收藏内容为空");
            c.time = now();
            Store.COLLECTS.put(c.id, c);
            return ok(String.valueOf(c.id), "收藏成功");
        });
        on("collection/getCollectionList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Collect c : Store.COLLECTS.values()) {
                if (c.userId.equals(r.me.id)) list.add(obj("id", String.valueOf(c.id), "collectionId",
                        String.valueOf(c.id), "type", c.type, "content", c.content, "createTime", c.time));
            }
            Collections.reverse(list);
            return list;
        });
        on("collection/delete", r -> {
            Store.Collect c = Store.COLLECTS.get(r.id("collectionId", "id"));
            if (c == null || !c.userId.equals(r.me.id)) throw new Fail("收藏不存在");
            Store.COLLECTS.remove(c.id);
            return ok(null, "删除成功");
        });

        // ---- instant (flash) chats ----
        on("instantChat/create", r -> {
            User u = Store.user(r.s("objectUserId"));
            if (u == r.me) throw new Fail("不能和自己闪聊");
            Store.Chat c = chat(r.me, u);
            if (c == null) {
                c = new Store.Chat();
                c.id = Store.seq++;
                c.userId = r.me.id;
                c.objectUserId = u.id;
                c.time = now();
                Store.CHATS.put(c.id, c);
            }
            return ok(String.valueOf(c.id), "闪聊已开启");
        });
        on("instantChat/judgeInstantChat", r -> chat(r.me, Store.user(r.s("objectUserId"))) == null ? 0 : 1);
        on("instantChat/delete", r -> {
            Store.Chat c = chat(r.me, Store.user(r.s("objectUserId")));
            if (c == null) throw new Fail("闪聊不存在");
            Store.CHATS.remove(c.id);
            return ok(null, "删除成功");
        });
        on("instantChat/getInstantChatList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Chat c : Store.CHATS.values()) {
                String other = c.userId.equals(r.me.id) ? c.objectUserId : c.objectUserId.equals(r.me.id) ? c.userId : null;
                if (other == null) continue;
                User u = USERS.get(other);
                list.add(obj("id", String.valueOf(c.id), "userId", u.id, "nickName", u.nickName,
                        "headImgPath", path(u.headImgId), "createTime", c.time));
            }
            Collections.reverse(list);
            return list;
        });
    }

    private static String phone(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return phone;
    }

    /** The SMS gateway: keeps the code for the phone and prints it, as the phone would show it. */
    private static void sendCode(String phone) {
        String code = Store.random(6);
        BackendServer.sms().put(phone, code);
        Store.CODES.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
    }

    /** A code is good until it has been used once. */
    private static void checkCode(String phone, String code) {
        if (code == null || !code.equals(Store.CODES.get(phone))) throw new Fail("验证码错误");
        Store.CODES.remove(phone);
    }

    /** Binds a third-party account ("wx_" or "qq_" + its id) to the user. */
    private static void bind(User u, String kind, String openId) {
        if (!kind.equals("wx_") && !kind.equals("qq_")) throw new Fail("参数错误");
        boolean wx = kind.equals("wx_");
        for (User o : USERS.values()) {
            if (o != u && openId.equals(wx ? o.wxOpenId : o.qqOpenId)) throw new Fail(wx ? "该微信已绑定其他账号" : "该QQ已绑定其他账号");
        }
        if (wx) u.wxOpenId = openId;
        else u.qqOpenId = openId;
    }

    /** The users this one follows (0), its fans (1) or its friends, who follow each other (2). */
    private static List<JsonObject> users(User me, int which) {
        List<JsonObject> list = new ArrayList<>();
        for (User u : USERS.values()) {
            boolean in = which == 0 ? me.follows.contains(u.id) : which == 1 ? u.follows.contains(me.id) : Store.mutual(me, u);
            if (in && u != me) list.add(Store.brief(u));
        }
        return list;
    }

    /** Mainland resident id number: 17 digits and a check character. */
    private static boolean idNumber(String n) {
        if (!n.matches("\\d{17}[0-9X]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (n.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == n.charAt(17);
    }

    private static void address(Req r, Store.Address a) {
        a.name = r.need("name", "请填写收货人");
        a.phone = r.need("phone", "请填写手机号");
        a.province = r.s("province");
        a.city = r.s("city");
        a.region = r.s("region");
        a.street = r.s("street");
        a.detail = r.need("detail", "请填写详细地址");
        a.isDefault = r.i("isDefault", 0) == 1 ? 1 : 0;
        if (a.isDefault == 1) {
            for (Store.Address o : Store.ADDRESSES.values()) if (o != a && o.userId.equals(a.userId)) o.isDefault = 0;
        }
    }

    private static Store.Address ownAddress(Req r) {
        Store.Address a = Store.ADDRESSES.get(r.id("id"));
        if (a == null || !a.userId.equals(r.me.id)) throw new Fail("地址不存在");
        return a;
    }

    private static Store.Chat chat(User a, User b) {
        for (Store.Chat c : Store.CHATS.values()) {
            if (c.userId.equals(a.id) && c.objectUserId.equals(b.id) || c.userId.equals(b.id) && c.objectUserId.equals(a.id)) return c;
        }
        return null;
    }
}
