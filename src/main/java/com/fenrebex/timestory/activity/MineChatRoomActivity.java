/*
 * A two-tab screen, with the user's rooms on one tab and followed rooms on the other, where a
 * SmartTabLayout is bound to a ViewPager. The selected tab title is drawn at 20 and the others at
 * 16. Tapping the second tab scrolls that tab's list back to the top.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.fragment.minechatroom.MineChatRoomFragment1;
import com.fenrebex.timestory.fragment.minechatroom.MineChatRoomFragment2;
import com.fenrebex.timestory.utils.NewFragmentPagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MineChatRoomActivity extends BaseActivity{

    private ViewPager viewPager;
    private List<String> titleList;
    private List<Fragment> fragmentList;
    private SmartTabLayout viewPagerTab;
    /**
     * Kept as a field so that the tab click handler can reach its list.
     */
    private MineChatRoomFragment2 mineChatRoomFragment2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_chatroom_ac);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPagerTab = findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initUI();
    }

    public void initUI(){
        fragmentList = new ArrayList<>();
        fragmentList.add(new MineChatRoomFragment1());
        fragmentList.add(mineChatRoomFragment2 = new MineChatRoomFragment2());
        titleList = new ArrayList<>();
        titleList.add("我的房间");
        titleList.add("我关注的");
        NewFragmentPagerAdapter adapter = new NewFragmentPagerAdapter(getSupportFragmentManager());
        adapter.setList(fragmentList);
        // Titles are given in fragment order, so tab i names page i.
        adapter.setTitle(titleList);
        viewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(viewPager);
        ((TextView)viewPagerTab.getTabAt(0)).setTextSize(20f);
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // titleList has one entry per tab, so this loop resizes every tab: 20 for the
                // selected one and 16 for the rest.
                for (int i=0; i<titleList.size(); i++){
                    if(i==position){
                        ((TextView)viewPagerTab.getTabAt(i)).setTextSize(20f);
                    }else{
                        ((TextView)viewPagerTab.getTabAt(i)).setTextSize(16f);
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
                // Only the second tab (position 1) adds a scroll of its list to the first item.
                if(position==1){
                    mineChatRoomFragment2.rv.smoothScrollToPosition(0);
                }
            }
        });
    }
}
