/*
 * Hosts three message-area child fragments in a ViewPager driven by a SmartTabLayout strip. The
 * selected tab's text is 20 and the others are 16. Tapping the tab of the page already shown
 * scrolls that page's list back to its top. initImmersionBar tints the status bar for this screen.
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
import com.fenrebex.timestory.fragment.msg.MsgFragment1;
import com.fenrebex.timestory.fragment.msg.MsgFragment2;
import com.fenrebex.timestory.fragment.msg.MsgFragment3;
import com.fenrebex.timestory.utils.NewFragmentPagerAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MsgFragment extends ImmersionFragment {
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private List<Fragment> fragmentList;
    private List<String> titleList;
    /**
     * The three children are kept in fields so the tab-click handler can reach each one's list
     * directly.
     */
    private MsgFragment1 msgFragment1;
    private MsgFragment2 msgFragment2;
    private MsgFragment3 msgFragment3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        viewPagerTab = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewpager);
        initUI();
        return view;
    }

    /**
     * Pages and titles are added in the same order, so index 0–2 matches tab, title and the switch
     * cases below.
     */
    public void initUI() {
        fragmentList = new ArrayList<>();
        msgFragment1 = new MsgFragment1();
        msgFragment2 = new MsgFragment2();
        fragmentList.add(msgFragment1);
        fragmentList.add(msgFragment2);
        fragmentList.add(msgFragment3 = new MsgFragment3());
        titleList = new ArrayList<>();
        titleList.add("消息");
        titleList.add("话题");
        titleList.add("投票");
        NewFragmentPagerAdapter newFragmentPagerAdapter = new NewFragmentPagerAdapter(getChildFragmentManager());
        newFragmentPagerAdapter.setList(fragmentList);
        newFragmentPagerAdapter.setTitle(titleList);
        viewPager.setAdapter(newFragmentPagerAdapter);
        // With three pages, a limit of 2 keeps both non-visible pages alive beside the shown one.
        viewPager.setOffscreenPageLimit(2);
        viewPagerTab.setViewPager(viewPager);
        ((TextView) viewPagerTab.getTabAt(0)).setTextSize(20);
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, position 1 sets tab 1 to 20 and tabs 0 and 2 to 16.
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
                // The scroll runs only when the tapped position equals the pager's current item;
                // tapping another tab leaves the lists untouched.
                switch (position) {
                    case 0:
                        if (viewPager.getCurrentItem() == position) {
                            msgFragment1.mConversationLayout.getConversationList().smoothScrollToPosition(0);
                        }
                        break;
                    case 1:
                        if (viewPager.getCurrentItem() == position) {
                            msgFragment2.rv.smoothScrollToPosition(0);
                        }
                        break;
                    case 2:
                        if (viewPager.getCurrentItem() == position) {
                            msgFragment3.rv.smoothScrollToPosition(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.lightBlue)
                .statusBarDarkFont(false).init();
    }
}
