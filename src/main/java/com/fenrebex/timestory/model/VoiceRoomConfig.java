/*
 * Serializable set of room-entry parameters that travels as one Intent extra. Callers set its
 * public fields directly.
 */
package com.fenrebex.timestory.model;

import java.io.Serializable;

/**
 * 语音房进房参数（经 Intent "data" 传给 VoiceRoomMainActivity）
 */
public class VoiceRoomConfig implements Serializable {
    public int roomId;
    public String userId;
    public int sdkAppId;
    public String userSig;
    public int role;
    public boolean isHighQuality;
}
