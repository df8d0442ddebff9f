// Stand-in for DanMuView (com.anbetter.danmuku): entries scroll right to left in lanes across the view, each drawn as avatar + text on its background; a tap on a touchable entry calls its listener.
package com.anbetter.danmuku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.anbetter.danmuku.model.DanMuModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each added entry scrolls right to left in the order added, whatever its display type or
 * priority, although the library's view honours both. Here every entry moves by its speed once per
 * posted 16 ms frame on the UI thread, and nothing moves before prepare(). Each new entry goes
 * into the lane whose last entry ends first.
 */
public class DanMuView extends View {
    private static final long FRAME_MS = 16;

    private static class Entry {
        final DanMuModel model;
        final StaticLayout text;
        final int width, height;
        float x;
        int lane;

        Entry(DanMuModel model) {
            this.model = model;
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setTextSize(model.textSize);
            paint.setColor(model.textColor);
            CharSequence t = model.text == null ? "" : model.text;
            int textWidth = (int) Math.ceil(Layout.getDesiredWidth(t, paint));
            text = new StaticLayout(t, paint, Math.max(1, textWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            width = model.avatarWidth + model.textMarginLeft + textWidth + model.textBackgroundPaddingRight;
            height = Math.max(model.avatarHeight,
                    text.getHeight() + model.textBackgroundPaddingTop + model.textBackgroundPaddingBottom);
        }
    }

    private final List<Entry> waiting = new ArrayList<>();
    private final List<Entry> showing = new ArrayList<>();
    private boolean prepared;
    private int laneHeight;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (getWidth() == 0) {
                return; // resumes from onSizeChanged
            }
            step();
            if (!waiting.isEmpty() || !showing.isEmpty()) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public DanMuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the scrolling. */
    public void prepare() {
        prepared = true;
        schedule();
    }

    public void add(DanMuModel model) {
        waiting.add(new Entry(model));
        schedule();
    }

    private void schedule() {
        if (prepared) {
            removeCallbacks(frame);
            post(frame);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        schedule();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    private void step() {
        int width = getWidth();
        for (Entry e : waiting) {
            laneHeight = Math.max(laneHeight, e.height);
        }
        int lanes = Math.max(1, getHeight() / Math.max(1, laneHeight));
        // Each waiting entry goes to the lane whose last entry ends first.
        for (Entry e : waiting) {
            float[] tails = new float[lanes];
            for (Entry s : showing) {
                if (s.lane < lanes) {
                    tails[s.lane] = Math.max(tails[s.lane], s.x + s.width + e.model.marginLeft);
                }
            }
            int lane = 0;
            for (int i = 1; i < lanes; i++) {
                if (tails[i] < tails[lane]) {
                    lane = i;
                }
            }
            e.lane = lane;
            e.x = Math.max(width, tails[lane]);
            showing.add(e);
        }
        waiting.clear();
        for (Iterator<Entry> it = showing.iterator(); it.hasNext(); ) {
            Entry e = it.next();
            e.x -= e.model.speed;
            if (e.x + e.width < 0) {
                it.remove();
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Entry e : showing) {
            DanMuModel m = e.model;
            float top = e.lane * laneHeight + (laneHeight - e.height) / 2f;
            float textLeft = e.x + m.avatarWidth + m.textMarginLeft;
            float textTop = top + (e.height - e.text.getHeight()) / 2f;
            if (m.textBackground != null) {
                m.textBackground.setBounds((int) (e.x + m.textBackgroundMarginLeft),
                        (int) (textTop - m.textBackgroundPaddingTop),
                        (int) (e.x + e.width),
                        (int) (textTop + e.text.getHeight() + m.textBackgroundPaddingBottom));
                m.textBackground.draw(canvas);
            }
            if (m.avatar != null) {
                float avatarTop = top + (e.height - m.avatarHeight) / 2f;
                canvas.drawBitmap(m.avatar, null, new Rect((int) e.x, (int) avatarTop,
                        (int) e.x + m.avatarWidth, (int) avatarTop + m.avatarHeight), null);
            }
            canvas.save();
            canvas.translate(textLeft, textTop);
            e.text.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Entry hit = null;
        for (Entry e : showing) {
            float top = e.lane * laneHeight;
            if (e.model.touchEnabled && event.getX() >= e.x && event.getX() <= e.x + e.width
                    && event.getY() >= top && event.getY() <= top + laneHeight) {
                hit = e;
            }
        }
        if (hit == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && hit.model.touchListener != null) {
            hit.model.touchListener.callBack(hit.model);
        }
        return true;
    }
}
