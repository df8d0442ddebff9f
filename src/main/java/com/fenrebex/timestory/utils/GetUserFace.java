package com.fenrebex.timestory.utils;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.Collections;
import java.util.List;

/**
 * A user's IM profile (nickname and face URL). init() returns the profile already fetched, or null
 * the first time, when it starts the fetch so that later calls find it.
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
        }
        return profile;
    }
}
