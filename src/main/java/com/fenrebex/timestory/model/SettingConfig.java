/*
 * One shared holder of the voice room's audio settings. Callers read and write its public fields
 * directly, and reset() puts back the same defaults the field initialisers give.
 */
package com.fenrebex.timestory.model;

/**
 * 语音房音频设置（背景音乐、混响、变声、音量），退出房间时恢复默认
 */
public class SettingConfig {
    private static SettingConfig instance;

    public boolean isPlayingLocal;
    public boolean isPlayingOnline;
    public String bgmPath;
    public int bgmDuration;
    public int reverbType;
    public int voiceChangerType;
    public int captureVolume = 100;
    public int playoutVolume = 100;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so all
     * callers share one set of settings.
     */
    public static SettingConfig getInstance() {
        if (instance == null) {
            instance = new SettingConfig();
        }
        return instance;
    }

    public void reset() {
        isPlayingLocal = false;
        isPlayingOnline = false;
        bgmPath = null;
        bgmDuration = 0;
        reverbType = 0;
        voiceChangerType = 0;
        captureVolume = 100;
        playoutVolume = 100;
    }
}
