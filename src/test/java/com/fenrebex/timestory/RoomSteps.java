package com.fenrebex.timestory;

import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.HashMap;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.uploadImage;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;

/** Set-up of the voice-room tests: another user's room, made as that user's own client would make it. */
final class RoomSteps {
    final String ownerToken, ownerId, groupId;
    final int id;

    private RoomSteps(String ownerToken, String ownerId, String groupId, int id) {
        this.ownerToken = ownerToken;
        this.ownerId = ownerId;
        this.groupId = groupId;
        this.id = id;
    }

    /** A new user with this nickname makes the room's IM group (logged in on IM for a moment, giving its nickname as the app does), uploads a cover and creates the room. */
    static RoomSteps room(String owner, String name, int label, int seats) {
        String token = newUser(newPhone(), "secret1");
        call("user/modify", token, "{\"nickName\":\"" + owner + "\"}");
        String ownerId = AppTestSupport.userId(token);
        String[] group = new String[1];
        TIMManager.getInstance().login(ownerId, "sig", null);
        HashMap<String, Object> profile = new HashMap<>();
        profile.put(TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK, owner);
        TIMFriendshipManager.getInstance().modifySelfProfile(profile, null);
        TIMGroupManager.getInstance().createGroup(new TIMGroupManager.CreateGroupParam("ChatRoom", name), new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess(String id) {
                group[0] = id;
            }
        });
        waitUntil(() -> group[0] != null);
        TIMManager.getInstance().logout(null);
        JsonObject reply = call("chatroom/createLiveBroadcast", token, "{\"groupChatId\":\"" + group[0] + "\",\"name\":\"" + name
                + "\",\"photoId\":\"" + uploadImage(token) + "\",\"liveBroadcastGroupId\":" + label + ",\"numberOfRoom\":" + seats
                + ",\"isSecret\":0,\"password\":\"\",\"position\":\"杭州\"}");
        return new RoomSteps(token, ownerId, group[0], reply.get("data").getAsInt());
    }
}
