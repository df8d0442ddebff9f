/*
 * Shows the signed-in user's profile page. It reads the user object and token from the hosting
 * activity's intent, fills the header (avatar, nickname, ID, VIP badge) and wires each button to
 * open another screen, mostly passing the token along. A pull-to-refresh fires two
 * token-authenticated POST requests: one fills the four counters, and the other rebuilds the user
 * object from the reply, redraws the header through initUI and writes the object back into the
 * activity's intent. When the edit screen returns with request and result code 88, the fragment
 * re-reads that intent extra and starts a refresh.
 */
package com.fenrebex.timestory.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.AboutActivity;
import com.fenrebex.timestory.activity.CollectionActivity;
import com.fenrebex.timestory.activity.FansActivity;
import com.fenrebex.timestory.activity.FocusActivity;
import com.fenrebex.timestory.activity.FriendsActivity;
import com.fenrebex.timestory.activity.GroupActivity;
import com.fenrebex.timestory.activity.InterestActivity;
import com.fenrebex.timestory.activity.JuBaoActivity;
import com.fenrebex.timestory.activity.MineChatRoomActivity;
import com.fenrebex.timestory.activity.MineEditActivity;
import com.fenrebex.timestory.activity.MineMeiliActivity;
import com.fenrebex.timestory.activity.MineMoneyActivity;
import com.fenrebex.timestory.activity.ProveActivity;
import com.fenrebex.timestory.activity.SchoolActivity;
import com.fenrebex.timestory.activity.SettingActivity;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.activity.VIP1Activity;
import com.fenrebex.timestory.activity.VIP2Activity;
import com.fenrebex.timestory.base.BaseFragment;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.UserInfo;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MineFragment extends BaseFragment {
    private ImageView ivHead;
    /**
     * VIP badge; initUI makes it visible when the profile's isVip flag is 1, and tapping it opens
     * VIP2Activity.
     */
    public ImageView ivVip;
    private TextView tvNickName, tvId, tvFocus, tvFriends, tvFans, tvGroup;
    private Button btnSetting, btnVip, btnCollection, btnInterest, btnProve, btnSchool, btnFriends, btnFocus, btnFans, btnGroup
            , btnUserInfo, btnMoney, btnChatRoom, btnMeili, btnShare, btnAbout, btnJuBao;
    private ImageButton ibEdit;
    /**
     * Current profile: first taken from the activity intent, then replaced after each successful
     * getUserInfo; the click handlers read this field at click time, so they use whichever object
     * is current then.
     */
    public UserInfo userInfo;
    /**
     * The token is sent as the "token" header on both requests and passed as an extra to most
     * launched screens; userId is fixed in onCreateView from the first user object.
     */
    private String token, userId;
    /**
     * getUserInfo's success and failure paths end the spinner on this layout, and onActivityResult
     * starts a refresh on it with autoRefresh.
     */
    public SmartRefreshLayout refreshLayout;
    /**
     * Created on the first share tap and reused on later taps.
     */
    private ShareAppFragment shareAppFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        ivHead = view.findViewById(R.id.iv_img);
        ibEdit = view.findViewById(R.id.ib_edit);
        btnSetting = view.findViewById(R.id.btn_setting);
        btnVip = view.findViewById(R.id.btn_vip);
        btnCollection = view.findViewById(R.id.btn_collection);
        btnInterest = view.findViewById(R.id.btn_interesting);
        btnProve = view.findViewById(R.id.btn_prove);
        btnSchool = view.findViewById(R.id.btn_school);
        btnFriends = view.findViewById(R.id.btn_friends);
        btnFocus = view.findViewById(R.id.btn_focus);
        btnFans = view.findViewById(R.id.btn_fans);
        btnGroup = view.findViewById(R.id.btn_group);
        btnUserInfo = view.findViewById(R.id.btn_userInfo_mine);
        btnMoney = view.findViewById(R.id.btn_money_mine);
        btnChatRoom = view.findViewById(R.id.btn_chatRoom_mine);
        btnMeili = view.findViewById(R.id.btn_meili_mine);
        btnShare = view.findViewById(R.id.btn_share);
        btnAbout = view.findViewById(R.id.btn_about);
        btnJuBao = view.findViewById(R.id.btn_jubao);
        tvNickName = view.findViewById(R.id.tv_nickName);
        tvId = view.findViewById(R.id.tv_id);
        tvFocus = view.findViewById(R.id.tv_focusNum);
        tvFriends = view.findViewById(R.id.tv_friendsNum);
        tvFans = view.findViewById(R.id.tv_fansNum);
        tvGroup = view.findViewById(R.id.tv_groupNum);
        ivVip = view.findViewById(R.id.iv_vip);
        // The hosting activity's intent must carry a serialized UserInfo under "userInfo" and the
        // token under "token"; userId is taken from that object immediately.
        userInfo = (UserInfo) getActivity().getIntent().getSerializableExtra("userInfo");
        token = getActivity().getIntent().getStringExtra("token");
        userId = userInfo.getUserId();
        // Runs after every findViewById above because it writes to and sets listeners on each
        // bound view.
        initUI();
        return view;
    }

    /**
     * Fills the header from the current userInfo, fetches the counters and attaches every
     * listener. It is called from onCreateView and again after each successful profile fetch;
     * setOnClickListener replaces the previous listener, so each button keeps a single handler.
     */
    public void initUI() {
        // Both requests start together; only getUserInfo calls finishRefresh, so the spinner
        // follows the profile request, not the counters.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getFourNum();
                getUserInfo();

            }
        });
        // Because initUI also runs after a successful profile fetch, the counters are requested
        // again at that point.
        getFourNum();
        // For example, userId 1024 shows as "ID:1024".
        tvId.setText("ID:" + userId);
        // After a fetch, imgPath is the file host base joined with the server's headImgPath.
        GlideEngine.loadImage(ivHead, Uri.parse(userInfo.getImgPath()));
        tvNickName.setText(userInfo.getNickName());
        ibEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("userInfo", userInfo);
                // Request code 88 is the value onActivityResult checks; the edit screen receives
                // the token plus the current profile in a Bundle.
                startActivityForResult(new Intent(getActivity(), MineEditActivity.class).putExtra("token", token).putExtras(bundle), 88);
            }
        });
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserInfoActivity.class).putExtra("token", token)
                        .putExtra("userId", userId));
            }
        });
        // Acts only when isVip is 1: the badge becomes visible and the VIP button takes the
        // renewal label. Any other value leaves both as they are.
        if(userInfo.getIsVip() == 1) {
            ivVip.setVisibility(View.VISIBLE);
            btnVip.setText("续费会员");
        }
        ivVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), VIP2Activity.class)
                        .putExtra("token", token));
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class)
                        .putExtra("token", token));
            }
        });
        btnVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isVip 0 opens VIP1Activity, and any other value opens VIP2Activity; isVip 1
                // therefore reaches the same screen as the badge.
                if(userInfo.getIsVip() == 0) {
                    startActivity(new Intent(getContext(), VIP1Activity.class)
                            .putExtra("token", token));
                } else {
                    startActivity(new Intent(getContext(), VIP2Activity.class)
                            .putExtra("token", token));
                }
            }
        });
        btnSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SchoolActivity.class)
                        .putExtra("token", token));
            }
        });
        btnProve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProveActivity.class)
                        .putExtra("token", token));
            }
        });
        btnInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InterestActivity.class)
                        .putExtra("token", token));
            }
        });
        btnCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CollectionActivity.class)
                        .putExtra("token", token));
            }
        });
        btnFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FriendsActivity.class)
                        .putExtra("token", token));
            }
        });
        btnFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FocusActivity.class)
                        .putExtra("token", token));
            }
        });
        btnFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FansActivity.class)
                        .putExtra("token", token));
            }
        });
        btnGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GroupActivity.class)
                        .putExtra("token", token));
            }
        });
        // Opens the same screen with the same extras as tapping the avatar.
        btnUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserInfoActivity.class)
                        .putExtra("token", token)
                        .putExtra("userId", userId));
            }
        });
        btnMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MineMoneyActivity.class)
                        .putExtra("token", token));
            }
        });
        btnChatRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userSig is read from the activity intent at click time; it is not kept in a
                // field.
                startActivity(new Intent(getActivity(), MineChatRoomActivity.class)
                        .putExtra("token", token)
                        .putExtra("userId", userId)
                        .putExtra("userSig", getActivity().getIntent().getStringExtra("userSig")));
            }
        });
        btnMeili.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The meili value comes from whichever profile object is current at the moment of
                // the click.
                startActivity(new Intent(getActivity(), MineMeiliActivity.class)
                        .putExtra("token", token)
                        .putExtra("meili", userInfo.getMeili()));
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lazy creation keeps one dialog instance for the fragment's lifetime;
                // showFragment receives the fragment manager and the fixed userId.
                if (shareAppFragment == null)
                    shareAppFragment = new ShareAppFragment();
                shareAppFragment.showFragment(getFragmentManager(), userId);
            }
        });
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike most targets, no token or user extras are passed here or to JuBaoActivity
                // below.
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });
        btnJuBao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), JuBaoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * POSTs with no body and the token header. On code 200 it builds a new UserInfo field by field
     * from "data", derives isVip from the VIP dates, updates the avatar and nickname, swaps the
     * object into the field, reruns initUI and stores the object in the activity intent.
     */
    private void getUserInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getContext(), "https://api.service.example/timestory/app/user/info", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (getActivity() == null) return; // the page was left before the reply
                try {
                    // A non-200 code ends the spinner and shows the network-error toast, leaving
                    // the current profile in place.
                    if (response.getInt("code") != 200) {
                        refreshLayout.finishRefresh();
                        ToastUtil.toastShortMessage("网络错误!请重试");
                    } else {
                        // Each getString/getInt throws JSONException when its key is missing;
                        // control then jumps to the outer catch, so neither the field nor the
                        // views change.
                        JSONObject jsonObject = response.getJSONObject("data");
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserId(jsonObject.getString("userId"));
                        userInfo.setPhone(jsonObject.getString("phone"));
                        userInfo.setNickName(jsonObject.getString("nickName"));
                        userInfo.setSex(jsonObject.getInt("sex"));
                        userInfo.setImgId(jsonObject.getString("headImgId"));
                        // Both image paths are stored as the file host base plus the server's
                        // relative path, e.g. headImgPath "/a.jpg" becomes base + "/a.jpg".
                        userInfo.setImgPath("http://file.service.example/timestory" + jsonObject.getString("headImgPath"));
                        userInfo.setBackgroundImgId(jsonObject.getString("backgroundImgId"));
                        userInfo.setBackgroundImgPath("http://file.service.example/timestory" + jsonObject.getString("backgroundImgPath"));
                        userInfo.setPersonalSignature(jsonObject.getString("personalSignature"));
                        userInfo.setHeight(jsonObject.getInt("height"));
                        userInfo.setWeight(jsonObject.getInt("weight"));
                        userInfo.setHometown(jsonObject.getString("hometown"));
                        userInfo.setAge(jsonObject.getInt("age"));
                        userInfo.setBirthday(jsonObject.getString("birthday"));
                        userInfo.setMeili(jsonObject.getInt("charm"));
                        userInfo.setProve(jsonObject.getInt("isNameAuthentication"));
                        userInfo.setSchool(jsonObject.getInt("isSchoolAuthentication"));
                        userInfo.setIsInvisible(jsonObject.getInt("isInvisible"));
                        userInfo.setVipStartTime(jsonObject.getString("vipStartTime"));
                        userInfo.setVipEndTime(jsonObject.getString("vipEndTime"));
                        // Both times are parsed in the device's default time zone. isVip becomes 1
                        // only when end is after start and end is still in the future. For
                        // example, a 30-day span whose end is past now gives 0, and one whose end
                        // is still ahead gives 1.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date start = simpleDateFormat.parse(userInfo.getVipStartTime());
                            Date end = simpleDateFormat.parse(userInfo.getVipEndTime());
                            if (end.getTime() - start.getTime() > 0 && end.getTime() - new Date().getTime() > 0) {
                                userInfo.setIsVip(1);
                            } else {
                                userInfo.setIsVip(0);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        userInfo.setIsPayToSpeak(jsonObject.getInt("isPayToSpeak"));
                        userInfo.setLatitude(jsonObject.getString("latitude"));
                        userInfo.setLongitude(jsonObject.getString("longitude"));
                        userInfo.setLastOnlineTime(jsonObject.getString("lastOnlineTime"));
                        // Phoenix downloads the avatar as a Bitmap and sets it on ivHead in the
                        // result callback.
                        Phoenix.with(getContext()).setUrl(userInfo.getImgPath()).setResult(new IResult<Bitmap>() {//返回值实现接口
                            @Override
                            public void onResult(Bitmap result) {
                                ivHead.setImageBitmap(result);
                            }
                        }).load();
                        tvNickName.setText(userInfo.getNickName());
                        // The spinner is ended before initUI redraws the header from the new
                        // object.
                        refreshLayout.finishRefresh();
                        // The fragment qualifier is needed because the local userInfo shadows the
                        // field; the swap must come before initUI, which reads the field.
                        MineFragment.this.userInfo = userInfo;
                        initUI();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userInfo", userInfo);
                        // Replaces the intent's "userInfo" extra, so onActivityResult's later read
                        // of the intent gets this fetched object.
                        getActivity().getIntent().putExtras(bundle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The callback receives errorResponse when the failed reply's body parsed as JSON;
            // here it only ends the spinner and shows the same toast as a non-200 code.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                refreshLayout.finishRefresh();
                ToastUtil.toastShortMessage("网络错误!请重试");
            }
        });
    }

    /**
     * POSTs with the token header and, on code 200, writes concernNum, friendNum, fansNum and
     * chatGroupNum into the four counters. Any other code shows the server's "msg" as a toast.
     * Only onSuccess is overridden, so an HTTP failure changes nothing on screen.
     */
    private void getFourNum() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(getContext(), "https://api.service.example/timestory/app/concern/getDataNumber", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") != 200) {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    } else {
                        JSONObject data = response.getJSONObject("data");
                        // For example, concernNum 12 is shown as the text "12".
                        tvFocus.setText(String.valueOf(data.getInt("concernNum")));
                        tvFriends.setText(String.valueOf(data.getInt("friendNum")));
                        tvFans.setText(String.valueOf(data.getInt("fansNum")));
                        tvGroup.setText(String.valueOf(data.getInt("chatGroupNum")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's request 88 with result 88 counts; any other result, such as a
        // cancel, is ignored.
        if (requestCode == 88 && resultCode == 88) {
            userInfo = (UserInfo) getActivity().getIntent().getSerializableExtra("userInfo");
            // autoRefresh triggers the onRefresh listener set in initUI, so both requests run and
            // the header is rebuilt from the server reply.
            refreshLayout.autoRefresh();
        }
    }
}
