// Stand-in for DanMuView's DanMuModel (com.anbetter.danmuku.model): one danmaku entry: optional avatar, text on a background, speed in pixels per frame, and an optional tap callback.
package com.anbetter.danmuku.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.anbetter.danmuku.view.OnDanMuTouchCallBackListener;

public class DanMuModel {
    public String userId;
    public int marginLeft;
    public Bitmap avatar;
    public int avatarWidth;
    public int avatarHeight;
    public CharSequence text;
    public float textSize;
    public int textColor;
    public int textMarginLeft;
    public Drawable textBackground;
    public int textBackgroundMarginLeft;
    public int textBackgroundPaddingTop;
    public int textBackgroundPaddingBottom;
    public int textBackgroundPaddingRight;

    /** Every entry scrolls right to left; the type is kept as given. */
    int displayType;
    /** Every entry is shown in the order added; the priority is kept as given. */
    int priority;
    public float speed = 3;
    public boolean touchEnabled;
    public OnDanMuTouchCallBackListener touchListener;

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    public void enableTouch(boolean enable) {
        touchEnabled = enable;
    }

    public void setOnTouchCallBackListener(OnDanMuTouchCallBackListener listener) {
        touchListener = listener;
    }
}
