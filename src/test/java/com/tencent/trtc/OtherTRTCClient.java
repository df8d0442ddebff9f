package com.tencent.trtc;

/** Test set-up: another user's client of the TRTC stand-in, in the same room as the app. */
public final class OtherTRTCClient {
    private OtherTRTCClient() {
    }

    /** Enters the room as that user in that role, with the microphone on. */
    public static TRTCCloud enter(int roomId, String userId, int role) {
        TRTCCloud client = new TRTCCloud();
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.roomId = roomId;
        params.userId = userId;
        params.userSig = "sig";
        params.role = role;
        client.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VOICE_CHATROOM);
        client.startLocalAudio();
        return client;
    }
}
