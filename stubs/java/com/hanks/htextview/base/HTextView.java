// Stand-in for HTextView (com.hanks.htextview.base): a TextView that fades a new text in.
package com.hanks.htextview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView {

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Runs on the view's thread, so callers may call it from a timer thread. */
    public void animateText(final CharSequence text) {
        post(() -> {
            setText(text);
            setAlpha(0f);
            animate().alpha(1f).setDuration(500).start();
        });
    }
}
