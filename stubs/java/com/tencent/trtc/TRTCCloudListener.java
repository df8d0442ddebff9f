// Stand-in for the Tencent TRTC SDK (com.tencent.trtc.TRTCCloudListener): the events the in-process
// stand-in TRTCCloud delivers on the main looper.
package com.tencent.trtc;

import java.util.ArrayList;

public abstract class TRTCCloudListener {

    /** result >= 0: entered, the time it took in ms; result < 0: entering failed. */
    public void onEnterRoom(long result) {
    }

    public void onSwitchRole(int errCode, String errMsg) {
    }

    /** An anchor is in the room: one that was there on entering, entered, or switched to anchor. */
    public void onRemoteUserEnterRoom(String userId) {
    }

    /** An anchor left the room (reason 0) or switched to audience (reason 1). */
    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    /** The local user (own userId) and each remote anchor, volume 0-100; totalVolume: the loudest remote. */
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
    }

    /** code 0: the effect played to its end; code < 0: its file could not be read. */
    public void onAudioEffectFinished(int effectId, int code) {
    }
}
