/*
 * Builds a tabbed pager of room lists, one tab per live-broadcast group returned by the server.
 * The pager is built lazily: setUserVisibleHint calls initUI while the pager has no adapter, and
 * initUI posts for the group list. For each group name it creates a CPFragment2_1 and links
 * SmartTabLayout to the ViewPager. The first child is kept in cpFragment2_1, so that later
 * visibility can be forwarded to it while tab 0 is selected. The selected tab's title is drawn
 * larger than the others.
 */
package com.fenrebex.timestory.fragment.cp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.utils.NewFragmentPagerAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPFragment2 extends Fragment {
    private SmartTabLayout viewPagerTab;
    private List<Fragment> fragmentList;
    private List<String> titleList;
    private ViewPager viewPager;
    private String token;
    private CPFragment2_1 cpFragment2_1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cp2, container, false);
        viewPagerTab = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.vp);
        // The token is read from the host activity's intent and sent as a header with the
        // group-list request.
        token = getActivity().getIntent().getStringExtra("token");

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // viewPager is assigned in onCreateView, so this branch expects the view to exist. A
            // missing adapter means the group list has not loaded yet, so every visible turn
            // retries until one load succeeds.
            if (viewPager.getAdapter() == null) {
                initUI();
            } else if (viewPager.getCurrentItem() == 0) {
                cpFragment2_1.setUserVisibleHint(true);
            }
        }
    }

    private void initUI() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getContext(), "https://api.service.example/timestory/app/chatroom/getLiveBroadcastGroupList",
                null,
                Constants.contentType,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (getActivity() == null) return; // the page was left before the reply
                        try {
                            if (response.getInt("code") == 200) {
                                JSONArray array = response.getJSONArray("data");
                                // Both lists are built anew for each successful reply.
                                fragmentList = new ArrayList<>();
                                titleList = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    // Titles keep the reply's order; the child at tab i later asks
                                    // for group i+1 (see CPFragment2_1).
                                    titleList.add(object.getString("name"));
                                }
                                cpFragment2_1 = new CPFragment2_1();
                                fragmentList.add(cpFragment2_1);
                                // One child per title: the first plus size-1 more; for example, 3
                                // groups give 3 children.
                                for (int i = 0; i < titleList.size() - 1; i++) {
                                    fragmentList.add(new CPFragment2_1());
                                }
                                NewFragmentPagerAdapter pagerAdapter = new NewFragmentPagerAdapter(getChildFragmentManager());
                                pagerAdapter.setList(fragmentList);
                                pagerAdapter.setTitle(titleList);
                                viewPager.setAdapter(pagerAdapter);
                                // The limit is size-1, so every child stays alive; with 3 tabs the
                                // limit is 2, and each list survives swiping between tabs.
                                viewPager.setOffscreenPageLimit(titleList.size() - 1);
                                viewPagerTab.setViewPager(viewPager);
                                ((TextView) viewPagerTab.getTabAt(0)).setTextSize(20);
                                // onPageSelected does not fire for the starting page, so tab 0 is
                                // enlarged by hand just above.
                                viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        // The selected tab is set to 20 and every other tab to 16,
                                        // so only one title is large at a time.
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
                                // This starts the first child's load; CPFragment2_1 ignores the
                                // hint until its own view exists.
                                cpFragment2_1.setUserVisibleHint(true);
                            } else {
                                // Non-200 codes show the server's msg. No onFailure is overridden,
                                // so after a network failure the pager stays empty until the next
                                // visible turn.
                                ToastUtil.toastShortMessage(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
