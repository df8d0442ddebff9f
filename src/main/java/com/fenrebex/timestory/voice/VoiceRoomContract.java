/*
 * Pairs the voice-room screen with its presenter: the screen calls IPresenter for room, mic, music
 * and effect actions, and the presenter reports results back through IView.
 */
package com.fenrebex.timestory.voice;

import android.content.Context;

import java.util.List;

/**
 * 语音房界面与 Presenter 的约定
 */
public class VoiceRoomContract {

    public interface IView {
        /** 麦上人数 */
        void updateOnlineNum(int num);

        /** 进房成功 true，失败 false */
        void updateLiveView(boolean enable);

        /** 正在说话的远端主播 */
        void updateRemoteUserTalk(List<String> userIdList);

        /**
         * Whether the local user's volume is currently above the talk threshold.
         */
        void updateSelfTalk(boolean isTalk);

        /** 背景音乐开始或停止，状态见 SettingConfig */
        void updateBGMView();

        /**
         * reverb is the type that was set; reverbName is passed through for display.
         */
        void updateReverBView(int reverb, String reverbName);

        /** time：已播放的毫秒数 */
        void updateBGMProgress(boolean isOnlineMusic, int time);

        void updateVoiceChangeView(int voiceType, String voiceName);

        /** 混响或音效开启 */
        void updateEffectView(boolean isEnable);

        /**
         * In VoiceRoomMainPresenter, stopLoading follows startLoading once a room entry or a role
         * switch is answered.
         */
        void stopLoading();

        void startLoading();

        void resetSeatView();

        void updateAnchorEnter(String userId);

        void updateAnchorExit(String userId);
    }

    public interface IPresenter {
        /**
         * In VoiceRoomMainPresenter, init sets up the audio engine that the other calls use, so it
         * must run first.
         */
        void init(Context context);

        void destroy();

        void enableMic(boolean enable);

        void enableAudio(boolean enable);

        /** 上麦/下麦，返回新的角色 */
        int switchRole();

        void playBGM(String path);

        void stopBGM();

        void setReverb(int reverbType, String reverbName);

        void playEffect(String path);

        void setVoiceChanger(int voiceType, String voiceName);

        void setCaptureVolume(int volume);

        void setPlayoutVolume(int volume);
    }
}
