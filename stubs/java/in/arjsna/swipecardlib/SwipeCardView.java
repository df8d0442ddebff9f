// Stand-in for SwipeCardView (in.arjsna.swipecardlib): deals its adapter's cards one on top of the next; dragging the top card past a quarter of the width to a side throws it out and reports the card's item to the fling listener, then the next card comes up.
package in.arjsna.swipecardlib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Keeps at most two card views: the top card and the one beneath it. Both are rebuilt from the
 * adapter after every change. A released drag past a quarter of the width swaps the cards at once,
 * while the library animates the card off the screen.
 */
public class SwipeCardView extends FrameLayout {

    public interface OnCardFlingListener {
        void onCardExitLeft(Object dataObject);

        void onCardExitRight(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onCardExitBottom(Object dataObject);

        void onCardExitTop(Object dataObject);

        void onScroll(float scrollProgressPercent);
    }

    /** Cards left (the top one included) at or below which the listener hears "about to empty". */
    private static final int ABOUT_TO_EMPTY = 3;

    private Adapter adapter;
    private OnCardFlingListener listener;
    /** Adapter position of the top card. A new adapter is shown from its first card. */
    private int position;
    private View topCard;
    private float downX, downY;
    private boolean dragging;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            deal();
        }

        @Override
        public void onInvalidated() {
            deal();
        }
    };

    public SwipeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        position = 0;
        adapter.registerDataSetObserver(observer);
        deal();
    }

    public void setFlingListener(OnCardFlingListener listener) {
        this.listener = listener;
    }

    /** The top card, or null when the deck is empty. */
    public View getSelectedView() {
        return topCard;
    }

    private void deal() {
        removeAllViews();
        topCard = null;
        if (adapter == null) {
            return;
        }
        if (position + 1 < adapter.getCount()) {
            addView(adapter.getView(position + 1, null, this));
        }
        if (position < adapter.getCount()) {
            topCard = adapter.getView(position, null, this);
            addView(topCard);
        }
    }

    private void throwOut(boolean right) {
        Object item = adapter.getItem(position);
        position++;
        deal();
        if (listener != null) {
            if (right) {
                listener.onCardExitRight(item);
            } else {
                listener.onCardExitLeft(item);
            }
            int left = adapter.getCount() - position;
            if (left <= ABOUT_TO_EMPTY) {
                listener.onAdapterAboutToEmpty(left);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                dragging = topCard != null && Math.abs(event.getX() - downX) > touchSlop;
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (topCard == null) {
            return false;
        }
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                topCard.setTranslationX(dx);
                topCard.setTranslationY(event.getY() - downY);
                topCard.setRotation(dx / getWidth() * 15f);
                if (listener != null) {
                    listener.onScroll(Math.max(-1f, Math.min(1f, dx / (getWidth() / 4f))));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only sideways throws are detected here, so onCardExitTop and onCardExitBottom
                // are never called. The library can report top and bottom exits when those swipes
                // are enabled.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4f) {
                    throwOut(dx > 0);
                } else {
                    topCard.setTranslationX(0);
                    topCard.setTranslationY(0);
                    topCard.setRotation(0);
                    if (listener != null) {
                        listener.onScroll(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
