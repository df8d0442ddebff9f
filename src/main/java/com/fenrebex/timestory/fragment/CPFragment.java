/*
 * Builds a two-page swipe screen whose tab strip enlarges the selected title, and colours the
 * status bar through the immersion-bar base class. onCreateView inflates the layout and finds the
 * tab strip and pager before initUI runs, because initUI needs both views. initUI fills matching
 * page and title lists, hands them to a pager adapter on the child fragment manager, binds the
 * tabs to the pager, and installs a selection listener. That listener resizes every tab, and it
 * shows the host activity's bottom navigation bar when the first page is selected.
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
import com.fenrebex.timestory.fragment.cp.CPFragment1;
import com.fenrebex.timestory.fragment.cp.CPFragment2;
import com.fenrebex.timestory.utils.NewFragmentPagerAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;
import java.util.List;

public class CPFragment extends ImmersionFragment {
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private List<String> titleList;
    private List<Fragment> fragmentList;
    /**
     * Holds the second page instance, the same object that initUI places in fragmentList.
     */
    private CPFragment2 cpFragment2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cp, container, false);
        viewPagerTab = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewpager);
        initUI();
        return view;
    }

    private void initUI() {
        fragmentList = new ArrayList<>();

        fragmentList.add(new CPFragment1());

        cpFragment2 = new CPFragment2();

        fragmentList.add(cpFragment2);


        titleList = new ArrayList<>();
        titleList.add("组合");
        titleList.add("聊天室");


        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        NewFragmentPagerAdapter adapter = new NewFragmentPagerAdapter(getChildFragmentManager());
        adapter.setList(fragmentList);
        adapter.setTitle(titleList);
        viewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(viewPager);

        ((TextView) viewPagerTab.getTabAt(0)).setTextSize(20);

        // Looked up in the host activity, not in this fragment's view, because the bar is outside
        // this layout; the listener below captures it.
        NavigationTabBar navigationTabBar = (NavigationTabBar) getActivity().findViewById(R.id.ntb_horizontal);

        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The loop runs over titleList, so the sizes follow the page count: selecting page
                // 1 makes tab 1 size 20 and tab 0 size 16.
                for (int i = 0; i < titleList.size(); i++) {
                    if (i == position) {
                        ((TextView) viewPagerTab.getTabAt(i)).setTextSize(20);
                    } else {
                        ((TextView) viewPagerTab.getTabAt(i)).setTextSize(16);
                    }
                }
                // Only the first page re-shows the bar; selecting the other page leaves it as it
                // is.
                if (position==0){
                    navigationTabBar.show();
                }
            }
        });


    }

    @Override
    public void initImmersionBar() {
        // Light status-bar icons on a lightBlue background.
        ImmersionBar.with(this).statusBarColor(R.color.lightBlue).statusBarDarkFont(false).init();
    }

}
