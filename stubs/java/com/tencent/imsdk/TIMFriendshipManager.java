// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Profiles (with the client's cache of those already fetched) and the login user's blacklist. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> cache = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** The profile as last fetched, or null when this client has not fetched it yet. */
    public synchronized TIMUserProfile queryUserProfile(String identifier) {
        TIMUserProfile p = cache.get(identifier);
        return p == null ? null : p.copy();
    }

    /** Fetches the profiles of the accounts the service holds; unknown ids are left out. */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> result = new ArrayList<>();
        for (String id : identifiers) {
            TIMUserProfile p = IMService.profile(id);
            if (p != null) {
                synchronized (this) {
                    cache.put(id, p.copy());
                }
                result.add(p);
            }
        }
        IMService.postValue(cb, result);
    }

    /** Keys TIM_PROFILE_TYPE_KEY_NICK and TIM_PROFILE_TYPE_KEY_FACEURL. */
    public void modifySelfProfile(HashMap<String, Object> profile, TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            IMService.post(cb, 6014, "not logged in");
            return;
        }
        Object nick = profile.get(TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK);
        Object face = profile.get(TIMUserProfile.TIM_PROFILE_TYPE_KEY_FACEURL);
        TIMUserProfile p = IMService.setProfile(user, nick == null ? null : nick.toString(), face == null ? null : face.toString());
        synchronized (this) {
            cache.put(user, p);
        }
        IMService.post(cb, 0, null);
    }

    public void getBlackList(TIMValueCallBack<List<TIMFriend>> cb) {
        List<TIMFriend> list = new ArrayList<>();
        for (String id : IMService.blackList(TIMManager.getInstance().getLoginUser())) {
            list.add(new TIMFriend(id));
        }
        IMService.postValue(cb, list);
    }

    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> cb) {
        IMService.postValue(cb, IMService.changeBlackList(TIMManager.getInstance().getLoginUser(), identifiers, true));
    }

    public void deleteBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> cb) {
        IMService.postValue(cb, IMService.changeBlackList(TIMManager.getInstance().getLoginUser(), identifiers, false));
    }

    synchronized void clearCache() {
        cache.clear();
    }
}
