package com.tencent.qcloud.tim.uikit;

import com.tencent.imsdk.TIMUserProfile;

/**
 * A user's IM profile (face URL and nickname) for list rows. Never null: until the profile has been
 * fetched (by the app's utils.GetUserFace, which starts the fetch) it is an empty one.
 */
public class GetUserFace {

    private final String userId;

    public GetUserFace(String userId) {
        this.userId = userId;
    }

    public TIMUserProfile init() {
        TIMUserProfile profile = new com.fenrebex.timestory.utils.GetUserFace(userId).init();
        return profile != null ? profile : new TIMUserProfile();
    }
}
