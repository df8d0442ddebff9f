package com.fenrebex.timestory;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.activity.MainActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import static com.fenrebex.timestory.AppTestSupport.waitUntil;

/** Steps of the Nearby jobs (T3): tabs as a user taps them, fragments and list rows as shown. */
final class NearbySteps {
    private NearbySteps() {
    }

    /** Taps a tab of the main bar (0 群组, 1 附近, ...). */
    static void mainTab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.ntb_horizontal)).getChildAt(index).performClick();
    }

    /** Taps a tab of a fragment's SmartTabLayout (R.id.tab). */
    static void tab(Fragment host, int index) {
        ((SmartTabLayout) host.getView().findViewById(R.id.tab)).getTabAt(index).performClick();
    }

    /** The fragment of this type anywhere in the activity. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = find(activity.getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Waits for the list to get its adapter, returns its item count. */
    static int loaded(RecyclerView rv) {
        waitUntil(() -> rv.getAdapter() != null);
        return rv.getAdapter().getItemCount();
    }

    /** The row shown at this position, scrolled into view. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first row whose text view shows the text, or null. */
    static View rowWith(RecyclerView rv, int textId, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
