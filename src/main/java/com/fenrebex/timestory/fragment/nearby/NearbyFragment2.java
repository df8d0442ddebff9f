/*
 * Hosts a two-page ViewPager with NearbyFragment2_1 and NearbyFragment2_2 under a SmartTabLayout,
 * inflated from the same layout NearbyFragment1 uses. It enlarges the selected tab's text, scrolls
 * a page's list to the top when its tab is tapped while that page is shown, and passes a visible
 * hint to the first page when this host becomes visible on page 0. onAttachFragment keeps restored
 * children, so initUI reuses them and creates only the missing ones.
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

public class NearbyFragment2 extends Fragment {
    
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private NearbyFragment2_1 nearbyFragment2_1;
    private NearbyFragment2_2 nearbyFragment2_2;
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint is forwarded to the first child when this host is shown on page 0.
        // That lets the child react to becoming visible even though it sits inside another pager.
        // Page 1 is not forwarded here, nor anything before this host has its view.
        if (isVisibleToUser && viewPager != null && viewPager.getCurrentItem() == 0) {

            nearbyFragment2_1.setUserVisibleHint(true);

        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // After the activity is recreated the pager shows the children restored here, before this
        // view is made, so the references below keep those instead of new, never shown ones.
        if (childFragment instanceof NearbyFragment2_1) nearbyFragment2_1 = (NearbyFragment2_1) childFragment;
        if (childFragment instanceof NearbyFragment2_2) nearbyFragment2_2 = (NearbyFragment2_2) childFragment;
    }

    public void initUI() {
        fragmentList = new ArrayList<>();
        
        // The field is filled before the pager gets the instance, so hint forwarding and tab taps
        // both reach the page actually shown.
        fragmentList.add(nearbyFragment2_1 != null ? nearbyFragment2_1 : (nearbyFragment2_1 = new NearbyFragment2_1()));
        fragmentList.add(nearbyFragment2_2 != null ? nearbyFragment2_2 : (nearbyFragment2_2 = new NearbyFragment2_2()));
        titleList = new ArrayList<>();
        titleList.add("广场");
        titleList.add("关注");
        // The child fragment manager makes the pages children of this fragment, which routes
        // restored ones through onAttachFragment.
        NewFragmentPagerAdapter newFragmentPagerAdapter = new NewFragmentPagerAdapter(getChildFragmentManager());
        newFragmentPagerAdapter.setList(fragmentList);
        newFragmentPagerAdapter.setTitle(titleList);
        viewPager.setAdapter(newFragmentPagerAdapter);
        // Tab views exist only after setViewPager, so tab 0's size is set after this call; size 20
        // marks the selected tab.
        viewPagerTab.setViewPager(viewPager);
        
        ((TextView) viewPagerTab.getTabAt(0)).setTextSize(20);
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
            }
    
            @Override
            public void onPageSelected(int position) {
                // For example, selecting page 0 sets tab 0 to 20 and tab 1 to 16. The loop runs
                // over titleList, so titles and tabs must stay equal in count.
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
                        // Tapping the tab of the page already shown scrolls that page's public rv
                        // to the top; a tap on the other tab does nothing here.
                        if (viewPager.getCurrentItem() == position) {
                            nearbyFragment2_1.rv.smoothScrollToPosition(0);
                        }
                        
                        break;
                    case 1:
                        if (viewPager.getCurrentItem() == position) {
                            nearbyFragment2_2.rv.smoothScrollToPosition(0);
                        }
                        break;
                }
            }
        });
    
    }
    
}
