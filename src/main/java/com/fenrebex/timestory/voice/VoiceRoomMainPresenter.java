/*
 * Drives a TRTC voice chat room for one screen: init joins the room with the configured
 * credentials and role, and the room listener turns room events into view updates such as the seat
 * count, who is talking and the effect state. Actions from the screen change the engine and mirror
 * music, reverb, voice-changer and volume choices into the shared SettingConfig. mBGMPath and
 * mPlayingEffects track what is playing, so late callbacks are ignored and the effect indicator
 * stays consistent, and destroy puts the engine back to defaults before leaving.
 */
package com.fenrebex.timestory.voice;

import android.content.Context;

import com.fenrebex.timestory.model.SettingConfig;
import com.fenrebex.timestory.model.VoiceRoomConfig;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 语音房 Presenter：进出房间、上下麦、麦克风与远端声音、音量、背景音乐、混响、音效、变声
 */
public class VoiceRoomMainPresenter implements VoiceRoomContract.IPresenter {

    //音量提示间隔（毫秒）和判定为说话的音量
    private static final int VOLUME_INTERVAL = 300;
    /**
     * A reported volume strictly above this counts as talking.
     */
    private static final int TALK_VOLUME = 20;

    private VoiceRoomConfig mConfig;
    private VoiceRoomContract.IView mView;
    private TRTCCloud mTRTCCloud;
    /**
     * Starts as the configured role and is flipped by switchRole; onlineNum counts the local user
     * only while the role is anchor.
     */
    private int mRole;
    /**
     * Remote users seen entering, kept without duplicates.
     */
    private final List<String> mAnchorList = new ArrayList<>();
    /**
     * Ids of effects that were started and not yet reported finished; empty means no effect sound
     * is playing.
     */
    private final Set<Integer> mPlayingEffects = new HashSet<>();
    /**
     * Incremented before each use, so ids run 1, 2, 3 within one presenter.
     */
    private int mEffectId;
    /**
     * Path of the latest playBGM request, or null; music callbacks for any other path are ignored.
     */
    private String mBGMPath;

    public VoiceRoomMainPresenter(Context context, VoiceRoomConfig config, VoiceRoomContract.IView view) {
        mConfig = config;
        mView = view;
        mRole = config.role;
    }

    @Override
    public void init(Context context) {
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        // Set before enterRoom so that the entry result reaches RoomListener.
        mTRTCCloud.setListener(new RoomListener());
        mTRTCCloud.enableAudioVolumeEvaluation(VOLUME_INTERVAL);

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = mConfig.sdkAppId;
        params.userId = mConfig.userId;
        params.userSig = mConfig.userSig;
        params.roomId = mConfig.roomId;
        params.role = mRole;
        // The loading state ends in onEnterRoom.
        mView.startLoading();
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VOICE_CHATROOM);
        // Only an anchor starts capturing; an audience member joins listen-only.
        if (mRole == TRTCCloudDef.TRTCRoleAnchor) {
            mTRTCCloud.startLocalAudio();
        }
    }

    @Override
    public void destroy() {
        // There is nothing to undo if init never ran.
        if (mTRTCCloud == null) {
            return;
        }
        mTRTCCloud.stopBGM();
        mTRTCCloud.stopAllAudioEffects();
        // Reverb and voice changer are set back to type 0 and both volumes to 100, so the next
        // room starts from these values.
        mTRTCCloud.setReverbType(0);
        mTRTCCloud.setVoiceChangerType(0);
        mTRTCCloud.setAudioCaptureVolume(100);
        mTRTCCloud.setAudioPlayoutVolume(100);
        mTRTCCloud.muteLocalAudio(false);
        mTRTCCloud.muteAllRemoteAudio(false);
        mTRTCCloud.exitRoom();
        // Cleared after exitRoom so no further events reach this presenter or its view.
        mTRTCCloud.setListener(null);
        mBGMPath = null;
        SettingConfig.getInstance().reset();
    }

    @Override
    public void enableMic(boolean enable) {
        // Needs init to have run first, since mTRTCCloud is set there.
        mTRTCCloud.muteLocalAudio(!enable);
    }

    @Override
    public void enableAudio(boolean enable) {
        mTRTCCloud.muteAllRemoteAudio(!enable);
    }

    @Override
    public int switchRole() {
        // Toggles between the two roles; for example, audience becomes anchor.
        int role = mRole == TRTCCloudDef.TRTCRoleAnchor ? TRTCCloudDef.TRTCRoleAudience : TRTCCloudDef.TRTCRoleAnchor;
        // Ended in onSwitchRole, whatever its error code.
        mView.startLoading();
        mTRTCCloud.switchRole(role);
        if (role == TRTCCloudDef.TRTCRoleAnchor) {
            //上麦后麦克风开启
            mTRTCCloud.startLocalAudio();
            mTRTCCloud.muteLocalAudio(false);
        } else {
            //下麦后停止背景音乐和音效
            if (mBGMPath != null) {
                // Also clears the music state in SettingConfig and refreshes the music view.
                stopBGM();
            }
            mTRTCCloud.stopAllAudioEffects();
            // Effects stopped here are forgotten at once, so the tracked set starts empty.
            mPlayingEffects.clear();
            mTRTCCloud.stopLocalAudio();
        }
        //界面上下麦后都显示为未静音
        mTRTCCloud.muteAllRemoteAudio(false);
        // Updated right away, so the count shown in onSwitchRole already uses the new role.
        mRole = role;
        return role;
    }

    @Override
    public void playBGM(final String path) {
        // Set before the engine call so that the callbacks can tell whether they still belong to
        // the latest request.
        mBGMPath = path;
        // Any path beginning with "http", including https, counts as online.
        final boolean isOnline = path.startsWith("http");
        mTRTCCloud.playBGM(path, new TRTCCloud.BGMNotify() {
            @Override
            public void onBGMStart(int errCode) {
                // A start report for a replaced or stopped track changes nothing; after picking A
                // and then B, every one of A's callbacks returns here.
                if (!path.equals(mBGMPath)) {
                    return;
                }
                SettingConfig config = SettingConfig.getInstance();
                // errCode 0 means playback started; any other value clears the music state and
                // shows a toast.
                if (errCode == 0) {
                    config.bgmPath = path;
                    config.isPlayingLocal = !isOnline;
                    config.isPlayingOnline = isOnline;
                } else {
                    mBGMPath = null;
                    config.bgmPath = null;
                    config.bgmDuration = 0;
                    config.isPlayingLocal = false;
                    config.isPlayingOnline = false;
                    ToastUtil.toastShortMessage("音乐播放失败");
                }
                mView.updateBGMView();
            }

            @Override
            public void onBGMProgress(long progress, long duration) {
                if (!path.equals(mBGMPath)) {
                    return;
                }
                // duration and progress arrive as long and are narrowed to int before they are
                // stored and shown.
                SettingConfig.getInstance().bgmDuration = (int) duration;
                mView.updateBGMProgress(isOnline, (int) progress);
            }

            @Override
            public void onBGMComplete(int err) {
                if (!path.equals(mBGMPath)) {
                    return;
                }
                // A natural end clears the same state as stopBGM.
                bgmStopped();
            }
        });
    }

    @Override
    public void stopBGM() {
        mTRTCCloud.stopBGM();
        bgmStopped();
    }

    /** The BGM has ended or was stopped: the settings and the view show none. */
    private void bgmStopped() {
        // Clearing mBGMPath also makes every later callback of the old track fail the path check.
        mBGMPath = null;
        SettingConfig config = SettingConfig.getInstance();
        config.bgmPath = null;
        config.bgmDuration = 0;
        config.isPlayingLocal = false;
        config.isPlayingOnline = false;
        mView.updateBGMView();
    }

    @Override
    public void setReverb(int reverbType, String reverbName) {
        mTRTCCloud.setReverbType(reverbType);
        SettingConfig.getInstance().reverbType = reverbType;
        mView.updateReverBView(reverbType, reverbName);
        // The effect indicator stays on while a reverb is set or any effect is still playing.
        mView.updateEffectView(reverbType != 0 || !mPlayingEffects.isEmpty());
    }

    @Override
    public void playEffect(String path) {
        // A fresh id on each call lets several effects overlap and be tracked separately.
        mEffectId++;
        mPlayingEffects.add(mEffectId);
        mTRTCCloud.playAudioEffect(new TRTCCloudDef.TRTCAudioEffectParam(mEffectId, path));
        // Turned off again in onAudioEffectFinished when the last effect ends and no reverb is
        // set.
        mView.updateEffectView(true);
    }

    @Override
    public void setVoiceChanger(int voiceType, String voiceName) {
        mTRTCCloud.setVoiceChangerType(voiceType);
        SettingConfig.getInstance().voiceChangerType = voiceType;
        mView.updateVoiceChangeView(voiceType, voiceName);
    }

    @Override
    public void setCaptureVolume(int volume) {
        mTRTCCloud.setAudioCaptureVolume(volume);
        // The value is stored in SettingConfig as well as set on the engine.
        SettingConfig.getInstance().captureVolume = volume;
    }

    @Override
    public void setPlayoutVolume(int volume) {
        mTRTCCloud.setAudioPlayoutVolume(volume);
        SettingConfig.getInstance().playoutVolume = volume;
    }

    private int onlineNum() {
        // Remote users plus the local user when anchor; 2 remote users with self as anchor give 3.
        return mAnchorList.size() + (mRole == TRTCCloudDef.TRTCRoleAnchor ? 1 : 0);
    }

    private class RoomListener extends TRTCCloudListener {

        @Override
        public void onEnterRoom(long result) {
            // Loading ends on both outcomes.
            mView.stopLoading();
            // A non-negative result counts as a successful entry.
            if (result >= 0) {
                mView.updateLiveView(true);
                mView.updateOnlineNum(onlineNum());
            } else {
                ToastUtil.toastShortMessage("进入房间失败");
                mView.resetSeatView();
                mView.updateLiveView(false);
            }
        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            mView.stopLoading();
            mView.updateOnlineNum(onlineNum());
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // A repeated enter report does not add the user twice, though the view is still told.
            if (!mAnchorList.contains(userId)) {
                mAnchorList.add(userId);
            }
            mView.updateAnchorEnter(userId);
            mView.updateOnlineNum(onlineNum());
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            // Removing a user who is not in the list changes nothing, but the view is still
            // updated.
            mAnchorList.remove(userId);
            mView.updateAnchorExit(userId);
            mView.updateOnlineNum(onlineNum());
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            List<String> talkList = new ArrayList<>();
            boolean selfTalk = false;
            // Splits the report: the entry matching the local userId sets selfTalk, and other
            // users above TALK_VOLUME join the list. Self at 35, A at 10 and B at 50 give selfTalk
            // true and the list [B].
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                if (mConfig.userId.equals(info.userId)) {
                    selfTalk = info.volume > TALK_VOLUME;
                } else if (info.volume > TALK_VOLUME) {
                    talkList.add(info.userId);
                }
            }
            // Sent on every report, even an empty one, so speakers who fell silent lose their
            // mark.
            mView.updateRemoteUserTalk(talkList);
            mView.updateSelfTalk(selfTalk);
        }

        @Override
        public void onAudioEffectFinished(int effectId, int code) {
            // The int is boxed and removed from the set by value.
            mPlayingEffects.remove(effectId);
            if (code != 0) {
                ToastUtil.toastShortMessage("音效播放失败");
            }
            // Only when the last effect ends does the indicator fall back to whether a reverb is
            // set.
            if (mPlayingEffects.isEmpty()) {
                mView.updateEffectView(SettingConfig.getInstance().reverbType != 0);
            }
        }
    }
}
