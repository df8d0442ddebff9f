/*
 * An ImageSpan that draws a bitmap at a fixed square size, or at its intrinsic size when size is
 * zero or negative, centred vertically in the line. getSize reports the drawable's width as the
 * span's advance and rewrites the font metrics around the image height. draw translates the canvas
 * so the drawable sits midway between the line's top and bottom.
 */
package com.fenrebex.timestory.danmu.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class LHImageSpan extends ImageSpan {

    private Drawable mDrawable;
    private Context mContext;
    private int mSize;

    public LHImageSpan(Context context, Bitmap bitmap, int size) {
        super(context, bitmap);
        mContext = context;
        mSize = size;
        // The Resources-based constructor matches the bitmap to the screen density, and a null
        // context falls back to the constructor without Resources.
        mDrawable = context != null ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
        if (mSize > 0) {
            mDrawable.setBounds(0, 0, mSize, mSize);
        } else {
            mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        }
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // center the image, shifted up by a quarter of the font height
            fm.ascent = -(drHeight / 2 + fontHeight / 4);
            fm.bottom = drHeight / 2 - fontHeight / 4;
            fm.top = fm.ascent;
            fm.descent = fm.bottom;
        }
        // The advance width is the drawable's right bound, which is mSize or the intrinsic width.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // save and restore keep this translation from affecting anything drawn afterwards on the
        // canvas.
        canvas.save();
        // Example: line top 0, bottom 50 and a 30 px image give (50 - 0 - 30) / 2 + 0 = 10,
        // leaving 10 px above and 10 px below.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
