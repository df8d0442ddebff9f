package com.fenrebex.timestory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Scanner;

import static com.fenrebex.timestory.AppTestSupport.call;
import static com.fenrebex.timestory.AppTestSupport.newPhone;
import static com.fenrebex.timestory.AppTestSupport.newUser;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;

/** Set-up of the voice-room tests: another user's room, made as that user's own client would make it. */
final class RoomSteps {
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mN45hZAEmIY1TCqYfhqAACbKnwQuMX3oQAAAABJRU5ErkJggg==");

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
        String ownerId = call("user/info", token, null).getAsJsonObject("data").get("userId").getAsString();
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
                + "\",\"photoId\":\"" + upload(token) + "\",\"liveBroadcastGroupId\":" + label + ",\"numberOfRoom\":" + seats
                + ",\"isSecret\":0,\"password\":\"\",\"position\":\"杭州\"}");
        return new RoomSteps(token, ownerId, group[0], reply.get("data").getAsInt());
    }

    /** Uploads a small picture as the user and returns its file id. */
    static String upload(String token) {
        try {
            String b = "b" + System.nanoTime();
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.API + "file/upload").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            c.setRequestProperty("token", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"folder\"\r\n\r\nimage\r\n--" + b
                        + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"cover.png\"\r\n"
                        + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(PNG);
                out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject()
                        .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
