// Stand-in for SuperTextView (com.coorchice.library): a TextView that draws a picture (optionally tinted) over its whole area behind the text.
package com.coorchice.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {
    /** A tint of this value leaves the picture's own colours. */
    public static final int NO_COLOR = -99;
    private Drawable drawable;
    private Integer tint;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(Bitmap bitmap) {
        drawable = bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
        if (drawable != null && tint != null) {
            drawable.setTint(tint);
        }
        invalidate();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawableTint(int color) {
        tint = color == NO_COLOR ? null : color;
        if (drawable != null) {
            drawable.setTintList(null);
            if (tint != null) {
                drawable.setTint(tint);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
