package com.tencent.qcloud.tim.uikit;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.Collections;
import java.util.List;

/**
 * A user's IM profile (face URL and nickname) for list rows. Never null: until the profile has been
 * fetched it is an empty one (no face, no nickname), and the fetch is started.
 */
public class GetUserFace {

    private final String userId;

    public GetUserFace(String userId) {
        this.userId = userId;
    }

    public TIMUserProfile init() {
        TIMUserProfile profile = TIMFriendshipManager.getInstance().queryUserProfile(userId);
        if (profile != null) {
            return profile;
        }
        TIMFriendshipManager.getInstance().getUsersProfile(Collections.singletonList(userId), true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
            }
        });
        return new TIMUserProfile();
    }
}
