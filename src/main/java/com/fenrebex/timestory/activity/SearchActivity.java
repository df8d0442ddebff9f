/*
 * Lets the user narrow a list of users passed in through the Intent, or search chat rooms by
 * keyword on the server, and shows the matches in one RecyclerView. The int extra "search" picks
 * the mode in onCreate. Condition search (0) uses a bottom filter popup and per-field pickers.
 * User search (1) does a live text match on nickname and signature. Nearby (2) waits for one
 * location fix and keeps users within 5 of it. A negative value posts the typed keyword to the
 * server and lists rooms in a 3-column grid. Every filter rebuilds searchList from the same source
 * list and swaps in a fresh adapter.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.adapter.CP2Adapter;
import com.fenrebex.timestory.adapter.Nearby1Adapter;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.UserInfo;
import com.fenrebex.timestory.model.VoiceRoom;
import com.fenrebex.timestory.service.LocationService;
import com.fenrebex.timestory.utils.GetJuLiUtils;
import com.fenrebex.timestory.utils.LocationUtil;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tencent.qcloud.tim.uikit.utils.JsonUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

    /**
     * Header labels that open the single-field pickers wired in init; they are only given
     * listeners in condition-search mode.
     */
    private TextView tvSex, tvAge, tvHeight, tvWeight, tvDistance;
    private RecyclerView recyclerView;
    /**
     * Mode read from the "search" extra, defaulting to -1 when it is absent; a negative value
     * selects the chat-room keyword search.
     */
    private int searchType;
    private String title;
    private MaterialSearchView searchView;
    /**
     * Source list of users for every local filter, replaced in onCreate by the "list" extra;
     * filters read it but never change it.
     */
    private List<UserInfo> list = new ArrayList<>();
    /**
     * Rooms from the last keyword search that returned data, cleared and refilled on each
     * non-empty server response.
     */
    private List<VoiceRoom> voiceRoomList = new ArrayList<>();
    /**
     * Result of the most recent local filter; each filter makes a new list rather than clearing
     * the old one, so an adapter built on an earlier result keeps its own copy.
     */
    private List<UserInfo> searchList;
    private String token;
    private ImageView pop_search;
    private TextView tvTitle;
    private RelativeLayout mReSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pop_search = findViewById(R.id.pop_search);
        tvTitle = findViewById(R.id.tv_title);
        searchView = findViewById(R.id.search_view);
        // Opens the search bar at once without animation, so the query field is visible as soon as
        // the screen appears.
        searchView.showSearch(false);
        tvSex = findViewById(R.id.tv_1);
        tvAge = findViewById(R.id.tv_2);
        tvHeight = findViewById(R.id.tv_3);
        tvWeight = findViewById(R.id.tv_4);
        tvDistance = findViewById(R.id.tv_5);
        // The search view's own up button is hidden because the screen's back button already
        // finishes the activity.
        View upBtn = searchView.findViewById(R.id.action_up_btn);
        upBtn.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rv);
        mReSearch = findViewById(R.id.re_search);
        // Mode codes: 0 is condition search (hides the search bar row), 1 user search, 2 nearby,
        // anything else the chat-room search; modes other than 0 hide the filter-popup button.
        searchType = getIntent().getIntExtra("search", -1);
        switch (searchType) {
            case 0:
                title = "条件搜索";
                mReSearch.setVisibility(View.GONE);
                break;
            case 1:
                title = "用户搜索";
                pop_search.setVisibility(View.GONE);
                break;
            case 2:
                title = "附近5km的用户";
                pop_search.setVisibility(View.GONE);
                // Only nearby mode clears notLocation, which makes LocationListener filter the
                // list when a fix arrives.
                notLocation = false;
                break;
            default:
                title = "聊天室搜索";
                pop_search.setVisibility(View.GONE);
                break;
        }
        tvTitle.setText(title);
        token = getIntent().getStringExtra("token");
        // The chat-room mode returns here before the popup button and the delayed popup are wired,
        // so neither is set up in that mode.
        if (searchType < 0) {
            getRoomList();
            recyclerView.setLayoutManager(new GridLayoutManager(SearchActivity.this, 3));
            return;
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
            // Assumes the caller put an ArrayList of UserInfo under "list"; every user-based
            // filter below iterates this list.
            list = (ArrayList<UserInfo>) getIntent().getSerializableExtra("list");
            if (searchType == 0) {//条件
                init();
            } else if (searchType == 2) {//附近
                initLocation();
            } else {//用户
                initUI();
            }
        }
        pop_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popShow();
            }
        });
        // Opens the filter popup about 500 ms after creation, posting back to the UI thread,
        // likely so pop_search is attached before showAtLocation anchors to it; this runs for
        // every non-negative mode, even where the button is hidden.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            popShow();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Current filter popup, replaced each time popShow runs; the finish and close handlers dismiss
     * this instance.
     */
    private PopupWindow pop;

    private ImageView mImageClose;
    private TextView mTvAll;
    private TextView mTvGirl;
    private TextView mTvBoy;
    private TextView mTvOld;
    private RangeSeekBar mSbOld;
    private TextView mTvHeight;
    private RangeSeekBar mSbHeight;
    private TextView mTvWeight;
    private RangeSeekBar mSbWeight;
    private TextView mTvFinish;

    /**
     * Gender choice in the popup; popShow resets it to "all", and each gender button sets exactly
     * one of the three to true.
     */
    private boolean all, boy, girl;

    /**
     * Inflates a fresh filter popup each call, resets the three range bars to their full spans,
     * wires the controls through initView, dims the window and shows the popup at the bottom.
     * Closing it with the close icon, a touch outside or the finish button restores full window
     * brightness through the dismiss listener.
     */
    private void popShow() {
        all = true;
        View popWindow = LayoutInflater.from(SearchActivity.this).inflate(R.layout.popwindow_search, null);
        mImageClose = popWindow.findViewById(R.id.image_close);
        mTvAll = popWindow.findViewById(R.id.tv_all);
        mTvGirl = popWindow.findViewById(R.id.tv_girl);
        mTvBoy = popWindow.findViewById(R.id.tv_boy);
        mTvOld = popWindow.findViewById(R.id.tv_old);
        mSbOld = popWindow.findViewById(R.id.sb_old);
        mTvHeight = popWindow.findViewById(R.id.tv_height);
        mSbHeight = popWindow.findViewById(R.id.sb_height);
        mTvWeight = popWindow.findViewById(R.id.tv_weight);
        mSbWeight = popWindow.findViewById(R.id.sb_weight);
        mTvFinish = popWindow.findViewById(R.id.tv_finish);
        // Full spans are age 0 to 100, height 0 to 250 and weight 0 to 400. These calls run before
        // initView adds the range listeners, so the labels hold the layout's own text until a bar
        // is moved.
        mSbOld.setProgress(0, 100);
        mSbHeight.setProgress(0, 250);
        mSbWeight.setProgress(0, 400);
        initView();
        pop = new PopupWindow(popWindow, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                backgroundAlpha(1f);
            }
        });
        // Dims the activity window behind the popup; backgroundAlpha(1f) undoes it on dismiss.
        backgroundAlpha(0.6f);// 设置背景颜色变暗
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);
        // Anchored to pop_search only to get a window token; Gravity.BOTTOM with zero offsets puts
        // the popup at the bottom edge of the screen.
        pop.showAtLocation(pop_search, Gravity.BOTTOM, 0, 0);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Wires the popup's controls: three mutually exclusive gender buttons, live "(min-max)" labels
     * for each range bar, and the finish button that applies every criterion at once.
     */
    private void initView() {
        mTvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click callbacks already run on the UI thread, so this post only defers the state
                // change and background swap by one message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        all = true;
                        boy = false;
                        girl = false;
                        // The boy_girl drawable marks the selected button and boy_girl2 the
                        // unselected ones.
                        mTvAll.setBackgroundResource(R.drawable.boy_girl);
                        mTvBoy.setBackgroundResource(R.drawable.boy_girl2);
                        mTvGirl.setBackgroundResource(R.drawable.boy_girl2);
                    }
                });
            }
        });
        mTvBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        all = false;
                        boy = true;
                        girl = false;
                        mTvAll.setBackgroundResource(R.drawable.boy_girl2);
                        mTvBoy.setBackgroundResource(R.drawable.boy_girl);
                        mTvGirl.setBackgroundResource(R.drawable.boy_girl2);
                    }
                });
            }
        });
        mTvGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        all = false;
                        boy = false;
                        girl = true;
                        mTvAll.setBackgroundResource(R.drawable.boy_girl2);
                        mTvBoy.setBackgroundResource(R.drawable.boy_girl2);
                        mTvGirl.setBackgroundResource(R.drawable.boy_girl);
                    }
                });
            }
        });
        mSbOld.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Label format is "(min-max)" with the floats truncated to int, e.g. 17.8 and 30.2
                // become "(17-30)"; the finish handler parses this exact format back out.
                mTvOld.setText("(" + (int) min + "-" + (int) max + ")");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        mSbHeight.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                mTvHeight.setText("(" + (int) min + "-" + (int) max + ")");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        mSbWeight.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                mTvWeight.setText("(" + (int) min + "-" + (int) max + ")");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        mTvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the three range labels instead of the seek bars. For "(18-30)", substring
                // drops the brackets to give "18-30", and split("-") yields 18 and 30, used as
                // inclusive bounds.
                searchList = new ArrayList<>();
                String old = mTvOld.getText().toString();
                String height = mTvHeight.getText().toString();
                String weight = mTvWeight.getText().toString();
                String oldnum = old.substring(1, old.length() - 1);
                String heightnum = height.substring(1, height.length() - 1);
                String weightnum = weight.substring(1, weight.length() - 1);
                for (UserInfo info : list) {
                    if (all) {//全部
                        // With "all" selected, the sex check accepts any non-negative value, so
                        // only age, height and weight decide the match.
                        if (info.getSex() >= 0 && info.getAge() >= Integer.parseInt(oldnum.split("-")[0]) && info.getAge() <= Integer.parseInt(oldnum.split("-")[1])
                                && info.getHeight() >= Integer.parseInt(heightnum.split("-")[0]) && info.getHeight() <= Integer.parseInt(heightnum.split("-")[1])
                                && info.getWeight() >= Integer.parseInt(weightnum.split("-")[0]) && info.getWeight() <= Integer.parseInt(weightnum.split("-")[1])) {
                            searchList.add(info);
                        }
                    } else if (boy) {//男
                        // Sex code 0 is male and 1 is female, matching the comment in the sex
                        // picker below.
                        if (info.getSex() == 0 && info.getAge() >= Integer.parseInt(oldnum.split("-")[0]) && info.getAge() <= Integer.parseInt(oldnum.split("-")[1])
                                && info.getHeight() >= Integer.parseInt(heightnum.split("-")[0]) && info.getHeight() <= Integer.parseInt(heightnum.split("-")[1])
                                && info.getWeight() >= Integer.parseInt(weightnum.split("-")[0]) && info.getWeight() <= Integer.parseInt(weightnum.split("-")[1])) {
                            searchList.add(info);
                        }
                    } else if (girl) {//女
                        if (info.getSex() == 1 && info.getAge() >= Integer.parseInt(oldnum.split("-")[0]) && info.getAge() <= Integer.parseInt(oldnum.split("-")[1])
                                && info.getHeight() >= Integer.parseInt(heightnum.split("-")[0]) && info.getHeight() <= Integer.parseInt(heightnum.split("-")[1])
                                && info.getWeight() >= Integer.parseInt(weightnum.split("-")[0]) && info.getWeight() <= Integer.parseInt(weightnum.split("-")[1])) {
                            searchList.add(info);
                        }
                    }
                }
                // When nothing matches the popup stays open so the user can widen the ranges; it
                // is dismissed only when there are results.
                if (searchList.size() == 0) {
                    ToastUtil.toastShortMessage("没有数据");
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(new Nearby1Adapter(SearchActivity.this, token, searchList, false));
                    YoYo.with(Techniques.SlideInLeft)
                            .duration(500)
                            .playOn(recyclerView);
                    pop.dismiss();
                }
            }
        });
    }

    /**
     * Picker data for condition search, filled once by init. Each max*Lists holds one shared copy
     * of its base list per first-column entry, so the second column always offers the full range.
     */
    List<String> sexList = new ArrayList<>();
    List<String> ageList = new ArrayList<>();
    List<String> heightList = new ArrayList<>();
    List<String> weightList = new ArrayList<>();
    List<String> distanceList = new ArrayList<>();
    List<List<String>> maxAgeLists = new ArrayList<>();
    List<List<String>> maxHeightLists = new ArrayList<>();
    List<List<String>> maxWeightLists = new ArrayList<>();
    List<List<String>> maxDistanceLists = new ArrayList<>();

    /**
     * Fills the picker lists and wires each header label to a two-column OptionsPickerView. Column
     * one is read as the lower bound and column two as the upper bound, both as indexes into the
     * same list. Each selection replaces the results using that one field only. Earlier picker or
     * popup choices are not combined.
     */
    private void init() {
        sexList.add("男");
        sexList.add("女");
        // Ages 10 to 100, giving 91 entries, so index i means age 10 + i; heights run 120 to 200
        // cm, weights 10 to 200 kg and distances 1 to 10 km.
        for (int i = 10; i <= 100; i++) {
            ageList.add(i + "岁");
        }
        // Collections.nCopies repeats the same list reference, so every second-column option list
        // is the identical ageList object.
        maxAgeLists.addAll(Collections.nCopies(ageList.size(), ageList));
        for (int i = 120; i <= 200; i++) {
            heightList.add(i + "cm");
        }
        maxHeightLists.addAll(Collections.nCopies(heightList.size(), heightList));
        for (int i = 10; i <= 200; i++) {
            weightList.add(i + "公斤");
        }
        maxWeightLists.addAll(Collections.nCopies(weightList.size(), weightList));
        for (int i = 1; i <= 10; i++) {
            distanceList.add(i + "km");
        }
        maxDistanceLists.addAll(Collections.nCopies(distanceList.size(), distanceList));
        tvSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsPickerView pickerView = new OptionsPickerBuilder(SearchActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        searchList = new ArrayList<>();
                        for (UserInfo info : list) {
                            // options1 is the index in sexList: 0 keeps users with sex 0 (male),
                            // any other index keeps sex 1 (female).
                            if (options1 == 0) {
                                if (info.getSex() == 0)
                                    searchList.add(info);
                            } else {
                                if (info.getSex() == 1)//0男 1女
                                    searchList.add(info);
                            }
                        }
                        if (searchList.size() == 0) {
                            ToastUtil.toastShortMessage("没有数据");
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(new Nearby1Adapter(SearchActivity.this, token, searchList, false));
                            YoYo.with(Techniques.SlideInLeft)
                                    .duration(500)
                                    .playOn(recyclerView);
                        }
                    }
                }).build();
                // Single-column picker: passing null for the second and third columns hides them.
                pickerView.setPicker(sexList, null, null);
                pickerView.setSelectOptions(0);
                pickerView.show();
            }
        });
        tvAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsPickerView pickerview = new OptionsPickerBuilder(SearchActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        searchList = new ArrayList<>();
                        for (UserInfo info : list) {
                            // Strips the "岁" suffix to get the number back. For example, indexes 8
                            // and 20 give 18 and 30, keeping ages 18 to 30 inclusive. A lower
                            // index above the upper one yields an empty result and the no-data
                            // toast.
                            if (info.getAge() >= Integer.parseInt(ageList.get(options1).split("岁")[0]) && info.getAge() <= Integer.parseInt(ageList.get(options2).split("岁")[0]))
                                searchList.add(info);
                        }
                        if (searchList.size() == 0) {
                            ToastUtil.toastShortMessage("没有数据");
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(new Nearby1Adapter(SearchActivity.this, token, searchList, false));
                            YoYo.with(Techniques.SlideInLeft)
                                    .duration(500)
                                    .playOn(recyclerView);
                        }
                    }
                })
                        .build();
                pickerview.setPicker(ageList, maxAgeLists, null);
                // Preselects the first entry in column one and passes the list size as the
                // column-two position, asking for the last end of the range.
                pickerview.setSelectOptions(0, ageList.size());
                pickerview.show();
            }
        });
        tvHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsPickerView pickerview = new OptionsPickerBuilder(SearchActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        searchList = new ArrayList<>();
                        for (UserInfo info : list) {
                            // Same index-to-value scheme as age: the "cm" suffix is split off, so
                            // indexes 40 and 60 give 160 to 180 cm inclusive.
                            if (info.getHeight() >= Integer.parseInt(heightList.get(options1).split("cm")[0]) && info.getHeight() <= Integer.parseInt(heightList.get(options2).split("cm")[0]))
                                searchList.add(info);
                        }
                        if (searchList.size() == 0) {
                            ToastUtil.toastShortMessage("没有数据");
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(new Nearby1Adapter(SearchActivity.this, token, searchList, false));
                            YoYo.with(Techniques.SlideInLeft)
                                    .duration(500)
                                    .playOn(recyclerView);
                        }
                    }
                })
                        .build();
                pickerview.setPicker(heightList, maxHeightLists, null);
                pickerview.setSelectOptions(0, heightList.size());
                pickerview.show();
            }
        });
        tvWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsPickerView pickerview = new OptionsPickerBuilder(SearchActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        searchList = new ArrayList<>();
                        for (UserInfo info : list) {
                            // Weight bounds come from the "公斤" suffix split; indexes 40 and 60
                            // give 50 to 70 inclusive.
                            if (info.getWeight() >= Integer.parseInt(weightList.get(options1).split("公斤")[0]) && info.getWeight() <= Integer.parseInt(weightList.get(options2).split("公斤")[0]))
                                searchList.add(info);
                        }
                        if (searchList.size() == 0) {
                            ToastUtil.toastShortMessage("没有数据");
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(new Nearby1Adapter(SearchActivity.this, token, searchList, false));
                            YoYo.with(Techniques.SlideInLeft)
                                    .duration(500)
                                    .playOn(recyclerView);
                        }
                    }
                })
                        .build();
                pickerview.setPicker(weightList, maxWeightLists, null);
                pickerview.setSelectOptions(0, weightList.size());
                pickerview.show();
            }
        });
        tvDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the distance label registers a new listener and starts a location
                // request; the selection callback needs mLocation from that listener and refuses
                // to filter until a fix has arrived.
                listener = new LocationListener();
                service = LocationUtil.init(listener);
                OnOptionsSelectListener optionsSelectListener = new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // Without a fix the picker result is dropped with a "locating, please
                        // wait" toast, and the user must pick again after the location arrives.
                        if (mLocation == null) {
                            ToastUtil.toastShortMessage("正在定位,请稍后");
                            return;
                        }
                        searchList = new ArrayList<>();
                        for (UserInfo info : list) {
                            // Users whose coordinates are the literal text "null" are skipped.
                            // Others are kept when their distance from the current fix lies
                            // between the two picked km values inclusive, e.g. indexes 0 and 2
                            // keep distances from 1 to 3.
                            if (!info.getLatitude().equals("null") && !info.getLongitude().equals("null"))
                                if (GetJuLiUtils.getDistance(Double.parseDouble(info.getLongitude()), Double.parseDouble(info.getLatitude()), mLocation.getLongitude(), mLocation.getLatitude()) >= Integer.parseInt(distanceList.get(options1).split("km")[0])
                                        && GetJuLiUtils.getDistance(Double.parseDouble(info.getLongitude()), Double.parseDouble(info.getLatitude()), mLocation.getLongitude(), mLocation.getLatitude()) <= Integer.parseInt(distanceList.get(options2).split("km")[0]))
                                    searchList.add(info);
                        }
                        if (searchList.size() == 0) {
                            ToastUtil.toastShortMessage("没有数据");
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(new Nearby1Adapter(SearchActivity.this, token, searchList, false));
                            YoYo.with(Techniques.SlideInLeft)
                                    .duration(500)
                                    .playOn(recyclerView);
                        }
                    }
                };
                OptionsPickerView pickerview = new OptionsPickerBuilder(SearchActivity.this, optionsSelectListener)
                        .build();
                pickerview.setPicker(distanceList, maxDistanceLists, null);
                pickerview.setSelectOptions(0, distanceList.size());
                pickerview.show();
            }
        });
    }

    /**
     * Location service returned by LocationUtil.init; LocationListener stops it and removes itself
     * shortly after the first fix.
     */
    private LocationService service;

    /**
     * Nearby mode hides the search bar and starts one location request; the result is handled
     * entirely in LocationListener.onReceiveLocation.
     */
    private void initLocation() {
        searchView.setVisibility(View.GONE);
        listener = new LocationListener();
        service = LocationUtil.init(listener);
    }

    /**
     * Chat-room mode only reacts to a submitted query; returning true from submit marks it
     * handled, and text changes are ignored.
     */
    private void getRoomList() {
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                inputKey(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Shows the full passed-in list first, then filters locally on every keystroke; submit returns
     * false so the search view keeps its default submit behaviour.
     */
    private void initUI() {
        recyclerView.setAdapter(new Nearby1Adapter(this, token, list, false));
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                input(newText);
                return true;
            }
        });
    }

    /**
     * Posts {"keyword": key} as a JSON body with the session token in a "token" header. On code
     * 200 each element of "data" becomes a VoiceRoom and the grid shows them with CP2Adapter. An
     * empty array only toasts, so the previous rooms stay on screen. Any other code shows the
     * server's "msg". A missing or mistyped field throws JSONException, which is only printed, so
     * the adapter is not replaced.
     */
    private void inputKey(String key) {
        JSONObject ob = new JSONObject();
        try {
            // A JSONException here is only printed, and the request is still sent with whatever
            // the object holds.
            ob.put("keyword", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(ob);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(SearchActivity.this, "https://api.example-app.example/timestory/app/chatroom/getLiveBroadcastListByKeyword", entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        JSONArray array = response.getJSONArray("data");
                        if (array.length() == 0) {
                            ToastUtil.toastShortMessage("没有数据");
                            return;
                        }
                        voiceRoomList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            VoiceRoom room = new VoiceRoom();
                            room.setRoomId(object.getInt("id"));
                            room.setGroupId(object.getInt("liveBroadcastGroupId"));
                            room.setChatRoomId(object.getString("groupChatId"));
                            // The server returns relative paths, so the file host prefix is
                            // prepended to both image paths before they reach the adapter.
                            room.setPhotoPath("http://file.example-app.example/timestory" + object.getString("photoPath"));
                            room.setDesktopPhotoPath("http://file.example-app.example/timestory" + object.getString("desktopPhotoPath"));
                            room.setName(object.getString("name"));
                            room.setIntroduction(object.getString("introduction"));
                            room.setPosition(object.getString("position"));
                            room.setSecret(object.getInt("isSecret"));
                            room.setPassword(object.getString("password"));
                            room.setSeatOfRoom(object.getInt("numberOfRoom"));
                            room.setCreateId(object.getString("createUserId"));
                            voiceRoomList.add(room);
                        }
                        recyclerView.setAdapter(new CP2Adapter(SearchActivity.this, token, voiceRoomList));
                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Case-sensitive substring match on nickname or personal signature, run on each text change.
     * An empty key matches every user, since String.contains("") is true. A non-empty key with no
     * matches toasts "no data" and leaves the previous results shown.
     */
    private void input(String key) {
        searchList = new ArrayList<>();
        for (UserInfo info : list) {
            if (info.getNickName().contains(key) || info.getPersonalSignature().contains(key))
                searchList.add(info);
        }
        if (searchList.size() == 0) {
            ToastUtil.toastShortMessage("没有数据");
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new Nearby1Adapter(SearchActivity.this, token, searchList, false));
            YoYo.with(Techniques.SlideInLeft)
                    .duration(500)
                    .playOn(recyclerView);
        }
    }


    /**
     * Sets the whole activity window's alpha, 0.0 transparent to 1.0 opaque; used to dim the
     * screen while the filter popup is open.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    //mLocation定位获取后回调到此
    private LocationListener listener;
    /**
     * True unless the screen opened in nearby mode; when false, the first location fix triggers
     * the 5 km filter over the source list.
     */
    private boolean notLocation = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives fixes from the location service for both the nearby mode and the distance picker.
     * It stores the latest fix for later distance filters. In nearby mode it shows users closer
     * than 5 to that fix. It then stops the service half a second later, so at most a short burst
     * of fixes is handled per request.
     */
    private class LocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Zeroes the fix's accuracy radius before storing it; only longitude and latitude are
            // read afterwards.
            location.setRadius(0);
            mLocation = location;
            if (!notLocation) {
                // 筛选5km以内的用户
                List<UserInfo> nearbyList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Users with coordinates stored as the text "null" are skipped. The bound is
                    // strictly less than 5, so a distance of exactly 5.0 is excluded, unlike the
                    // inclusive bounds of the distance picker.
                    if (!list.get(i).getLatitude().equals("null") && !list.get(i).getLongitude().equals("null"))
                        if (GetJuLiUtils.getDistance(Double.parseDouble(list.get(i).getLongitude()), Double.parseDouble(list.get(i).getLatitude()), location.getLongitude(), location.getLatitude()) < 5) {
                            nearbyList.add(list.get(i));
                        }
                }
                if (nearbyList.size() == 0) {
                    ToastUtil.toastShortMessage("没有数据");
                } else {
                    recyclerView.setAdapter(new Nearby1Adapter(SearchActivity.this, token, nearbyList, false));
                }
            }
            // Unregistering and stopping happen on a Timer thread 500 ms after each fix, so each
            // request yields at most the fixes delivered within that delay.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    service.unregisterListener(listener);
                    service.stop();
                }
            }, 500);
        }
    }

    /**
     * Most recent location fix, null until LocationListener receives one; the distance picker
     * filter waits on it.
     */
    private BDLocation mLocation;

}
