/*
 * Hosts a two-page ViewPager, with NearbyFragment1_1 and NearbyFragment1_2 as pages, under a
 * SmartTabLayout whose selected tab text is enlarged. The children are kept in fields so that
 * tapping the tab of the page already shown can scroll that child's list back to the top.
 * onAttachFragment fills those fields with restored children before initUI runs, and initUI
 * creates only the children still missing.
 */
package com.fenrebex.timestory.fragment.nearby;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.utils.NewFragmentPagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class NearbyFragment1 extends Fragment {
    
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private NearbyFragment1_1 nearbyFragment1_1;
    private NearbyFragment1_2 nearbyFragment1_2;
    private List<Fragment> fragmentList;
    private List<String> titleList;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby1, container, false);
        
        viewPagerTab = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewpager);
        initUI();
        
        return view;
    }
    
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // After the activity is recreated the pager shows the children restored here, before this
        // view is made, so the references below keep those instead of new, never shown ones.
        if (childFragment instanceof NearbyFragment1_1) nearbyFragment1_1 = (NearbyFragment1_1) childFragment;
        if (childFragment instanceof NearbyFragment1_2) nearbyFragment1_2 = (NearbyFragment1_2) childFragment;
    }

    public void initUI() {
        fragmentList = new ArrayList<>();
        
        // The assignment inside the ternary keeps the field on the same instance the pager gets,
        // which the tab click listener relies on.
        fragmentList.add(nearbyFragment1_1 != null ? nearbyFragment1_1 : (nearbyFragment1_1 = new NearbyFragment1_1()));
        fragmentList.add(nearbyFragment1_2 != null ? nearbyFragment1_2 : (nearbyFragment1_2 = new NearbyFragment1_2()));
        titleList = new ArrayList<>();
        titleList.add("在线");
        titleList.add("附近");
        // The child fragment manager makes the pages children of this fragment, which is what
        // routes them through onAttachFragment.
        NewFragmentPagerAdapter newFragmentPagerAdapter = new NewFragmentPagerAdapter(getChildFragmentManager());
        newFragmentPagerAdapter.setList(fragmentList);
        newFragmentPagerAdapter.setTitle(titleList);
        viewPager.setAdapter(newFragmentPagerAdapter);
        // setViewPager builds the tab views from the adapter's titles, so getTabAt(0) only works
        // after this call. Tab 0 starts at size 20 to match the first page.
        viewPagerTab.setViewPager(viewPager);

        ((TextView) viewPagerTab.getTabAt(0)).setTextSize(20);
        
        
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
            }
    
            @Override
            public void onPageSelected(int position) {
                // Every tab is resized on each selection. For example, selecting page 1 sets tab 1
                // to 20 and tab 0 to 16. The loop count follows titleList, so it must match the
                // tab count.
                for (int i = 0; i < titleList.size(); i++) {
                    if (i == position) {
                        ((TextView) viewPagerTab.getTabAt(i)).setTextSize(20);
                    } else {
                        ((TextView) viewPagerTab.getTabAt(i)).setTextSize(16);
                    }
                }
            }
    
            @Override
            public void onPageScrollStateChanged(int state) {
        
            }
        });
        viewPagerTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                switch (position) {
                    case 0:
                        // The scroll happens only when the tapped tab belongs to the page already
                        // on screen. A tap on the other tab does nothing here beyond what the tab
                        // layout does itself.
                        if (viewPager.getCurrentItem() == position) {
                            // rv is the child's public list field, set in the child's
                            // onCreateView.
                            nearbyFragment1_1.rv.smoothScrollToPosition(0);
                        }
                        break;
                    case 1:
                        if (viewPager.getCurrentItem() == position) {
                            nearbyFragment1_2.rv.smoothScrollToPosition(0);
                        }
                        break;
                    
                }
            }
        });

    }
    
}
