/*
 * Base dialog for the voice-room settings: it holds the presenter for subclasses and, on start,
 * pins its window to the bottom at full width, raised by a margin given in dp.
 */
package com.fenrebex.timestory.voice.widgets;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fenrebex.timestory.voice.VoiceRoomContract;

/**
 * 语音房设置弹窗：贴底显示，距底部 marginBottom（dp）
 */
public class BaseSettingFragment extends DialogFragment {

    protected VoiceRoomContract.IPresenter mPresenter;
    /**
     * In dp; converted to pixels in onStart.
     */
    private int mMarginBottom;

    public void setMarginBottom(int marginBottom) {
        mMarginBottom = marginBottom;
    }

    public void setPresenter(VoiceRoomContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog, as when the fragment is not shown as one, there is no window to place.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // With gravity BOTTOM, y lifts the window from the bottom edge; 60 dp at density 3
            // becomes 180 px.
            params.y = (int) (mMarginBottom * getResources().getDisplayMetrics().density);
            window.setAttributes(params);
        }
    }
}
