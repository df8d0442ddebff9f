package com.fenrebex.timestory;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.NearBy2ItemActivity;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment2_1;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.robolectric.RuntimeEnvironment;

import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/** Taps through MainActivity's tabs and nested pages, and reads list rows (J15-J17, J30, J36). */
final class ScreenSteps {
    private ScreenSteps() {
    }

    /** Taps a bottom tab of the main screen (0 群组 .. 4 我的). */
    static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.ntb_horizontal)).getChildAt(index).performClick();
    }

    /** Taps a top tab (R.id.tab) of a page that holds child pages. */
    static void pageTab(Fragment host, int index) {
        ((SmartTabLayout) host.getView().findViewById(R.id.tab)).getTabAt(index).performClick();
    }

    /** The shown fragment of a type, anywhere under the main screen's pages. */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The row at a position, the list laid out as on a phone screen. */
    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The newest dynamic of the square feed (附近 -> 动态 -> 广场), opened. */
    static NearBy2ItemActivity openNewestDynamic(MainActivity main) {
        tab(main, 1);
        NearbyFragment2_1 feed = find(main.getSupportFragmentManager(), NearbyFragment2_1.class);
        pageTab(feed.getParentFragment().getParentFragment(), 1);
        waitUntil(() -> feed.rv.getAdapter() != null);
        row(feed.rv, 0).findViewById(R.id.ll_nearby).performClick();
        return follow(NearBy2ItemActivity.class);
    }

    /** The next started intent with an action (such as a chooser or another app's share), others passed over. */
    static Intent nextWithAction(String action) {
        Intent[] holder = new Intent[1];
        waitUntil(() -> {
            holder[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return holder[0] != null && action.equals(holder[0].getAction());
        });
        return holder[0];
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
