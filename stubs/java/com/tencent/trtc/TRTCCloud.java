// Stand-in for the Tencent TRTC SDK (com.tencent.trtc.TRTCCloud): the audio engine and its room server,
// in-process and silent. Rooms are a table in this class: a client enters and leaves a room as anchor or
// audience and hears of the other anchors entering, leaving and switching roles. The local microphone's
// level (0-100) is the system property trtc.mic.level (no microphone here; default 0), scaled by the
// capture volume; anchors with local audio on and unmuted send it, and volume reports go out every
// evaluation interval while in a room. BGM and sound effects are timed by their file's duration
// (MediaMetadataRetriever, else a WAV file's own header), with BGM progress every second. No sound
// is made. Every event reaches the listener on the main looper.
package com.tencent.trtc;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRTCCloud {

    public interface BGMNotify {
        /** errCode 0: playing; < 0: the file could not be read. */
        void onBGMStart(int errCode);

        void onBGMProgress(long progress, long duration);

        void onBGMComplete(int err);
    }

    private static final Map<Integer, List<TRTCCloud>> ROOMS = new HashMap<>();
    private static final int BGM_PROGRESS_INTERVAL = 1000;
    private static TRTCCloud sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener mListener;

    private String mUserId;
    private int mRoomId;
    private boolean mInRoom;
    private int mRole = TRTCCloudDef.TRTCRoleAudience;
    private boolean mLocalAudio;
    private boolean mLocalMuted;
    private boolean mRemoteMuted;
    private int mCaptureVolume = 100;
    private int mPlayoutVolume = 100;
    private int mReverbType;
    private int mVoiceChangerType;

    private int mVolumeInterval;
    private final Runnable mVolumeTask = new Runnable() {
        @Override
        public void run() {
            reportVolumes();
            mHandler.postDelayed(this, mVolumeInterval);
        }
    };

    private Runnable mBGMTask;
    private final Map<Integer, Runnable> mEffectTasks = new HashMap<>();

    /** One client of the room server; the app uses sharedInstance, a second client is another user. */
    TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (mInRoom) {
            exitRoom();
        }
        final long start = SystemClock.elapsedRealtime();
        if (params.roomId <= 0 || TextUtils.isEmpty(params.userId)) {
            deliver(new Event() {
                @Override
                public void to(TRTCCloudListener l) {
                    l.onEnterRoom(-1);
                }
            });
            return;
        }
        mUserId = params.userId;
        mRole = params.role;
        mRoomId = params.roomId;
        mInRoom = true;
        List<TRTCCloud> others = othersInRoom();
        synchronized (ROOMS) {
            List<TRTCCloud> room = ROOMS.get(mRoomId);
            if (room == null) {
                room = new ArrayList<>();
                ROOMS.put(mRoomId, room);
            }
            room.add(this);
        }
        deliver(new Event() {
            @Override
            public void to(TRTCCloudListener l) {
                l.onEnterRoom(SystemClock.elapsedRealtime() - start);
            }
        });
        for (TRTCCloud other : others) {
            if (other.mRole == TRTCCloudDef.TRTCRoleAnchor) {
                deliverEnter(this, other.mUserId);
            }
            if (mRole == TRTCCloudDef.TRTCRoleAnchor) {
                deliverEnter(other, mUserId);
            }
        }
        scheduleVolumes();
    }

    /**
     * No onExitRoom reaches this client's own listener when it leaves, unlike the TRTC SDK, where
     * exitRoom ends with onExitRoom.
     */
    public void exitRoom() {
        if (!mInRoom) {
            return;
        }
        List<TRTCCloud> others = othersInRoom();
        synchronized (ROOMS) {
            List<TRTCCloud> room = ROOMS.get(mRoomId);
            room.remove(this);
            if (room.isEmpty()) {
                ROOMS.remove(mRoomId);
            }
        }
        mInRoom = false;
        mLocalAudio = false;
        if (mRole == TRTCCloudDef.TRTCRoleAnchor) {
            for (TRTCCloud other : others) {
                deliverLeave(other, mUserId, 0);
            }
        }
        stopBGM();
        stopAllAudioEffects();
        mHandler.removeCallbacks(mVolumeTask);
    }

    public void switchRole(int role) {
        if (role != mRole) {
            mRole = role;
            if (mInRoom) {
                for (TRTCCloud other : othersInRoom()) {
                    if (role == TRTCCloudDef.TRTCRoleAnchor) {
                        deliverEnter(other, mUserId);
                    } else {
                        deliverLeave(other, mUserId, 1);
                    }
                }
            }
        }
        deliver(new Event() {
            @Override
            public void to(TRTCCloudListener l) {
                l.onSwitchRole(0, "");
            }
        });
    }

    public void startLocalAudio() {
        mLocalAudio = true;
    }

    public void stopLocalAudio() {
        mLocalAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        mLocalMuted = mute;
    }

    public void muteAllRemoteAudio(boolean mute) {
        mRemoteMuted = mute;
    }

    public void setAudioCaptureVolume(int volume) {
        mCaptureVolume = volume;
    }

    /**
     * Playout volume here only scales the levels that reportVolumes gives for remote anchors; in
     * the TRTC SDK it sets how loud remote audio is played.
     */
    public void setAudioPlayoutVolume(int volume) {
        mPlayoutVolume = volume;
    }

    /**
     * The reverb type is only stored and changes no reported level, while the TRTC SDK applies it
     * to the captured voice.
     */
    public void setReverbType(int reverbType) {
        mReverbType = reverbType;
    }

    /**
     * The voice changer type is only stored as well; the TRTC SDK applies it to the voice that is
     * sent.
     */
    public void setVoiceChangerType(int voiceChangerType) {
        mVoiceChangerType = voiceChangerType;
    }

    /** interval in ms; 0 turns the volume reports off. */
    public void enableAudioVolumeEvaluation(int interval) {
        mVolumeInterval = interval;
        scheduleVolumes();
    }

    public void playBGM(String path, final BGMNotify notify) {
        stopBGM();
        final long duration = durationOf(path);
        if (duration <= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notify.onBGMStart(-1);
                }
            });
            return;
        }
        final long start = SystemClock.uptimeMillis();
        mBGMTask = new Runnable() {
            @Override
            public void run() {
                long progress = Math.min(SystemClock.uptimeMillis() - start, duration);
                notify.onBGMProgress(progress, duration);
                if (progress >= duration) {
                    mBGMTask = null;
                    notify.onBGMComplete(0);
                } else {
                    mHandler.postDelayed(this, BGM_PROGRESS_INTERVAL);
                }
            }
        };
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notify.onBGMStart(0);
            }
        });
        mHandler.postDelayed(mBGMTask, BGM_PROGRESS_INTERVAL);
    }

    public void stopBGM() {
        if (mBGMTask != null) {
            mHandler.removeCallbacks(mBGMTask);
            mBGMTask = null;
        }
    }

    public void playAudioEffect(final TRTCCloudDef.TRTCAudioEffectParam effect) {
        long duration = durationOf(effect.path);
        final int code = duration > 0 ? 0 : -1;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                mEffectTasks.remove(effect.effectId);
                TRTCCloudListener l = mListener;
                if (l != null) {
                    l.onAudioEffectFinished(effect.effectId, code);
                }
            }
        };
        Runnable old = mEffectTasks.put(effect.effectId, task);
        if (old != null) {
            mHandler.removeCallbacks(old);
        }
        mHandler.postDelayed(task, Math.max(duration, 0));
    }

    public void stopAllAudioEffects() {
        for (Runnable task : mEffectTasks.values()) {
            mHandler.removeCallbacks(task);
        }
        mEffectTasks.clear();
    }

    // ---- the room server's side ----

    private interface Event {
        void to(TRTCCloudListener l);
    }

    private void deliver(final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = mListener;
                if (l != null) {
                    event.to(l);
                }
            }
        });
    }

    private static void deliverEnter(TRTCCloud to, final String userId) {
        to.deliver(new Event() {
            @Override
            public void to(TRTCCloudListener l) {
                l.onRemoteUserEnterRoom(userId);
            }
        });
    }

    private static void deliverLeave(TRTCCloud to, final String userId, final int reason) {
        to.deliver(new Event() {
            @Override
            public void to(TRTCCloudListener l) {
                l.onRemoteUserLeaveRoom(userId, reason);
            }
        });
    }

    private List<TRTCCloud> othersInRoom() {
        List<TRTCCloud> others = new ArrayList<>();
        synchronized (ROOMS) {
            List<TRTCCloud> room = ROOMS.get(mRoomId);
            if (room != null) {
                for (TRTCCloud c : room) {
                    if (c != this) {
                        others.add(c);
                    }
                }
            }
        }
        return others;
    }

    private void scheduleVolumes() {
        mHandler.removeCallbacks(mVolumeTask);
        if (mInRoom && mVolumeInterval > 0) {
            mHandler.postDelayed(mVolumeTask, mVolumeInterval);
        }
    }

    /** The level this client sends into its room. */
    private int sentLevel() {
        if (mRole != TRTCCloudDef.TRTCRoleAnchor || !mLocalAudio || mLocalMuted) {
            return 0;
        }
        int mic = Math.max(0, Math.min(100, Integer.getInteger("trtc.mic.level", 0)));
        return Math.min(100, mic * mCaptureVolume / 100);
    }

    private void reportVolumes() {
        TRTCCloudListener l = mListener;
        if (l == null) {
            return;
        }
        ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
        TRTCCloudDef.TRTCVolumeInfo self = new TRTCCloudDef.TRTCVolumeInfo();
        self.userId = mUserId;
        self.volume = sentLevel();
        volumes.add(self);
        int total = 0;
        for (TRTCCloud other : othersInRoom()) {
            if (other.mRole != TRTCCloudDef.TRTCRoleAnchor) {
                continue;
            }
            TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
            info.userId = other.mUserId;
            info.volume = mRemoteMuted ? 0 : Math.min(100, other.sentLevel() * mPlayoutVolume / 100);
            volumes.add(info);
            total = Math.max(total, info.volume);
        }
        l.onUserVoiceVolume(volumes, total);
    }

    private static long durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? wavDurationOf(path) : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return wavDurationOf(path);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing was opened
            }
        }
    }

    /** A WAV file's length from its own header: the data chunk's size over the byte rate; -1 if it is no WAV. */
    private static long wavDurationOf(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] id = new byte[4];
            file.readFully(id);
            boolean riff = new String(id, "US-ASCII").equals("RIFF");
            file.skipBytes(4);
            file.readFully(id);
            if (!riff || !new String(id, "US-ASCII").equals("WAVE")) {
                return -1;
            }
            long byteRate = 0;
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(id);
                long size = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
                long next = file.getFilePointer() + size + (size & 1);
                if (new String(id, "US-ASCII").equals("fmt ") && size >= 12) {
                    file.skipBytes(8);
                    byteRate = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
                } else if (new String(id, "US-ASCII").equals("data")) {
                    return byteRate > 0 ? size * 1000 / byteRate : -1;
                }
                file.seek(next);
            }
        } catch (IOException e) {
            // unreadable: no length
        }
        return -1;
    }
}
