package com.fenrebex.timestory;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.activity.MainActivity;
import com.fenrebex.timestory.activity.NearBy2ItemActivity;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment1_1;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment2_1;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.robolectric.RuntimeEnvironment;

import static com.fenrebex.timestory.AppTestSupport.follow;
import static com.fenrebex.timestory.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/** Taps through MainActivity's tabs and nested pages, and reads list rows (J11-J17, J24-J28, J30, J36, J37). */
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

    /** The fragment of this type anywhere in the activity. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = find(activity.getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found;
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

    /** 附近 -> 在线 lists every user the server has but the one logged in. */
    static void onlineWithoutMe(MainActivity main) {
        tab(main, 1);
        org.junit.Assert.assertEquals(AppTestSupport.call("side/getAllUserList", main.getIntent().getStringExtra("token"), null)
                .getAsJsonArray("data").size() - 1, loaded(fragment(main, NearbyFragment1_1.class).rv));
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
