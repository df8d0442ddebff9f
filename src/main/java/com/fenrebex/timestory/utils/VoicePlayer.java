/*
 * Records microphone audio to a new cache file and plays audio files, all through one shared
 * instance that holds the recorder, the player and their pending callbacks. A recording runs from
 * startRecord until stopRecord, and a playback runs until it completes, fails or is stopped; each
 * reports once through its callback and then drops it. Starting either one stops any playback
 * first, without notifying that playback's callback.
 */
package com.fenrebex.timestory.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.fenrebex.timestory.base.BaseApplication;

import java.io.File;

/** Records voice clips (AAC in .m4a, in the cache folder) and plays clips, one at a time. */
public class VoicePlayer {

    public interface Callback {
        /** Recording stopped or playing ended; false when it failed. */
        void onCompletion(Boolean success);
    }

    /**
     * The single instance returned by getInstance; all recording and playback state lives on it.
     */
    private static final VoicePlayer instance = new VoicePlayer();

    private MediaRecorder recorder;
    private Callback recordCallback;
    private long recordStart;
    private String path;
    /**
     * Milliseconds between recorder start and stopRecord; reset to 0 when a new recording starts.
     */
    private int duration;

    private MediaPlayer player;
    private Callback playCallback;

    public static VoicePlayer getInstance() {
        return instance;
    }

    public void startRecord(Callback callback) {
        stopPlay();
        recordCallback = callback;
        duration = 0;
        // Each recording gets its own file named by the current time in milliseconds, so earlier
        // clips are not overwritten.
        path = new File(BaseApplication.instance().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            // Taken only after start() succeeds; stopRecord subtracts it, so 4200 ms elapsed gives
            // a duration of 4200.
            recordStart = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure releases the recorder and reports false at once.
            finishRecord(false);
        }
    }

    public void stopRecord() {
        // Without an active recorder nothing happens and no callback fires.
        if (recorder == null) {
            return;
        }
        boolean success = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet
            success = false;
        }
        // Duration is set even when stop() failed.
        duration = (int) (SystemClock.elapsedRealtime() - recordStart);
        finishRecord(success);
    }

    private void finishRecord(boolean success) {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (recordCallback != null) {
            // Cleared before the call, so a callback that starts a new recording keeps its own new
            // callback.
            Callback callback = recordCallback;
            recordCallback = null;
            callback.onCompletion(success);
        }
    }

    /** Length of the last recording, in milliseconds. */
    public int getDuration() {
        return duration;
    }

    /** File of the last recording. */
    public String getPath() {
        return path;
    }

    public void startPlay(String filePath, Callback callback) {
        stopPlay();
        playCallback = callback;
        try {
            player = new MediaPlayer();
            player.setDataSource(filePath);
            // Normal end and player errors both go through finishPlay, which releases the player
            // and reports once.
            player.setOnCompletionListener(mp -> finishPlay(true));
            player.setOnErrorListener((mp, what, extra) -> {
                finishPlay(false);
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                return true;
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            finishPlay(false);
        }
    }

    public void stopPlay() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // The callback is dropped rather than called, so a stopped playback never reports.
        playCallback = null;
    }

    public boolean isPlaying() {
        // False once playback has ended, since finishPlay clears the player.
        return player != null && player.isPlaying();
    }

    private void finishPlay(boolean success) {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playCallback != null) {
            Callback callback = playCallback;
            playCallback = null;
            callback.onCompletion(success);
        }
    }
}
