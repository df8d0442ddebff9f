// Stand-in for RangeSeekBar (com.jaygoo.widget): a bar with two thumbs choosing whole values between android:min and android:max (0 and 100 when the layout gives none).
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final float minValue, maxValue;
    private float left, right;
    private boolean draggingLeft;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        minValue = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID, "min", 0);
        maxValue = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID, "max", 100);
        left = minValue;
        right = maxValue;
        radius = 10 * getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (radius * 3));
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float leftValue, float rightValue) {
        left = clamp(Math.min(leftValue, rightValue));
        right = clamp(Math.max(leftValue, rightValue));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, false);
        }
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float xOf(float value) {
        float span = getWidth() - 2 * radius;
        return radius + (maxValue == minValue ? 0 : (value - minValue) / (maxValue - minValue) * span);
    }

    private float valueOf(float x) {
        float span = Math.max(1, getWidth() - 2 * radius);
        return clamp(Math.round(minValue + (x - radius) / span * (maxValue - minValue)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(radius / 3);
        canvas.drawLine(radius, cy, getWidth() - radius, cy, paint);
        paint.setColor(Color.rgb(0x3F, 0x91, 0xF5));
        canvas.drawLine(xOf(left), cy, xOf(right), cy, paint);
        canvas.drawCircle(xOf(left), cy, radius, paint);
        canvas.drawCircle(xOf(right), cy, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = valueOf(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(event.getX() - xOf(left)) < Math.abs(event.getX() - xOf(right))
                        || (left == right && value < left);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    left = Math.min(value, right);
                } else {
                    right = Math.max(value, left);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, left, right, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, draggingLeft);
                }
                return true;
            default:
                return true;
        }
    }
}
