/*
 * Builds the volume page with two seek bars, one for capture volume and one for playout volume,
 * each paired with a text view that shows its value. Both bars start from the values in
 * SettingConfig. A drag by the user sends the new value to mPresenter and updates the label, while
 * progress set by code sends nothing.
 */
package com.fenrebex.timestory.voice.widgets;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.model.SettingConfig;

/**
 * 更多设置：采集音量、播放音量
 */
public class MoreSettingFragment extends BaseSettingFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_more, container, false);
        SeekBar sbCapture = view.findViewById(R.id.sb_capture_volume);
        SeekBar sbPlayout = view.findViewById(R.id.sb_playout_volume);
        final TextView tvCapture = view.findViewById(R.id.tv_capture_volume);
        final TextView tvPlayout = view.findViewById(R.id.tv_playout_volume);

        SettingConfig config = SettingConfig.getInstance();
        // Progress is set before the listeners are attached, so these calls do not send the stored
        // values back to the presenter.
        sbCapture.setProgress(config.captureVolume);
        tvCapture.setText(String.valueOf(config.captureVolume));
        sbPlayout.setProgress(config.playoutVolume);
        tvPlayout.setText(String.valueOf(config.playoutVolume));

        sbCapture.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out changes made by code, so only a user's drag reaches
                // setCaptureVolume.
                if (fromUser) {
                    mPresenter.setCaptureVolume(progress);
                    // The label follows the bar on every step of a drag, not only when the finger
                    // is lifted.
                    tvCapture.setText(String.valueOf(progress));
                }
            }

            // Start and end of a touch need no action, because each value is already sent while
            // the bar moves.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbPlayout.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same rule as the capture bar: only user drags reach setPlayoutVolume and change
                // the label.
                if (fromUser) {
                    mPresenter.setPlayoutVolume(progress);
                    tvPlayout.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }
}
