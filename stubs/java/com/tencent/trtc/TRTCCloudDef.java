// Stand-in for the Tencent TRTC SDK (com.tencent.trtc.TRTCCloudDef): the roles, scene and parameter
// types used with the in-process audio-room stand-in TRTCCloud.
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTCRoleAnchor = 20;
    public static final int TRTCRoleAudience = 21;

    public static final int TRTC_APP_SCENE_VOICE_CHATROOM = 3;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public int role;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    public static class TRTCAudioEffectParam {
        public int effectId;
        public String path;

        public TRTCAudioEffectParam(int effectId, String path) {
            this.effectId = effectId;
            this.path = path;
        }
    }
}
