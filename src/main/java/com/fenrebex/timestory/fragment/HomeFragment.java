/*
 * Builds the home screen. It holds a pager whose first page is a fixed HomeFragment1 and whose
 * other pages are one HomeFragment2 for each group the server returns, plus a toolbar search view
 * with an animated results list. onCreateView reads the token, finds the views, wires a toggle for
 * a search panel, sends a join request for one fixed group through the IM SDK, and then calls
 * initUI. initUI posts the token to the group-list endpoint. Only after a 200 reply does it build
 * the pages and titles, the adapter, the tab listener, the toolbar and the search handlers, so
 * none of them exist until that reply arrives. Switching pages resizes the tabs, closes the
 * search, hides the keyboard and, on the first page, shows the bottom navigation bar.
 */
package com.fenrebex.timestory.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.fragment.home.HomeFragment1;
import com.fenrebex.timestory.fragment.home.HomeFragment2;
import com.fenrebex.timestory.model.GroupInfo;
import com.fenrebex.timestory.utils.NewFragmentPagerAdapter;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;

import cz.msebera.android.httpclient.Header;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends ImmersionFragment {

    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private List<String> titleList;
    private List<Fragment> fragmentList;
    private Toolbar toolbar;
    private MaterialSearchView searchView;
    private List<GroupInfo> groupList;
    private String token;
    private RelativeLayout rlSearch;
    private RecyclerView recyclerView;
    /**
     * Index of the last selected page; the delayed search-close step reads it to decide whether to
     * show the navigation bar.
     */
    private int pagerPosition;
    /**
     * Public field holding the first page instance; it stays null until initUI handles a
     * successful group reply.
     */
    public HomeFragment1 homeFragment1;
    private RelativeLayout searchPanel;
    private ImageView mSearchImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The token from the host activity's launch intent is reused as the request header in
        // initUI.
        token = getActivity().getIntent().getStringExtra("token");
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        rlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
        searchView = (MaterialSearchView) view.findViewById(R.id.search_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_search);
        searchPanel = view.findViewById(R.id.r);
        mSearchImg = view.findViewById(R.id.search_img);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The toggle trusts the visibility flag instead of reading the panel's current state, so
        // the flag and the panel must always change together.
        mSearchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!visibility){
                    searchPanel.setVisibility(View.VISIBLE);
                    visibility = true;
                } else {
                    searchPanel.setVisibility(View.GONE);
                    visibility = false;
                }
            }
        });

        // The result is only logged, and initUI is called right after without waiting for it, so
        // the page build does not depend on the join.
        TIMGroupManager.getInstance().applyJoinGroup("@TGS#2ZHAQPDGP", "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.i("11111111", "onError: "+desc);
            }

            @Override
            public void onSuccess() {
                Log.i("11111111", "onSuccess: ");
            }
        });
        initUI();
        return view;
    }

    /**
     * Tracks whether the toggle last showed searchPanel; it starts false, so the first tap shows
     * the panel.
     */
    boolean visibility = false;


    private void initUI() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("token", token);

        httpClient.post(getContext(), "https://api.app.example/timestory/app/group/getGroupList", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (getActivity() == null) return; // the page was left before the reply
                try {
                    // Success is the code field in the JSON body; any other code falls through,
                    // and no pages are built.
                    int code = response.getInt("code");
                    if (code == 200) {
                        // Fresh lists on every reply, so a second reply cannot stack groups from
                        // an earlier one.
                        groupList = new ArrayList<>();

                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            GroupInfo groupInfo = new GroupInfo();
                            groupInfo.setId(object.getInt("id"));
                            groupInfo.setName(object.getString("name"));

                            groupList.add(groupInfo);
                        }

                        // fragmentList and titleList stay index-aligned: index 0 is the fixed
                        // first page and index i+1 is group i, so three groups give four pages and
                        // four titles.
                        fragmentList = new ArrayList<>();

                        titleList = new ArrayList<>();
                        titleList.add("闲言碎语");

                        homeFragment1 = new HomeFragment1();

                        fragmentList.add(homeFragment1);

                        for (int i = 0; i < groupList.size(); i++) {
                            // Each group page is a new HomeFragment2 created with no arguments
                            // here; the group itself contributes only its title.
                            fragmentList.add(new HomeFragment2());
                            titleList.add(groupList.get(i).getName());
                        }



                        NewFragmentPagerAdapter adapter = new NewFragmentPagerAdapter(getChildFragmentManager());
                        adapter.setList(fragmentList);
                        adapter.setTitle(titleList);
                        viewPager.setAdapter(adapter);
                        viewPagerTab.setViewPager(viewPager);
                        // Keeps up to eight pages alive on each side of the current one, so a
                        // pager with nine or fewer pages never destroys a page while swiping.
                        viewPager.setOffscreenPageLimit(8);

                        // Found in the host activity because the bar is outside this fragment's
                        // layout; the listeners below capture it.
                        NavigationTabBar navigationTabBar = (NavigationTabBar) getActivity().findViewById(R.id.ntb_horizontal);

                        ((TextView) viewPagerTab.getTabAt(0)).setTextSize(20);

                        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Resizes every tab by index: the selected tab becomes size 20 and
                                // the rest size 16, as on the first draw.
                                for (int i = 0; i < titleList.size(); i++) {
                                    if (i == position) {
                                        ((TextView) viewPagerTab.getTabAt(i)).setTextSize(20);
                                    } else {
                                        ((TextView) viewPagerTab.getTabAt(i)).setTextSize(16);
                                    }
                                }
                                pagerPosition = position;
                                // Close the search bar when switching pages
                                View actionUpBtn = searchView.findViewById(R.id.action_up_btn);
                                // callOnClick runs the listener that is set on this button further
                                // down, so a page switch closes the search in the same animated
                                // way as the back arrow.
                                actionUpBtn.callOnClick();
                                // Also dismisses the keyboard left open by a search on the
                                // previous page.
                                hideInput();

                                if (position == 0) {
                                    navigationTabBar.show();
                                }


                            }
                        });


                        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                        // Makes the framework call onCreateOptionsMenu, which links the search
                        // view to the menu item; it comes after setSupportActionBar, so the menu
                        // lands in this toolbar.
                        setHasOptionsMenu(true);
                        toolbar.setTitle("");


                        // Tapping the search bar opens the search view and hides the bar; the
                        // up-button handler below shows it again.
                        rlSearch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                searchView.showSearch();
                                rlSearch.setVisibility(View.GONE);
                            }
                        });

                        // Voice search is turned off, and the colours and icons are set so the
                        // search view matches the lightBlue toolbar.
                        searchView.setVoiceSearch(false);
                        searchView.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        searchView.setTextColor(getResources().getColor(R.color.white));
                        searchView.setBackIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
                        searchView.setCloseIcon(getResources().getDrawable(R.drawable.ic_close_white_24dp));
                        searchView.setHintTextColor(getResources().getColor(R.color.white));

                        View actionUpBtn = searchView.findViewById(R.id.action_up_btn);
                        actionUpBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // The slide-out runs only when results are on screen; otherwise
                                // the search closes at once in the else branch.
                                if (recyclerView.getVisibility() == View.VISIBLE) {
                                    YoYo.with(Techniques.SlideOutLeft)
                                            .duration(500)
                                            .playOn(recyclerView);

                                    // Hide the results once the slide-out animation has finished
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            recyclerView.setVisibility(View.GONE);
                                            // pagerPosition is read when the delayed step runs 500
                                            // ms later, so the bar follows whichever page is
                                            // selected at that moment.
                                            if (pagerPosition == 0) {
                                                navigationTabBar.show();
                                            }
                                            rlSearch.setVisibility(View.VISIBLE);
                                            searchView.closeSearch();

                                        }
                                    }, 500);

                                } else {
                                    // No results are showing, so the bar is restored and the
                                    // search closed without waiting for an animation.
                                    rlSearch.setVisibility(View.VISIBLE);
                                    searchView.closeSearch();
                                }

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request only falls back to the default handler, so the pager stays
                // without an adapter.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }


    /**
     * Runs only after initUI has called setHasOptionsMenu(true); it inflates menu_main and
     * attaches its search item to searchView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
    }


    /**
     * peekDecorView returns null if the window's decor has not been created yet; in that case
     * nothing is hidden, and otherwise the keyboard is hidden using the decor's window token.
     */
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void initImmersionBar() {
        // The lightBlue status bar matches the search view background set in initUI.
        ImmersionBar.with(this).statusBarColor(R.color.lightBlue).statusBarDarkFont(false).init();
    }

}
