/*
 * Shows a swipeable stack of user cards loaded from the server. Radio buttons filter the cards by
 * sex, one button opens a flash chat with the current card's user, and another lists the users
 * swiped right. onCreateView binds the views, reads the token from the host activity's intent and
 * calls initData; pull-to-refresh and the near-empty callback of the card view call initData too.
 * The first successful reply builds the CardsAdapter, calls initView to wire every listener and
 * shows both buttons; later replies refill the same list in place and notify the current adapter.
 * index counts swiped cards and picks the flash-chat target, and favorList collects right swipes
 * for the fragment's lifetime.
 */
package com.fenrebex.timestory.fragment.cp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.FavoriteListActivity;
import com.fenrebex.timestory.adapter.CardsAdapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.model.UserInfo;
import com.fenrebex.timestory.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import in.arjsna.swipecardlib.SwipeCardView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPFragment1 extends Fragment {
    private SwipeCardView swipeCardView;
    private CardsAdapter arrayAdapter;
    private RadioButton rbMale, rbFemale, rbAll;
    /**
     * Every user from the last successful load. The first adapter and the "all" filter wrap this
     * object directly, while the sex filters copy from it.
     */
    private ArrayList<UserInfo> list;
    private Button btnFlashChat;
    private Button btnFavorList;
    private SmartRefreshLayout refreshLayout;
    /**
     * Sent as the "token" header on every request this fragment makes, and passed on to
     * FavoriteListActivity.
     */
    private String token;
    /**
     * Users swiped right, in swipe order. Reloads do not clear it, and the favourites button hands
     * it to FavoriteListActivity.
     */
    private List<UserInfo> favorList=new ArrayList<>();
    /**
     * Number of cards swiped left or right since the current adapter was set. The flash-chat
     * button uses it as the adapter position of the target user, and each filter resets it to 0
     * because its new adapter starts from its first item.
     */
    private int index=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cp1, container, false);
        swipeCardView = view.findViewById(R.id.swipe_view);
        btnFlashChat = view.findViewById(R.id.btn_flashChat);
        btnFavorList=view.findViewById(R.id.btn_favorList);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        rbMale = view.findViewById(R.id.rb_1);
        rbFemale = view.findViewById(R.id.rb_2);
        rbAll = view.findViewById(R.id.rb_3);
        // The token comes from the intent that started the host activity, so that activity must be
        // launched with a "token" extra.
        token = getActivity().getIntent().getStringExtra("token");

        // Pull-to-refresh runs the same load as the first open; initData's success and failure
        // replies end the spinner.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });
        // The first load starts as soon as the view exists; the buttons are only made visible once
        // it succeeds.
        initData();
        return view;
    }

    /**
     * list is created only while no adapter exists. The first adapter therefore keeps wrapping the
     * same list object across reloads, and refills show up through notifyDataSetChanged.
     */
    private void initData() {
        if (arrayAdapter==null){
            list = new ArrayList<>();
        }
        // A new client is made per call; the request has no body and carries only the token
        // header.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getContext(), "https://api.service.example/timestory/app/side/getAllUserList",
                null,
                Constants.contentType,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (getActivity() == null) return; // the page was left before the reply
                        try {
                            // Any code other than 200 ends the refresh and shows the network-error
                            // toast. A missing or mistyped field throws JSONException, which stops
                            // the loop and is only printed; users parsed before it stay in list.
                            if (response.getInt("code") == 200) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                list.clear(); // a reload replaces the users, it does not add them again
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.setUserId(object.getString("userId"));
                                    userInfo.setNickName(object.getString("nickName"));
                                    userInfo.setSex(object.getInt("sex"));
                                    // The reply's relative image path is appended as is to the
                                    // file-server base, and the background image is handled the
                                    // same way.
                                    userInfo.setImgPath("http://file.service.example/timestory" + object.getString("headImgPath"));
                                    userInfo.setBackgroundImgPath("http://file.service.example/timestory" + object.getString("backgroundImgPath"));
                                    userInfo.setPersonalSignature(object.getString("personalSignature"));
                                    userInfo.setHeight(object.getInt("height"));
                                    userInfo.setWeight(object.getInt("weight"));
                                    userInfo.setHometown(object.getString("hometown"));
                                    userInfo.setAge(object.getInt("age"));
                                    userInfo.setProve(object.getInt("isNameAuthentication"));
                                    userInfo.setSchool(object.getInt("isSchoolAuthentication"));
                                    userInfo.setIsInvisible(object.getInt("isInvisible"));
                                    userInfo.setVipStartTime(object.getString("vipStartTime"));
                                    userInfo.setVipEndTime(object.getString("vipEndTime"));
                                    userInfo.setIsPayToSpeak(object.getInt("isPayToSpeak"));
                                    userInfo.setLatitude(object.getString("latitude"));
                                    userInfo.setLongitude(object.getString("longitude"));
                                    userInfo.setLastOnlineTime(object.getString("lastOnlineTime"));
                                    // hobbyList must be present, or getJSONArray throws. Each name
                                    // is prepended with a space, so ["run","read"] becomes "read
                                    // run "; an empty array leaves the user's hobby list unset.
                                    JSONArray hobbyArray = object.getJSONArray("hobbyList");
                                    if (hobbyArray.length()>0){
                                        String hobby="";
                                        for (int j = 0; j < hobbyArray.length(); j++) {
                                            JSONObject hobbyObject = hobbyArray.getJSONObject(j);
                                            hobby=hobbyObject.getString("hobbyName")+" "+hobby;
                                        }
                                        userInfo.setHobbyList(hobby);
                                    }
                                    list.add(userInfo);
                                }
                                // Only the first success creates the adapter and runs initView, so
                                // the listeners are attached once; later successes just notify
                                // whichever adapter is current.
                                if (arrayAdapter!=null){
                                    arrayAdapter.notifyDataSetChanged();
                                }else {
                                    arrayAdapter = new CardsAdapter(getContext(), list,token);
                                    swipeCardView.setAdapter(arrayAdapter);
                                    initView();
                                    btnFlashChat.setVisibility(View.VISIBLE);
                                    btnFavorList.setVisibility(View.VISIBLE);
                                }
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishRefresh();
                                ToastUtil.toastShortMessage("网络错误!请重试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        refreshLayout.finishRefresh();
                        ToastUtil.toastShortMessage("网络错误!请重试");
                    }
                });
    }

    /**
     * Called once, from the first successful load, after arrayAdapter is set; the listeners and
     * buttons below read it.
     */
    private void initView() {
        rbMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Copies the users with sex 0 into a new list and swaps in a new adapter over
                    // it. Later reloads refill list, not this copy.
                    ArrayList<UserInfo> filteredList = new ArrayList<>();
                    for (UserInfo userInfo : list) {
                        if (userInfo.getSex() == 0) {
                            filteredList.add(userInfo);
                        }
                    }
                    arrayAdapter = new CardsAdapter(getContext(), filteredList,token);
                    swipeCardView.setAdapter(arrayAdapter);
                    index = 0;
                }
            }
        });
        rbFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ArrayList<UserInfo> filteredList = new ArrayList<>();
                    for (UserInfo userInfo : list) {
                        // Same as the male filter, but keeps users with sex 1.
                        if (userInfo.getSex() == 1) {
                            filteredList.add(userInfo);
                        }
                    }
                    arrayAdapter = new CardsAdapter(getContext(), filteredList,token);
                    swipeCardView.setAdapter(arrayAdapter);
                    index = 0;
                }
            }
        });
        rbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Wraps list itself again, so reloads refilled in place show in this adapter.
                    arrayAdapter = new CardsAdapter(getContext(), list,token);
                    swipeCardView.setAdapter(arrayAdapter);
                    index = 0;
                }
            }
        });

        // Left and right exits both advance index and only right exits add to favorList; top,
        // bottom and scroll events do nothing, so index is unchanged by them.
        swipeCardView.setFlingListener(new SwipeCardView.OnCardFlingListener() {
            @Override
            public void onCardExitLeft(Object dataObject) {
                ToastUtil.toastShortMessage("pass");
                index++;
            }

            @Override
            public void onCardExitRight(Object dataObject) {
                UserInfo userInfo = (UserInfo) dataObject;
                // No duplicate check: a user liked again after a reload appears twice in
                // favorList.
                favorList.add(userInfo);
                ToastUtil.toastShortMessage("喜欢");
                index++;
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
              initData();
            }

            @Override
            public void onCardExitBottom(Object dataObject) {

            }

            @Override
            public void onCardExitTop(Object dataObject) {

            }

            @Override
            public void onScroll(float scrollProgressPercent) {

            }
        });

        btnFlashChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no card on screen the button does nothing.
                if (swipeCardView.getSelectedView() == null) {
                    return;
                }
                JSONObject object=new JSONObject();
                try {
                    // The target is the user at index in the current adapter; for example, after 3
                    // swipes it is item 3. A failed put is only printed, and the request is sent
                    // without the id.
                    object.put("objectUserId",arrayAdapter.getItem(index).getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // JsonUtil turns the object into the request body, sent with the token header like the
            // list request.
            HttpEntity entity=JsonUtil.Json2Entity(object);
                AsyncHttpClient client=new AsyncHttpClient();
                client.addHeader("token",token);
                client.post(getContext(),"https://api.service.example/timestory/app/instantChat/create",
                        entity,
                        Constants.contentType,
                        new JsonHttpResponseHandler(){
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    // On 200, ChatActivity opens a one-to-one conversation with
                                    // the same user, read again at index when the reply arrives,
                                    // with the "flashChat" flag set. Other codes show the server's
                                    // msg; no onFailure is overridden here, so a network failure
                                    // shows nothing.
                                    if (response.getInt("code")==200){
                                        Bundle bundle = new Bundle();
                                        ChatInfo chatInfo = new ChatInfo();
                                        chatInfo.setType(TIMConversationType.C2C);
                                        chatInfo.setChatName("闪聊");
                                        chatInfo.setId(arrayAdapter.getItem(index).getUserId());
                                        bundle.putSerializable("chatInfo", chatInfo);
                                        startActivity(new Intent(getContext(), ChatActivity.class)
                                                .putExtras(bundle)
                                                .putExtra("flashChat",true));
                                    }else {
                                        ToastUtil.toastShortMessage(response.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        btnFavorList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // favorList was created as an ArrayList, so the cast to Serializable holds and the
                // list can ride in the intent.
                startActivity(new Intent(getContext(), FavoriteListActivity.class)
                        .putExtra("list",(Serializable)favorList)
                        .putExtra("token",token));
            }
        });
    }

}
