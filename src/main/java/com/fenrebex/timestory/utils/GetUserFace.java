package com.fenrebex.timestory.utils;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.Collections;
import java.util.List;

/**
 * A user's IM profile (nickname and face URL). init() returns the profile already fetched; else it
 * starts the fetch and returns what that fetch has got so far (null while it is under way).
 */
public class GetUserFace {

    private final String userId;

    public GetUserFace(String userId) {
        this.userId = userId;
    }

    public TIMUserProfile init() {
        TIMUserProfile profile = TIMFriendshipManager.getInstance().queryUserProfile(userId);
        if (profile == null) {
            TIMFriendshipManager.getInstance().getUsersProfile(Collections.singletonList(userId), true, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                }
            });
            profile = TIMFriendshipManager.getInstance().queryUserProfile(userId);
        }
        return profile;
    }
}
