/*
 * Shows two child pages in a ViewPager with a SmartTabLayout header: NearbyFragment1 first,
 * NearbyFragment2 second. onCreateView finds both widgets before it calls initUI, which needs them
 * already set. When the page changes, the tab text sizes change and a view in the hosting activity
 * is shown or hidden.
 */
package com.fenrebex.timestory.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment1;
import com.fenrebex.timestory.fragment.nearby.NearbyFragment2;
import com.fenrebex.timestory.utils.NewFragmentPagerAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class NearbyFragment extends ImmersionFragment {

    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private List<Fragment> fragmentList;
    /**
     * Kept in its own field so the scroll listener can reach this page directly.
     */
    private NearbyFragment2 nearbyFragment2;
    private List<String> titleList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby, container, false);
        viewPagerTab = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewpager);
        initUI();
        return view;
    }

    public void initUI() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new NearbyFragment1());
        fragmentList.add(nearbyFragment2 = new NearbyFragment2());

        // Titles match fragmentList by index, so both lists must keep the same length and order.
        titleList = new ArrayList<>();
        titleList.add("交友");
        titleList.add("动态");

        // The child fragment manager ties the pages' lifecycle to this fragment instead of to the
        // activity.
        NewFragmentPagerAdapter adapter = new NewFragmentPagerAdapter(getChildFragmentManager());
        adapter.setList(fragmentList);
        adapter.setTitle(titleList);

        viewPager.setAdapter(adapter);
        // setViewPager builds the tab views from the adapter titles, so it must run before
        // getTabAt. The first tab is enlarged by hand because onPageSelected does not fire for the
        // starting page.
        viewPagerTab.setViewPager(viewPager);
        ((TextView) viewPagerTab.getTabAt(0)).setTextSize(20);

        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge, so it stays 0 while swiping away from
                // page 0. The hint is set once page 1 settles, and again on each scroll callback
                // there.
                if (position == 1) {
                    nearbyFragment2.setUserVisibleHint(true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // For example, selecting page 1 sets tab 1 to size 20 and tab 0 to size 16.
                for (int i = 0; i < titleList.size(); i++) {
                    if (i == position) {
                        ((TextView) viewPagerTab.getTabAt(i)).setTextSize(20);
                    } else {
                        ((TextView) viewPagerTab.getTabAt(i)).setTextSize(16);
                    }
                }
                // rl_bmb belongs to the activity layout and is visible only on the first page.
                if (position > 0) {
                    getActivity().findViewById(R.id.rl_bmb).setVisibility(View.GONE);
                } else {
                    getActivity().findViewById(R.id.rl_bmb).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void initImmersionBar() {
        // Light blue status bar with light, non-dark icons.
        ImmersionBar.with(this)
                .statusBarColor(R.color.lightBlue)
                .statusBarDarkFont(false)
                .init();
    }
}
