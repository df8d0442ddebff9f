// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The messaging service itself: accounts with their profiles, groups with their members, each
 * user's conversations with their messages and unread counts, and blacklists. It tells the logged-in
 * client (TIMManager) what reaches that user; every callback runs on the main looper.
 * <p>
 * Four entries stand for what the real service does on its own: {@link #forceOffline()} (the user
 * logged in elsewhere), {@link #sendAs}, {@link #revokeAs} and {@link #joinAs} (another user's client
 * sends or revokes a message, or joins a group).
 */
public final class IMService {
    /** Sender of the messages the service writes itself (group tips). */
    public static final String SYSTEM = "@TIM#SYSTEM";

    private static final class Conv {
        final TIMConversationType type;
        final String peer;
        final List<TIMMessage> msgs = new ArrayList<>();
        int unread;

        Conv(TIMConversationType type, String peer) {
            this.type = type;
            this.peer = peer;
        }
    }

    private static final class Group {
        final String id;
        final String name;
        final TIMGroupAddOpt addOpt;
        final LinkedHashSet<String> members = new LinkedHashSet<>();
        /** Everything said in the group; a member who joins gets the history too. */
        final List<TIMMessage> msgs = new ArrayList<>();

        Group(String id, String name, TIMGroupAddOpt addOpt) {
            this.id = id;
            this.name = name;
            this.addOpt = addOpt;
        }
    }

    private static final Map<String, TIMUserProfile> PROFILES = new HashMap<>();
    private static final Map<String, Group> GROUPS = new HashMap<>();
    private static final Map<String, Map<String, Conv>> CONVS = new HashMap<>();
    private static final Map<String, Set<String>> BLACK = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static long seq;

    private IMService() {
    }

    /** The service kicks the logged-in user off (as when the account logs in on another device). */
    public static void forceOffline() {
        if (TIMManager.getInstance().getLoginUser() != null) {
            main(() -> TIMManager.getInstance().dispatchForceOffline());
        }
    }

    /** Another user's client sends a message; returns 0 or the error code the sender would get. */
    public static int sendAs(String sender, TIMConversationType type, String peer, TIMMessage msg) {
        return deliver(sender, type, peer, msg);
    }

    /** Another user's client revokes a message it sent through sendAs. */
    public static void revokeAs(String sender, TIMMessage msg) {
        revoke(sender, msg, null);
    }

    /** Another user's client joins a group that lets anyone in. */
    public static void joinAs(String user, String groupId) {
        openAccount(user);
        join(user, groupId, null);
    }

    // ---- messages ----

    static void send(String user, TIMConversationType type, String peer, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        int code = user == null ? 6014 : deliver(user, type, peer, msg);
        if (code == 0) {
            postValue(cb, msg);
        } else {
            msg.status = TIMMessageStatus.SendFail;
            postError(cb, code, code == 6014 ? "not logged in" : code == 10010 ? "group not found"
                    : code == 10007 ? "not group member" : code == 20007 ? "in peer's blacklist" : "empty message");
        }
    }

    private static int deliver(String sender, TIMConversationType type, String peer, TIMMessage msg) {
        List<String> receivers = new ArrayList<>();
        synchronized (IMService.class) {
            if (msg.elems.isEmpty()) {
                return 6017;
            }
            if (type == TIMConversationType.Group) {
                Group g = GROUPS.get(peer);
                if (g == null) {
                    return 10010;
                }
                if (!g.members.contains(sender)) {
                    return 10007;
                }
                receivers.addAll(g.members);
            } else {
                Set<String> black = BLACK.get(peer);
                if (black != null && black.contains(sender)) {
                    return 20007;
                }
                receivers.add(sender);
                if (!peer.equals(sender)) {
                    receivers.add(peer);
                }
            }
            msg.msgId = String.valueOf(++seq);
            msg.seq = seq;
            msg.rand = RANDOM.nextInt(Integer.MAX_VALUE);
            msg.time = System.currentTimeMillis() / 1000;
            msg.sender = sender;
            msg.owner = sender;
            msg.conversation = new TIMConversation(type, peer);
            msg.status = TIMMessageStatus.SendSucc;
            if (type == TIMConversationType.Group) {
                GROUPS.get(peer).msgs.add(msg.copyFor(null, null));
            }
            store(receivers, sender, type, peer, msg, true);
        }
        return 0;
    }

    /** Gives each receiver its own copy, counts it unread for all but the sender, tells the client. */
    private static void store(List<String> receivers, String sender, TIMConversationType type, String peer,
                              TIMMessage msg, boolean countUnread) {
        String login = TIMManager.getInstance().getLoginUser();
        for (String r : receivers) {
            String convPeer = type == TIMConversationType.C2C && !r.equals(sender) ? sender : peer;
            Conv c = conv(r, type, convPeer, true);
            TIMMessage copy = msg.copyFor(r, new TIMConversation(type, convPeer));
            c.msgs.add(copy);
            if (countUnread && !r.equals(sender)) {
                c.unread++;
            }
            if (r.equals(login)) {
                if (r.equals(sender)) {
                    main(() -> TIMManager.getInstance().dispatchRefresh());
                } else {
                    final TIMMessage out = copy.copyFor(r, copy.conversation);
                    main(() -> TIMManager.getInstance().dispatchNewMessages(Collections.singletonList(out)));
                }
            }
        }
    }

    private static void tips(Group g, TIMGroupTipsType tipsType, String opUser) {
        TIMMessage m = new TIMMessage();
        m.addElement(new TIMGroupTipsElem(tipsType, opUser));
        m.msgId = String.valueOf(++seq);
        m.seq = seq;
        m.rand = RANDOM.nextInt(Integer.MAX_VALUE);
        m.time = System.currentTimeMillis() / 1000;
        m.sender = SYSTEM;
        m.status = TIMMessageStatus.SendSucc;
        g.msgs.add(m);
        store(new ArrayList<>(g.members), SYSTEM, TIMConversationType.Group, g.id, m, false);
    }

    private static Conv conv(String user, TIMConversationType type, String peer, boolean create) {
        Map<String, Conv> map = CONVS.get(user);
        if (map == null) {
            if (!create) {
                return null;
            }
            map = new LinkedHashMap<>();
            CONVS.put(user, map);
        }
        String key = type + "/" + peer;
        Conv c = map.get(key);
        if (c == null && create) {
            c = new Conv(type, peer);
            map.put(key, c);
        }
        return c;
    }

    static synchronized void history(String user, TIMConversationType type, String peer, int count, TIMMessage lastMsg,
                                     TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> out = new ArrayList<>();
        Conv c = user == null ? null : conv(user, type, peer, false);
        if (c != null) {
            for (int i = c.msgs.size() - 1; i >= 0 && out.size() < count; i--) {
                TIMMessage m = c.msgs.get(i);
                if (lastMsg == null || m.seq < lastMsg.seq) {
                    out.add(m.copyFor(user, m.conversation));
                }
            }
        }
        postValue(cb, out);
    }

    static synchronized TIMMessage last(String user, TIMConversationType type, String peer) {
        Conv c = user == null ? null : conv(user, type, peer, false);
        if (c == null || c.msgs.isEmpty()) {
            return null;
        }
        TIMMessage m = c.msgs.get(c.msgs.size() - 1);
        return m.copyFor(user, m.conversation);
    }

    static synchronized long unread(String user, TIMConversationType type, String peer) {
        Conv c = user == null ? null : conv(user, type, peer, false);
        return c == null ? 0 : c.unread;
    }

    static synchronized void read(String user, TIMConversationType type, String peer, TIMCallBack cb) {
        Conv c = user == null ? null : conv(user, type, peer, false);
        if (c != null && c.unread > 0) {
            c.unread = 0;
            main(() -> TIMManager.getInstance().dispatchRefresh());
        }
        post(cb, 0, null);
    }

    static synchronized List<TIMConversation> conversations(String user) {
        List<Conv> list = new ArrayList<>();
        Map<String, Conv> map = user == null ? null : CONVS.get(user);
        if (map != null) {
            for (Conv c : map.values()) {
                if (!c.msgs.isEmpty()) {
                    list.add(c);
                }
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.msgs.get(b.msgs.size() - 1).seq, a.msgs.get(a.msgs.size() - 1).seq));
        List<TIMConversation> out = new ArrayList<>();
        for (Conv c : list) {
            out.add(new TIMConversation(c.type, c.peer));
        }
        return out;
    }

    static void revoke(String user, TIMMessage msg, TIMCallBack cb) {
        if (user == null || msg.msgId == null || !user.equals(msg.sender)) {
            post(cb, 6223, "only your own sent messages can be revoked");
            return;
        }
        String login = TIMManager.getInstance().getLoginUser();
        synchronized (IMService.class) {
            for (Group g : GROUPS.values()) {
                for (TIMMessage m : g.msgs) {
                    if (m.msgId.equals(msg.msgId)) {
                        m.status = TIMMessageStatus.HasRevoked;
                    }
                }
            }
            for (Map.Entry<String, Map<String, Conv>> e : CONVS.entrySet()) {
                for (Conv c : e.getValue().values()) {
                    for (TIMMessage m : c.msgs) {
                        if (m.msgId.equals(msg.msgId)) {
                            m.status = TIMMessageStatus.HasRevoked;
                            if (e.getKey().equals(login)) {
                                final TIMMessageLocator locator = new TIMMessageLocator(c.type, c.peer, m.rand, true);
                                main(() -> TIMManager.getInstance().dispatchRevoked(locator));
                            }
                        }
                    }
                }
            }
        }
        msg.status = TIMMessageStatus.HasRevoked;
        post(cb, 0, null);
    }

    // ---- accounts and profiles ----

    static synchronized void openAccount(String user) {
        if (!PROFILES.containsKey(user)) {
            TIMUserProfile p = new TIMUserProfile();
            p.identifier = user;
            PROFILES.put(user, p);
        }
    }

    static synchronized TIMUserProfile profile(String user) {
        TIMUserProfile p = PROFILES.get(user);
        return p == null ? null : p.copy();
    }

    static synchronized TIMUserProfile setProfile(String user, String nickName, String faceUrl) {
        openAccount(user);
        TIMUserProfile p = PROFILES.get(user);
        if (nickName != null) {
            p.nickName = nickName;
        }
        if (faceUrl != null) {
            p.faceUrl = faceUrl;
        }
        return p.copy();
    }

    static synchronized List<String> blackList(String user) {
        Set<String> set = user == null ? null : BLACK.get(user);
        return set == null ? new ArrayList<String>() : new ArrayList<>(set);
    }

    static synchronized List<TIMFriendResult> changeBlackList(String user, List<String> ids, boolean add) {
        List<TIMFriendResult> out = new ArrayList<>();
        if (user == null) {
            return out;
        }
        Set<String> set = BLACK.get(user);
        if (set == null) {
            set = new LinkedHashSet<>();
            BLACK.put(user, set);
        }
        for (String id : ids) {
            if (add) {
                set.add(id);
            } else {
                set.remove(id);
            }
            out.add(new TIMFriendResult(id));
        }
        return out;
    }

    // ---- groups ----

    static synchronized String createGroup(String owner, String name, TIMGroupAddOpt addOpt) {
        String id;
        do {
            StringBuilder sb = new StringBuilder("@TGS#");
            for (int i = 0; i < 9; i++) {
                sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(RANDOM.nextInt(36)));
            }
            id = sb.toString();
        } while (GROUPS.containsKey(id));
        Group g = new Group(id, name, addOpt);
        g.members.add(owner);
        GROUPS.put(id, g);
        return id;
    }

    static void join(String user, String groupId, TIMCallBack cb) {
        int code = 0;
        synchronized (IMService.class) {
            Group g = GROUPS.get(groupId);
            if (g == null && user != null) {
                // A group that exists on the real service (such as the lobby) opens on first use.
                g = new Group(groupId, groupId, TIMGroupAddOpt.TIM_GROUP_ADD_ANY);
                GROUPS.put(groupId, g);
            }
            if (user == null) {
                code = 6014;
            } else if (g.members.contains(user)) {
                code = 10013;
            } else if (g.addOpt == TIMGroupAddOpt.TIM_GROUP_ADD_FORBID) {
                code = 10014;
            } else {
                g.members.add(user);
                Conv c = conv(user, TIMConversationType.Group, groupId, true);
                c.msgs.clear();
                for (TIMMessage m : g.msgs) {
                    c.msgs.add(m.copyFor(user, new TIMConversation(TIMConversationType.Group, groupId)));
                }
                tips(g, TIMGroupTipsType.Join, user);
            }
        }
        post(cb, code, code == 6014 ? "not logged in" : code == 10013 ? "already group member" : "group does not allow joining");
    }

    static void quit(String user, String groupId, TIMCallBack cb) {
        int code = 0;
        synchronized (IMService.class) {
            Group g = GROUPS.get(groupId);
            if (g == null) {
                code = 10010;
            } else if (user == null || !g.members.contains(user)) {
                code = 10007;
            } else {
                g.members.remove(user);
                tips(g, TIMGroupTipsType.Quit, user);
            }
        }
        post(cb, code, code == 10010 ? "group not found" : "not group member");
    }

    static void members(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        List<TIMGroupMemberInfo> out = new ArrayList<>();
        synchronized (IMService.class) {
            Group g = GROUPS.get(groupId);
            if (g == null) {
                postError(cb, 10010, "group not found");
                return;
            }
            for (String m : g.members) {
                out.add(new TIMGroupMemberInfo(m));
            }
        }
        postValue(cb, out);
    }

    static synchronized List<TIMGroupDetailInfoResult> groupInfo(List<String> ids) {
        List<TIMGroupDetailInfoResult> out = new ArrayList<>();
        for (String id : ids) {
            Group g = GROUPS.get(id);
            out.add(g == null ? new TIMGroupDetailInfoResult(id, "", 0) : new TIMGroupDetailInfoResult(id, g.name, g.members.size()));
        }
        return out;
    }

    static synchronized String groupName(TIMConversationType type, String id) {
        Group g = type == TIMConversationType.Group ? GROUPS.get(id) : null;
        return g == null ? "" : g.name;
    }

    // ---- callbacks on the main looper ----

    static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void post(final TIMCallBack cb, final int code, final String desc) {
        if (cb != null) {
            main(() -> {
                if (code == 0) {
                    cb.onSuccess();
                } else {
                    cb.onError(code, desc);
                }
            });
        }
    }

    static <T> void postValue(final TIMValueCallBack<T> cb, final T value) {
        if (cb != null) {
            main(() -> cb.onSuccess(value));
        }
    }

    static void postError(final TIMValueCallBack<?> cb, final int code, final String desc) {
        if (cb != null) {
            main(() -> cb.onError(code, desc));
        }
    }
}
