// Stand-in for the app's backend: voice rooms with labels, follows and gifts, chat groups per category,
// money (integral and coupons) with history and withdrawal, charm with history and daily sign-in,
// luck-draw rounds, and orders (created, never paid: no billing stand-in pays them).
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.ChatGroup;
import backend.Store.Room;
import backend.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.on;
import static backend.BackendServer.open;
import static backend.Store.GROUPS;
import static backend.Store.ROOMS;
import static backend.Store.USERS;
import static backend.Store.now;
import static backend.Store.path;

/**
 * Registers the room, chat group, money, charm, luck-draw and order routes, each changing the
 * shared Store collections in place. edit checks every room field before it assigns any, so a
 * failed create or update leaves the room as it was. A gift moves its price from the giver's
 * coupons to the receiver's integral, and writes three money records and one charm record. Each
 * luck-draw vote compares now() as text with the draw's end-time strings.
 */
final class RoomApi {
    private RoomApi() {
    }

    static void register() {
        // ---- voice rooms: label 1 lists every room, label 2 the followed ones ----
        open("chatroom/getLiveBroadcastGroupList", r -> Store.data.get("roomLabels"));
        on("chatroom/getLiveBroadcastList", r -> {
            int label = r.i("liveBroadcastGroupId", 1);
            List<JsonObject> list = new ArrayList<>();
            for (Room m : ROOMS.values()) {
                if (label == 1 || label == 2 && m.fans.contains(r.me.id) || m.groupId == label) list.add(room(m, r.me));
            }
            Collections.reverse(list);
            return list;
        });
        on("chatroom/getLiveBroadcastConcernList", r -> rooms(r.me, m -> m.fans.contains(r.me.id)));
        on("chatroom/getCreateLiveBroadcastList", r -> rooms(r.me, m -> m.createUserId.equals(r.me.id)));
        on("chatroom/getLiveBroadcastListByKeyword", r -> {
            String k = r.need("keyword", "请输入关键字");
            return rooms(r.me, m -> m.name.contains(k) || m.position != null && m.position.contains(k));
        });
        on("chatroom/getLiveBroadcastDetailInfo", r -> room(room(r, "liveBroadcastId"), r.me));
        on("chatroom/createLiveBroadcast", r -> {
            for (Room m : ROOMS.values()) if (m.createUserId.equals(r.me.id)) throw new Fail("您已创建过房间");
            Room m = new Room();
            m.createUserId = r.me.id;
            m.groupChatId = r.need("groupChatId", "参数错误");
            m.position = r.s("position");
            edit(r, m);
            if (m.name == null || m.photoId == null || m.groupId == 0) throw new Fail("还有信息未填写");
            m.id = Store.seq++;
            ROOMS.put(m.id, m);
            return ok(m.id, "创建成功");
        });
        on("chatroom/updateLiveBroadcast", r -> {
            edit(r, own(room(r, "id"), r.me));
            return ok(null, "修改成功");
        });
        on("chatroom/deleteLiveBroadcast", r -> {
            ROOMS.remove(own(room(r, "id"), r.me).id);
            return ok(null, "删除成功");
        });
        on("chatroom/concern", r -> {
            room(r, "liveBroadcastId").fans.add(r.me.id);
            return ok(null, "关注成功");
        });
        on("chatroom/cancelConcern", r -> {
            room(r, "liveBroadcastId").fans.remove(r.me.id);
            return ok(null, "已取消关注");
        });
        open("chatroom/getGiftList", r -> Store.data.get("gifts"));
        on("chatroom/giveGift", r -> {
            JsonObject gift = Store.ref("gifts", String.valueOf(r.i("giftId", -1)));
            if (gift == null) throw new Fail("礼物不存在");
            User to = Store.user(r.s("objectUserId"));
            if (to == r.me) throw new Fail("不能给自己送礼物");
            int id = gift.get("id").getAsInt(), price = gift.get("price").getAsInt();
            if (r.me.coupon < price) throw new Fail("余额不足，请充值");
            r.me.coupon -= price; // the giver pays in coupons, the receiver earns integral and charm
            to.integral += price;
            Store.money(true, r.me, to.id, id, 1, price);
            Store.money(true, to, r.me.id, id, 0, price);
            Store.money(false, to, r.me.id, id, 0, price);
            Store.charm(to, 0, price, "收到礼物" + gift.get("name").getAsString());
            return ok(null, "赠送成功");
        });

        // ---- chat groups per category ----
        open("group/getGroupList", r -> Store.data.get("groupCategories"));
        on("group/getChatGroupList", r -> groups(g -> g.groupId == r.i("groupId", -1)));
        on("group/getChatGroupListByKeyword", r -> {
            String k = r.need("keyword", "请输入关键字");
            return groups(g -> g.name.contains(k) || g.introduction.contains(k));
        });
        on("group/getJoinedChatGroupList", r -> groups(g -> g.members.contains(r.me.id)));
        on("group/getChatroomChatGroupList", r -> {
            List<String> ids = new ArrayList<>();
            for (Room m : ROOMS.values()) ids.add(m.groupChatId);
            return ids;
        });
        on("group/addChatGroup", r -> {
            ChatGroup g = new ChatGroup();
            g.chatGroupId = r.need("chatGroupId", "参数错误");
            if (GROUPS.containsKey(g.chatGroupId)) throw new Fail("群聊已存在");
            g.name = r.need("name", "请填写群名称");
            g.introduction = r.need("introduction", "请填写群介绍");
            g.groupId = r.i("groupId", 0);
            boolean known = false;
            for (JsonElement e : Store.data.getAsJsonArray("groupCategories")) known |= e.getAsJsonObject().get("id").getAsInt() == g.groupId;
            if (!known) throw new Fail("群分类不存在");
            g.photoId = Store.file(r.s("photoId"));
            g.latitude = r.s("latitude");
            g.longitude = r.s("longitude");
            g.creatorId = r.me.id;
            g.members.add(r.me.id);
            GROUPS.put(g.chatGroupId, g);
            return ok(null, "创建成功");
        });
        on("group/addGroup", r -> {
            group(r).members.add(r.me.id);
            return ok(null, "加入成功");
        });
        on("group/deleteChatGroup", r -> {
            ChatGroup g = group(r);
            if (g.creatorId.equals(r.me.id)) GROUPS.remove(g.chatGroupId);
            else g.members.remove(r.me.id);
            return ok(null, "已退出群聊");
        });

        // ---- money ----
        on("account/getUserAccount", r -> obj("integral", r.me.integral, "coupon", r.me.coupon));
        on("account/getCouponHistory", r -> history(r.me, true));
        on("account/getIntegralHistory", r -> history(r.me, false));
        on("account/withdraw", r -> {
            BigDecimal amount = new BigDecimal(r.need("amount", "请输入金额"));
            if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 0) throw new Fail("请输入正确的金额");
            if (amount.compareTo(BigDecimal.valueOf(r.me.integral)) > 0) throw new Fail("积分不足");
            r.me.integral -= amount.intValue();
            Store.money(false, r.me, null, 0, 1, amount.intValue());
            return ok(null, "提现申请已提交");
        });
        on("order/buy", RoomApi::order);
        on("order/openFunction", RoomApi::order);

        // ---- charm ----
        on("user/getCharm", r -> r.me.charm);
        on("charm/getCharmHistory", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Charm c : Store.CHARM) {
                if (c.userId.equals(r.me.id)) list.add(obj("getOrPay", c.getOrPay, "charm", c.charm,
                        "instruction", c.instruction, "gmtCreate", c.time));
            }
            Collections.reverse(list);
            return list;
        });
        on("user/signIn", r -> {
            if (Store.today().equals(r.me.lastSignDay)) throw new Fail("今日已签到");
            r.me.lastSignDay = Store.today();
            Store.charm(r.me, 0, 1, "每日签到");
            return ok(r.me.charm, "操作成功");
        });

        // ---- luck draws: round 1 votes charm until its end, those who voted then vote one prize ----
        on("luckDraw/getLuckDrawList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Draw d : Store.DRAWS.values()) {
                JsonObject o = d.info.deepCopy();
                o.remove("prizes");
                o.addProperty("join", d.charm.containsKey(r.me.id));
                list.add(o);
            }
            return list;
        });
        on("luckDraw/getPrizeList", r -> draw(r).info.get("prizes"));
        on("luckDraw/voteCharm", r -> {
            Store.Draw d = draw(r);
            int n = r.i("charm", 0);
            if (now().compareTo(d.info.get("firstRoundEndTime").getAsString()) > 0) throw new Fail("第一轮投票已结束");
            if (n <= 0) throw new Fail("请输入投票数");
            if (n > r.me.charm) throw new Fail("魅力值不足");
            Store.charm(r.me, 1, n, "投票第" + d.info.get("id").getAsInt() + "期");
            d.charm.merge(r.me.id, n, Integer::sum);
            d.lastVote.put(r.me.id, now());
            return ok(null, "投票成功");
        });
        on("luckDraw/getQualifications", r -> {
            Store.Draw d = draw(r);
            return d.prize.containsKey(r.me.id) ? 2 : d.charm.containsKey(r.me.id) ? 1 : 0;
        });
        on("luckDraw/votePrize", r -> {
            Store.Draw d = draw(r);
            String prize = r.need("prizeId", "参数错误");
            boolean known = false;
            for (JsonElement e : d.info.getAsJsonArray("prizes")) known |= e.getAsJsonObject().get("id").getAsString().equals(prize);
            if (!known) throw new Fail("奖品不存在");
            if (now().compareTo(d.info.get("secondRoundEndTime").getAsString()) > 0) throw new Fail("投票已结束");
            if (!d.charm.containsKey(r.me.id)) throw new Fail("无投票资格");
            if (d.prize.containsKey(r.me.id)) throw new Fail("已投票");
            d.prize.put(r.me.id, prize);
            return ok(null, "投票成功");
        });
        on("luckDraw/getUserRank", r -> {
            Store.Draw d = draw(r);
            List<Map.Entry<String, Integer>> votes = new ArrayList<>(d.charm.entrySet());
            votes.sort((a, b) -> b.getValue() - a.getValue());
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, Integer> e : votes.subList(0, Math.min(3, votes.size()))) {
                User u = USERS.get(e.getKey());
                list.add(obj("userId", u.id, "name", u.nickName, "photoPath", path(u.headImgId), "charm", e.getValue(),
                        "voteTime", d.lastVote.get(u.id)));
            }
            return list;
        });
        on("luckDraw/getPrizeRank", r -> {
            Store.Draw d = draw(r);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : d.info.getAsJsonArray("prizes")) {
                String id = e.getAsJsonObject().get("id").getAsString();
                list.add(obj("id", id, "name", e.getAsJsonObject().get("name").getAsString(),
                        "voteNumber", Collections.frequency(d.prize.values(), id)));
            }
            list.sort((a, b) -> b.get("voteNumber").getAsInt() - a.get("voteNumber").getAsInt());
            return list;
        });
    }

    interface Filter<T> {
        boolean keep(T t);
    }

    /** A room as the lists give it; nothing the app sends sets its subtitle, so that stays empty. */
    private static JsonObject room(Room m, User viewer) {
        return obj("id", m.id, "liveBroadcastGroupId", m.groupId, "groupChatId", m.groupChatId, "photoId", m.photoId,
                "photoPath", path(m.photoId), "desktopPhotoId", m.desktopPhotoId, "desktopPhotoPath", path(m.desktopPhotoId),
                "name", m.name, "subTitle", "", "introduction", "", "position", m.position, "isSecret", m.isSecret,
                "password", m.password, "numberOfRoom", m.numberOfRoom, "createUserId", m.createUserId,
                "isConcern", m.fans.contains(viewer.id) ? 1 : 0, "fansNum", m.fans.size());
    }

    private static List<JsonObject> rooms(User viewer, Filter<Room> f) {
        List<JsonObject> list = new ArrayList<>();
        for (Room m : ROOMS.values()) if (f.keep(m)) list.add(room(m, viewer));
        Collections.reverse(list);
        return list;
    }

    private static Room room(Req r, String key) {
        Room m = ROOMS.get(r.id(key));
        if (m == null) throw new Fail("房间不存在");
        return m;
    }

    private static Room own(Room m, User me) {
        if (!m.createUserId.equals(me.id)) throw new Fail("只有房主可以修改房间");
        return m;
    }

    /** Applies the room fields the request carries, all or none. */
    private static void edit(Req r, Room m) {
        String name = r.s("name") == null ? m.name : r.need("name", "请填写房间名");
        String photo = r.s("photoId") == null ? m.photoId : Store.file(r.s("photoId"));
        String desk = r.s("desktopPhotoId") == null || r.s("desktopPhotoId").isEmpty() ? m.desktopPhotoId
                : Store.file(r.s("desktopPhotoId"));
        int label = r.s("liveBroadcastGroupId") == null ? m.groupId : r.i("liveBroadcastGroupId", 0);
        if (label != m.groupId && (label <= 2 || Store.ref("roomLabels", String.valueOf(label)) == null)) {
            throw new Fail("房间分类不存在");
        }
        int seats = r.s("numberOfRoom") == null ? m.numberOfRoom : r.i("numberOfRoom", 0);
        if (seats != 2 && seats != 4 && seats != 8) throw new Fail("房间人数只能是2、4或8");
        String password = r.s("password") == null ? m.password : r.s("password");
        int secret = r.s("isSecret") == null ? m.isSecret : r.i("isSecret", 0) == 1 ? 1 : 0;
        if (secret == 1 && password.isEmpty()) throw new Fail("请设置房间密码");
        m.name = name;
        m.photoId = photo;
        m.desktopPhotoId = desk;
        m.groupId = label;
        m.numberOfRoom = seats;
        m.password = password;
        m.isSecret = secret;
    }

    private static List<JsonObject> groups(Filter<ChatGroup> f) {
        List<JsonObject> list = new ArrayList<>();
        for (ChatGroup g : GROUPS.values()) {
            if (!f.keep(g)) continue;
            list.add(obj("id", g.chatGroupId, "chatGroupId", g.chatGroupId, "groupId", g.groupId, "name", g.name,
                    "introduction", g.introduction, "latitude", g.latitude, "longitude", g.longitude,
                    "photoPath", path(g.photoId), "path", path(g.photoId), "memberNum", g.members.size()));
        }
        Collections.reverse(list);
        return list;
    }

    private static ChatGroup group(Req r) {
        ChatGroup g = GROUPS.get(r.need("chatGroupId", "参数错误"));
        if (g == null) throw new Fail("群聊不存在");
        return g;
    }

    private static List<JsonObject> history(User me, boolean coupon) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Money m : Store.MONEY) {
            if (m.coupon == coupon && m.userId.equals(me.id)) list.add(obj("userId", m.userId, "toUserId", m.toUserId,
                    "giftId", m.giftId, "inOrOut", m.inOrOut, "num", m.num, "time", m.time));
        }
        Collections.reverse(list);
        return list;
    }

    private static Store.Draw draw(Req r) {
        Store.Draw d = Store.DRAWS.get(r.i("luckDrawId", -1));
        if (d == null) throw new Fail("活动不存在");
        return d;
    }

    /**
     * Creates an order for goods or a recharge and answers what the billing SDK needs to start paying it:
     * WeChat (payMethod 1) the prepay fields, Alipay (0) the order string. Nothing ever pays it.
     */
    private static Object order(Req r) {
        int method = r.i("payMethod", -1);
        if (method != 0 && method != 1) throw new Fail("请选择支付方式");
        String subject;
        BigDecimal amount;
        if (r.s("goodsId") != null) {
            JsonObject goods = Store.ref("goods", r.s("goodsId"));
            if (goods == null) throw new Fail("商品不存在");
            subject = goods.get("name").getAsString();
            amount = goods.get("price").getAsBigDecimal();
        } else {
            amount = new BigDecimal(r.need("rechargeAmount", "请输入充值金额").trim());
            if (amount.signum() <= 0) throw new Fail("请输入正确的金额");
            subject = "充值" + amount.toPlainString() + "点券";
        }
        String no = Store.today().replace("-", "") + Store.random(10);
        Store.ORDERS.add(obj("orderNo", no, "userId", r.me.id, "goodsId", r.s("goodsId"), "subject", subject,
                "amount", amount, "payMethod", method, "status", "unpaid", "createTime", now()));
        // The prepayId and sign here are made locally, and the sign is random; with WeChat Pay the
        // prepay id comes from WeChat's order call and the sign is computed over the other fields.
        // The Alipay string below likewise carries no app id or signature.
        if (method == 1) {
            return obj("partnerId", "backend", "prepayId", "wx" + no, "nonceStr", Store.random(16),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Store.random(32), "orderNo", no);
        }
        return "out_trade_no=" + no + "&subject=" + subject + "&total_amount=" + amount.toPlainString()
                + "&method=alipay.trade.app.pay";
    }
}
