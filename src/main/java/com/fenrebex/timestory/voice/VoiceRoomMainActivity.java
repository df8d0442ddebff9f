/*
 * Runs a voice chat room screen: onCreate picks a two-, four- or eight-seat layout, then
 * getPassWord fetches the room details over HTTP and, for a secret room, waits for the right
 * password before init builds the page. init runs initView, initData and initListener in that
 * order. initData creates the presenter, which drives the audio engine and reports back through
 * the VoiceRoomContract.IView methods below. seatList is the shared seat model: each entry pairs a
 * user id with one avatar view, and an avatar showing the default image counts as a free seat. An
 * IM message listener watches the room's group for role-switch control messages and join tips; it
 * is added in initData, added again in onStart after the first start, and removed in onStop and
 * onBackPressed.
 */
package com.fenrebex.timestory.voice;

import android.animation.Animator;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.CollectionUtils;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.LaunchActivity;
import com.fenrebex.timestory.activity.ShareListActivity;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.adapter.ChatRoomHeadsAdapter;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.chat.VoiceRoomChatFragment;
import com.fenrebex.timestory.fragment.GiftFragment;
import com.fenrebex.timestory.model.SettingConfig;
import com.fenrebex.timestory.model.UserInfo;
import com.fenrebex.timestory.model.VoiceRoom;
import com.fenrebex.timestory.model.VoiceRoomConfig;
import com.fenrebex.timestory.model.VoiceSeat;
import com.fenrebex.timestory.utils.GetUserFace;
import com.fenrebex.timestory.voice.widgets.BGMSettingFragment;
import com.fenrebex.timestory.voice.widgets.EffectSettingFragment;
import com.fenrebex.timestory.voice.widgets.MoreSettingFragment;
import com.fenrebex.timestory.voice.widgets.VoiceChangerSettingFragment;
import com.coorchice.library.SuperTextView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.component.face.Emoji;
import com.tencent.qcloud.tim.uikit.component.face.FaceFragment;
import com.tencent.qcloud.tim.uikit.component.face.FaceManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.JsonUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.trtc.TRTCCloudDef;
import com.wildma.pictureselector.PictureSelector;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.IDataBinder;
import per.goweii.anydialog.OnDialogClickListener;

/**
 * View side of the voice-room contract, and owner of all UI state. Most fields stay null until the
 * room-detail request succeeds and init runs, so any code reached before that point must allow for
 * unset views, presenter and handler.
 */
public class VoiceRoomMainActivity extends AppCompatActivity implements VoiceRoomContract.IView {

    /**
     * Filled only by getUserInfo, which runs only when the launching user created the room;
     * initData and the VIP callback read its isVip flag to decide whether the setting button
     * shows.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * Occupied seats in the order they were taken. switchRole, updateAnchorEnter, updateAnchorExit
     * and initData add or remove entries, the seat click handlers look entries up by view
     * identity, and switchRole also uses the list size to choose the next seat view.
     */
    private List<VoiceSeat> seatList = new ArrayList<>();
    /**
     * Read from the "data" extra; its roomId goes into every room request, its userId is compared
     * with createId to tell the creator apart, and its role seeds both role fields.
     */
    private VoiceRoomConfig mainConfig;
    private CircleImageView ivRoom;
    private ImageView mFrameImg, mFrameBack;
    private FrameLayout mFrame;
    /**
     * token is sent as a header on every HTTP call and passed on to child screens; createId is the
     * room creator's id; picturePath holds the last picture chosen for the room background and
     * stays set after an upload.
     */
    private String token, createId, picturePath;
    private Button btnFocus;
    private SuperTextView stvDesk;
    private ImageButton ibSend, ibMusic, ibSetting, ibClose, ibGift;
    private ImageView ivShare, ivDesk, ivEmoji, ivGift;
    /**
     * Chat info from the launching bundle; its id is the IM group id, used to filter incoming
     * messages, to list members and to share the room.
     */
    private ChatInfo info;
    private VoiceRoomChatFragment chatFragment;
    private Button btnShowAll, btnSwitchRole;
    private LinearLayout llMusic, llSwitchRole;
    private RecyclerView rvUser;
    private TextView tvRoomName, tvNum;
    /**
     * Seat avatars, with seat 1 reserved for the creator; initView looks up only the views the
     * chosen layout has, so in smaller layouts iv3 to iv8 stay null and get no listener.
     */
    private CircleImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8;
    /**
     * Raw "seatSize" extra, 8 when absent; it picks the layout and caps how many seats switchRole
     * and updateAnchorEnter fill, even when it is a value other than 2, 4 or 8.
     */
    private int maxSeatSize;
    /**
     * True when the room is followed; set from isConcern on load and flipped only after the follow
     * or unfollow request returns code 200.
     */
    private boolean focus;
    /**
     * Stays null until getAllUser gets the member list, and the join-tip branch of the message
     * listener checks for null so it does nothing before then.
     */
    private ChatRoomHeadsAdapter headsAdapter;
    private static final String TAG = VoiceRoomMainActivity.class.getName();

    /**
     * The three states of the input bar: keyboard typing, emoji panel shown, or neither;
     * mCurrentState holds the current one, and the emoji button and the input box move between
     * them.
     */
    private static final int STATE_SOFT_INPUT = 0;
    private static final int STATE_FACE_INPUT = 1;
    private static final int STATE_NONE_INPUT = -1;
    FragmentManager mFragmentManager;
    FaceFragment mFaceFragment;
    GiftFragment giftFragment;
    private RelativeLayout faceView;
    private EditText etInput;
    private int mCurrentState = STATE_NONE_INPUT;

    /**
     * Created in getAllUser's success callback and shared with the heads adapter, so ids the
     * listener appends on a group join show up after notifyListDataSetChanged.
     */
    private List<String> memberIds;

    private AppCompatImageButton mMicBtn;
    private AppCompatImageButton mAudioBtn;
    private AppCompatImageButton mBgmBtn;
    private AppCompatImageButton mEffectBtn;
    private AppCompatImageButton mVoiceChangeBtn;
    private AppCompatImageButton mMoreBtn;

    private BGMSettingFragment mBGMSettingFragment;
    private EffectSettingFragment mEffectSettingFragment;
    private VoiceChangerSettingFragment mVoiceChangerSettingFragment;
    private MoreSettingFragment mMoreSettingFragment;

    /**
     * Built in initView as a non-cancelable dialog, so only stopLoading or the six-second timeout
     * closes it.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * Created at the end of initView and used only to time out the loading dialog; onDestroy
     * checks it for null because the page may never have been built.
     */
    private Handler mMainHandler;

    private VoiceRoomContract.IPresenter mPresenter;
    private String mSelfUserId;
    /**
     * mCurrentRole follows each switchRole, while mInitRole keeps the role the room was entered
     * with and decides which controls init hides and how seat 1 reacts to a tap.
     */
    private int mCurrentRole;
    private int mInitRole;


    /**
     * Single listener instance; it is created in initData, and onStart, onStop and onBackPressed
     * add or remove this same object.
     */
    private TIMMessageListener listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A seat size of 2 or 4 picks its own layout; any other value, such as 8 or 6, falls to
        // the eight-seat layout while maxSeatSize keeps the raw value, so a size of 6 shows eight
        // seat views but fills at most six seats.
        maxSeatSize = getIntent().getIntExtra("seatSize", 8);

        switch (maxSeatSize) {
            case 2:
                setContentView(R.layout.activity_chat_room_2);
                break;
            case 4:
                setContentView(R.layout.activity_chat_room_4);
                break;
            default:
                setContentView(R.layout.activity_chat_room_8);
                break;
        }

        token = getIntent().getStringExtra("token");
        btnFocus = findViewById(R.id.btn_focus);
        ivRoom = findViewById(R.id.iv_img);
        mFrameImg = findViewById(R.id.frame_img);
        mFrameBack = findViewById(R.id.frame_back);
        mFrame = findViewById(R.id.frame);
        // mainConfig has to be present here, because getPassWord reads its roomId straight away
        // and the creator check below compares its userId.
        mainConfig = (VoiceRoomConfig) getIntent().getSerializableExtra("data");
        createId = getIntent().getStringExtra("createId");
        // Only starts the request; everything from init onward happens in its callback, so after
        // onCreate returns the seat views, presenter and listeners are still unset.
        getPassWord();

        // The VIP lookup runs only for the room creator, and it races the room-detail request;
        // getUserInfo and initData each show the setting button depending on which finishes first.
        if (createId.equals(mainConfig.userId)) {
            getUserInfo();
        }

    }

    /**
     * Posts with no body and with the token header, copies the VIP start and end strings into
     * userInfo, and marks the user as VIP when the period is valid. For example, an end time one
     * hour from now that is after the start time gives isVip 1.
     */
    private void getUserInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, "https://api.backend.example/timestory/app/user/info", null, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Any server code other than 200 only shows the server's message, and userInfo
                    // keeps its defaults.
                    if (response.getInt("code") != 200) {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    } else {
                        JSONObject data = response.getJSONObject("data");
                        userInfo.setVipStartTime(data.getString("vipStartTime"));
                        userInfo.setVipEndTime(data.getString("vipEndTime"));
                        // Both times must match this pattern exactly; a string that does not parse
                        // throws ParseException, and the catch below leaves isVip unchanged.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date startTime = null;
                        Date endTime = null;
                        try {
                            startTime = format.parse(userInfo.getVipStartTime());
                            endTime = format.parse(userInfo.getVipEndTime());
                            // Both differences must be positive: the end has to be after the start
                            // and still in the future, otherwise the user is marked not VIP.
                            if ((endTime.getTime() - startTime.getTime()) > 0 && (endTime.getTime() - new Date().getTime()) > 0) {
                                userInfo.setIsVip(1);
                                //仅VIP房主显示设置按钮；页面尚未建好时由initData显示
                                if (ibSetting != null && createId.equals(mainConfig.userId)) {
                                    ibSetting.setVisibility(View.VISIBLE);
                                }
                            } else {
                                userInfo.setIsVip(0);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called once, either after the password check or straight away for an open room. initView
     * must run first because the other steps dereference its views; initData sets mInitRole, which
     * the check below reads, and creates the presenter that initListener's handlers use.
     */
    private void init() {
        initView();
        initData();
        // Listeners get the BGM and effect buttons hidden; an anchor gets the switch-role bar
        // hidden instead, so the creator never sees the join and leave button.
        if (mInitRole != TRTCCloudDef.TRTCRoleAnchor) {
            mBgmBtn.setVisibility(View.GONE);
            mEffectBtn.setVisibility(View.GONE);
        } else {
            llSwitchRole.setVisibility(View.GONE);
        }
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //密码框取消或详情请求失败时页面未建好，没有Handler
        if (mMainHandler != null) {
            mMainHandler.removeCallbacks(mLoadingTimeoutRunnable);
        }
        // Is null when init never ran or when initData left early because the chat info was
        // missing.
        if (mPresenter != null) {
            mPresenter.destroy();
        }

    }

    /**
     * Loads the room details (secret flag, follow state, cover photo, subtitle and password),
     * shows the cover and follow state, then either asks for the password or calls init directly.
     */
    private void getPassWord() {
        JSONObject params = new JSONObject();
        try {
            params.put("liveBroadcastId", mainConfig.roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(params);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        // One-element arrays let the anonymous callbacks store the room and the dialog's input box
        // and read them later, which captured locals alone would not allow.
        final VoiceRoom[] room = new VoiceRoom[1];
        final EditText[] et = new EditText[1];
        client.post(this, "https://api.backend.example/timestory/app/chatroom/getLiveBroadcastDetailInfo", entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") != 200) {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    } else {
                        JSONObject data = response.getJSONObject("data");
                        room[0] = new VoiceRoom();
                        room[0].setSecret(data.getInt("isSecret"));
                        room[0].setIsConcern(data.getInt("isConcern"));
                        // The server returns a relative photo path, which is appended to the file
                        // host prefix before loading.
                        room[0].setPhotoPath("http://file.backend.example/timestory" + data.getString("photoPath"));
                        Phoenix.with(VoiceRoomMainActivity.this)
                                .setUrl(room[0].getPhotoPath())
                                .setResult(new IResult<Bitmap>() {
                                    @Override
                                    public void onResult(Bitmap result) {
                                        ivRoom.setImageBitmap(result);
                                    }
                                }).load();
                        // An isConcern of 1 means followed; any other value leaves the button text
                        // as set in the layout.
                        if (room[0].getIsConcern() == 1) {
                            focus = true;
                            btnFocus.setText("已关注");
                        } else {
                            focus = false;
                        }
                        room[0].setIntroduction(data.getString("subTitle"));
                        room[0].setPassword(data.getString("password"));
                        // The password dialog appears only for a secret room (isSecret 1) and only
                        // when the launching intent does not set the boolean extra "input" to
                        // true; otherwise init runs at once.
                        if (room[0].getSecret() == 1 && !getIntent().getBooleanExtra("input", false)) {
                            AnyDialog.with(VoiceRoomMainActivity.this)
                                    .gravity(Gravity.CENTER)                                          // 重力，居中显示
                                    .contentView(R.layout.dialog_input_password)                            // 设置内容布局
                                    .cancelableOnTouchOutside(true)                                   // 手指触摸外围是否可取消
                                    .cancelableOnClickKeyBack(true)                                   // 返回键点击是否可取消
                                    .contentAnim(new IAnim() {                                        // 设置内容布局动画
                                        @NonNull
                                        @Override
                                        public Animator inAnim(@NonNull View target) {
                                            return AnimHelper.createTopInAnim(target);
                                        }

                                        @NonNull
                                        @Override
                                        public Animator outAnim(@NonNull View target) {
                                            return AnimHelper.createTopOutAnim(target);
                                        }
                                    })
                                    .bindData(new IDataBinder() {
                                        @Override
                                        public void bind(@NonNull AnyDialog anyDialog) {
                                            // bind runs when the dialog content is created, which
                                            // stores the input box before any button can be
                                            // tapped.
                                            et[0] = anyDialog.findViewById(R.id.et);
                                        }
                                    })
                                    .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {   // 方便设置按钮点击，同View.OnClickListener
                                        @Override
                                        public void onClick(@NonNull AnyDialog anyDialog, @NonNull View view) {
                                            // The trimmed entry must equal the stored password
                                            // exactly; a wrong entry keeps the dialog open so the
                                            // user can try again.
                                            if (et[0].getText().toString().trim().equals(room[0].getPassword())) {
                                                anyDialog.dismiss();
                                                init();
                                            } else {
                                                ToastUtil.toastShortMessage("密码输入错误");
                                            }
                                        }
                                    })
                                    .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                                        @Override
                                        public void onClick(@NonNull AnyDialog anyDialog, @NonNull View view) {
                                            // Cancelling only closes the dialog, so init never
                                            // runs; the screen stays without views, presenter or
                                            // handler, and onDestroy checks for that.
                                            anyDialog.dismiss();                                        // 关闭窗口
                                        }
                                    })
                                    .show();
                        } else {
                            init();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Connects every control to its action. It must run after initView and initData, since it
     * dereferences their views and its handlers use mPresenter, chatFragment and mSelfUserId.
     */
    private void initListener() {
        //麦位点击事件
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A seat counts as taken when its current drawable does not share a constant state
                // with the default image resource. Seat 1 belongs to the creator, so a user who
                // entered as anchor only gets a toast, while everyone else gets a menu to send a
                // gift or view the creator's profile.
                if (!iv1.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.default_img).getConstantState())) {
                    if (mInitRole == TRTCCloudDef.TRTCRoleAnchor) {
                        ToastUtil.toastShortMessage("点自己");
                    } else {
                        new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                .setItems(new String[]{"送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            //送礼物
                                            case 0:
                                                // A new gift fragment opens on each tap, aimed at
                                                // the creator, with ivGift passed in as the gift
                                                // animation view.
                                                new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, createId, ivGift);
                                                break;
                                            //查看信息
                                            case 1:
                                                startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", createId).putExtra("token", token));
                                                break;
                                        }
                                    }
                                }).show();
                    }
                }
            }
        });

        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler finds the seat entry whose view is this exact avatar. The creator's
                // menu also offers a remove-from-seat action, which sends a control message with
                // the seated user's id and a fixed code through the chat layout; other users get
                // only the gift and profile options.
                if (!iv2.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.default_img).getConstantState())) {
                    for (VoiceSeat seat : seatList) {
                        if (seat.getIvUser() == iv2) {
                            //房主将人抱下麦
                            if (mSelfUserId.equals(createId)) {
                                new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                        .setItems(new String[]{"下麦", "送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    //下麦
                                                    case 0:
                                                        chatFragment.mChatLayout.sendMessage(MessageInfoUtil.buildVoiceMessage(seat.getUserId() + "$" + "bjxm"), false);
                                                        // Only seat 2's remove action also lowers the shown
                                                        // online count, using the value last stored by
                                                        // updateOnlineNum: a stored 5 shows 4. The field
                                                        // itself is not changed, so the next updateOnlineNum
                                                        // overwrites the label.
                                                        tvNum.setText(Html.fromHtml(getString(R.string.chat_room_online_number, onlineNum - 1)));
                                                        break;
                                                    //送礼物
                                                    case 1:
                                                        new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                        break;
                                                    //查看信息
                                                    case 2:
                                                        startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                        break;
                                                }
                                            }
                                        }).create().show();
                            } else {
                                new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                        .setItems(new String[]{"送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    //送礼物
                                                    case 0:
                                                        new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                        break;
                                                    //查看信息
                                                    case 1:
                                                        startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                        break;
                                                }
                                            }
                                        }).create().show();
                            }
                            // Each view belongs to at most one seat entry, so the search stops at
                            // the first match.
                            break;
                        }
                    }
                }
            }
        });


        // Seat 3 exists only in the four- and eight-seat layouts, which is why this and the later
        // seats are null-checked; the menu matches seat 2 except that removing a user leaves the
        // online count alone.
        if (iv3 != null) {
            iv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!iv3.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.default_img).getConstantState())) {
                        for (VoiceSeat seat : seatList) {
                            if (seat.getIvUser() == iv3) {
                                //房主将人抱下麦
                                if (mSelfUserId.equals(createId)) {
                                    new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                            .setItems(new String[]{"下麦", "送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        //下麦
                                                        case 0:
                                                            chatFragment.mChatLayout.sendMessage(MessageInfoUtil.buildVoiceMessage(seat.getUserId() + "$" + "bjxm"), false);
                                                            break;
                                                        //送礼物
                                                        case 1:
                                                            new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                            break;
                                                        //查看信息
                                                        case 2:
                                                            startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                            break;
                                                    }
                                                }
                                            }).create().show();
                                } else {
                                    new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                            .setItems(new String[]{"送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        //送礼物
                                                        case 0:
                                                            new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                            break;
                                                        //查看信息
                                                        case 1:
                                                            startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                            break;
                                                    }
                                                }
                                            }).create().show();

                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
        // The fourth seat exists in the four- and eight-seat layouts and has the same creator and
        // guest menus as seat 3.
        if (iv4 != null) {
            iv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!iv4.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.default_img).getConstantState())) {
                        for (VoiceSeat seat : seatList) {
                            if (seat.getIvUser() == iv4) {
                                //房主将人抱下麦
                                if (mSelfUserId.equals(createId)) {
                                    new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                            .setItems(new String[]{"下麦", "送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        //下麦
                                                        case 0:
                                                            chatFragment.mChatLayout.sendMessage(MessageInfoUtil.buildVoiceMessage(seat.getUserId() + "$" + "bjxm"), false);
                                                            break;
                                                        //送礼物
                                                        case 1:
                                                            new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                            break;
                                                        //查看信息
                                                        case 2:
                                                            startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                            break;
                                                    }
                                                }
                                            }).create().show();
                                } else {
                                    new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                            .setItems(new String[]{"送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        //送礼物
                                                        case 0:
                                                            new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                            break;
                                                        //查看信息
                                                        case 1:
                                                            startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                            break;
                                                    }
                                                }
                                            }).create().show();
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
        // Seats 5 to 8 are looked up only for the eight-seat and default layouts, so this block
        // and the next three are skipped in two- and four-seat rooms.
        if (iv5 != null) {
            iv5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!iv5.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.default_img).getConstantState())) {
                        for (VoiceSeat seat : seatList) {
                            if (seat.getIvUser() == iv5) {
                                //房主将人抱下麦
                                if (mSelfUserId.equals(createId)) {
                                    new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                            .setItems(new String[]{"下麦", "送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        //下麦
                                                        case 0:
                                                            chatFragment.mChatLayout.sendMessage(MessageInfoUtil.buildVoiceMessage(seat.getUserId() + "$" + "bjxm"), false);
                                                            break;
                                                        //送礼物
                                                        case 1:
                                                            new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                            break;
                                                        //查看信息
                                                        case 2:
                                                            startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                            break;
                                                    }
                                                }
                                            }).create().show();
                                } else {
                                    new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                            .setItems(new String[]{"送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        //送礼物
                                                        case 0:
                                                            new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                            break;
                                                        //查看信息
                                                        case 1:
                                                            startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                            break;
                                                    }
                                                }
                                            }).create().show();
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
        // The sixth seat has the same menus; the remove action sends the control message for
        // whichever user the matched seat entry holds.
        if (iv6 != null) {
            iv6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!iv6.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.default_img).getConstantState())) {
                        for (VoiceSeat seat : seatList) {
                            if (seat.getIvUser() == iv6) {
                                //房主将人抱下麦
                                if (mSelfUserId.equals(createId)) {
                                    new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                            .setItems(new String[]{"下麦", "送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        //下麦
                                                        case 0:
                                                            chatFragment.mChatLayout.sendMessage(MessageInfoUtil.buildVoiceMessage(seat.getUserId() + "$" + "bjxm"), false);
                                                            break;
                                                        //送礼物
                                                        case 1:
                                                            new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                            break;
                                                        //查看信息
                                                        case 2:
                                                            startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                            break;
                                                    }
                                                }
                                            }).create().show();
                                } else {
                                    new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                            .setItems(new String[]{"送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        //送礼物
                                                        case 0:
                                                            new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                            break;
                                                        //查看信息
                                                        case 1:
                                                            startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                            break;
                                                    }
                                                }
                                            }).create().show();
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
        // The seventh seat follows the same pattern of finding the seat entry for the tapped view
        // and then showing the menu.
        if (iv7 != null) {
            iv7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!iv7.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.default_img).getConstantState())) {
                        for (VoiceSeat seat : seatList) {
                            if (seat.getIvUser() == iv7) {
                                //房主将人抱下麦
                                if (mSelfUserId.equals(createId)) {
                                    new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                            .setItems(new String[]{"下麦", "送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        //下麦
                                                        case 0:
                                                            chatFragment.mChatLayout.sendMessage(MessageInfoUtil.buildVoiceMessage(seat.getUserId() + "$" + "bjxm"), false);
                                                            break;
                                                        //送礼物
                                                        case 1:
                                                            new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                            break;
                                                        //查看信息
                                                        case 2:
                                                            startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                            break;
                                                    }
                                                }
                                            }).create().show();
                                } else {
                                    new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                            .setItems(new String[]{"送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        //送礼物
                                                        case 0:
                                                            new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                            break;
                                                        //查看信息
                                                        case 1:
                                                            startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                            break;
                                                    }
                                                }
                                            }).create().show();
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
        // The eighth and last seat view has the same menus; updateAnchorEnter maps loop index 7 to
        // it.
        if (iv8 != null) {
            iv8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!iv8.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.default_img).getConstantState())) {
                        for (VoiceSeat seat : seatList) {
                            if (seat.getIvUser() == iv8) {
                                //房主将人抱下麦
                                if (mSelfUserId.equals(createId)) {
                                    new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                            .setItems(new String[]{"下麦", "送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        //下麦
                                                        case 0:
                                                            chatFragment.mChatLayout.sendMessage(MessageInfoUtil.buildVoiceMessage(seat.getUserId() + "$" + "bjxm"), false);
                                                            break;
                                                        //送礼物
                                                        case 1:
                                                            new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                            break;
                                                        //查看信息
                                                        case 2:
                                                            startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                            break;
                                                    }
                                                }
                                            }).create().show();
                                } else {
                                    new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                            .setItems(new String[]{"送礼物", "查看信息"}, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        //送礼物
                                                        case 0:
                                                            new GiftFragment().showFragment(getSupportFragmentManager(), chatFragment, seat.getUserId(), ivGift);
                                                            break;
                                                        //查看信息
                                                        case 1:
                                                            startActivity(new Intent(VoiceRoomMainActivity.this, UserInfoActivity.class).putExtra("userId", seat.getUserId()).putExtra("token", token));
                                                            break;
                                                    }
                                                }
                                            }).create().show();
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }

        //关注
        btnFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unfollowed room posts to the follow endpoint and a followed room to the
                // unfollow endpoint; the flag and label change only in the success callback, so a
                // failed request leaves both as they were.
                if (!focus) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("liveBroadcastId", mainConfig.roomId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpEntity entity = JsonUtil.Json2Entity(params);
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.addHeader("token", token);
                    client.post(VoiceRoomMainActivity.this, "https://api.backend.example/timestory/app/chatroom/concern", entity, Constants.contentType,
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    try {
                                        if (response.getInt("code") != 200) {
                                            ToastUtil.toastShortMessage(response.getString("msg"));
                                        } else {
                                            btnFocus.setText("已关注");
                                            focus = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("liveBroadcastId", mainConfig.roomId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpEntity entity = JsonUtil.Json2Entity(params);
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.addHeader("token", token);
                    client.post(VoiceRoomMainActivity.this, "https://api.backend.example/timestory/app/chatroom/cancelConcern", entity, Constants.contentType,
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    try {
                                        if (response.getInt("code") != 200) {
                                            ToastUtil.toastShortMessage(response.getString("msg"));
                                        } else {
                                            btnFocus.setText("关注");
                                            focus = false;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        });

        ibMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The music panel is available only while the current role is anchor; anyone else
                // gets the toast from checkButtonPermission and nothing changes.
                if (checkButtonPermission()) {
                    //音乐弹窗动画
                    if (llMusic.getVisibility() != View.VISIBLE) {
                        llMusic.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInRight)
                                .duration(500)
                                .playOn(llMusic);
                    } else {
                        YoYo.with(Techniques.SlideOutRight)
                                .duration(500)
                                .playOn(llMusic);
                        // The hide is posted with no delay, so the panel goes GONE on the next
                        // pass of the main loop rather than when the 500 ms slide-out ends.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                llMusic.setVisibility(View.GONE);
                            }
                        });

                    }

                }
            }
        });

        btnSwitchRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchRole();
            }
        });

        // Opens the room-background dialog. Tapping the image starts the picture selector with
        // request code 99, which onActivityResult matches. Confirming uploads picturePath as a
        // multipart file, takes the id of the first uploaded item, then updates the room's desktop
        // photo id and shows the picture on the desk view if that second call returns 200.
        ibSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnyDialog.with(VoiceRoomMainActivity.this)
                        .gravity(Gravity.CENTER)                                          // 重力，居中显示
                        .contentView(R.layout.dialog_background)                            // 设置内容布局
                        .cancelableOnTouchOutside(true)                                   // 手指触摸外围是否可取消
                        .cancelableOnClickKeyBack(true)                                   // 返回键点击是否可取消
                        .contentAnim(new IAnim() {                                        // 设置内容布局动画
                            @NonNull
                            @Override
                            public Animator inAnim(@NonNull View target) {
                                return AnimHelper.createTopInAnim(target);
                            }

                            @NonNull
                            @Override
                            public Animator outAnim(@NonNull View target) {
                                return AnimHelper.createTopOutAnim(target);
                            }
                        })
                        .bindData(new IDataBinder() {
                            @Override
                            public void bind(@NonNull AnyDialog anyDialog) {
                                // ivDesk is rebound to each new dialog's image view, and
                                // onActivityResult draws the chosen picture into it.
                                ivDesk = anyDialog.findViewById(R.id.iv_background);

                            }
                        })
                        .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {   // 方便设置按钮点击，同View.OnClickListener
                            @Override
                            public void onClick(@NonNull AnyDialog anyDialog, @NonNull View view) {
                                // With no picture chosen yet, only a toast shows. Because
                                // picturePath is never cleared, a later confirm without a new pick
                                // uploads the last picked file again.
                                if(picturePath == null){
                                    ToastUtil.toastLongMessage("未上传图片");
                                } else {
                                    File f = new File(picturePath);
                                    RequestParams params = new RequestParams();
                                    try {
                                        params.put("file", f);
                                        params.put("folder", "image");
                                        params.put("type", 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    client.addHeader("token", token);
                                    client.post("https://api.backend.example/timestory/app/file/upload", params, new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            try {
                                                if (response.getInt("code") != 200) {
                                                    ToastUtil.toastLongMessage(response.getString("msg"));
                                                } else {
                                                    JSONArray array = response.getJSONArray("data");
                                                    JSONObject photo = array.getJSONObject(0);
                                                    String photoId = photo.getString("id");
                                                    JSONObject params = new JSONObject();
                                                    params.put("id", mainConfig.roomId);
                                                    params.put("desktopPhotoId", photoId);
                                                    HttpEntity entity = JsonUtil.Json2Entity(params);
                                                    // The second request reuses the same client, so it
                                                    // carries the same token header as the upload.
                                                    client.post(VoiceRoomMainActivity.this, "https://api.backend.example/timestory/app/chatroom/updateLiveBroadcast", entity, Constants.contentType, new JsonHttpResponseHandler() {
                                                        @Override
                                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                            try {
                                                                if(response.getInt("code") == 200){
                                                                    stvDesk.setDrawable(BitmapFactory.decodeFile(picturePath));
                                                                }
                                                                // The server's message is shown whether or not the
                                                                // update succeeded.
                                                                ToastUtil.toastLongMessage(response.getString("msg"));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                            @Override
                            public void onClick(@NonNull AnyDialog anyDialog, @NonNull View view) {
                                anyDialog.dismiss();                                        // 关闭窗口
                            }
                        })
                        .onClick(R.id.iv_background, new OnDialogClickListener() {
                            @Override
                            public void onClick(@NonNull AnyDialog anyDialog, @NonNull View view) {
                                PictureSelector
                                        .create(VoiceRoomMainActivity.this, 99)
                                        .selectPicture(true, 200, 200, 1, 1);
                            }
                        })
                        .show();// 显示，同Dialog.show()
                // This toast shows as soon as the dialog opens, before any button is tapped.
                ToastUtil.toastShortMessage("设置");
            }
        });

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭音乐
                BGMSettingFragment.musicStop();
                // onBackPressed also removes the message listener before leaving.
                VoiceRoomMainActivity.this.onBackPressed();
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives the share screen everything it needs to point others at this room: room
                // id, token, creator id, the IM group id and the seat size.
                startActivity(new Intent(VoiceRoomMainActivity.this, ShareListActivity.class)
                        .putExtra("roomId", mainConfig.roomId)
                        .putExtra("token", token)
                        .putExtra("createId", createId)
                        .putExtra("chatId", info.getId())
                        .putExtra("seatSize", maxSeatSize));
            }
        });

        mMicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected mic button means the mic is on; the presenter is told first, and then
                // the button state and toast follow.
                boolean selected = !mMicBtn.isSelected();
                mPresenter.enableMic(selected);
                mMicBtn.setSelected(selected);
                if (selected) {
                    ToastUtil.toastShortMessage("您已开启麦克风");
                } else {
                    ToastUtil.toastShortMessage("您已关闭麦克风");
                }
            }
        });
        mAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected audio button means audio is playing, so clearing it mutes the room
                // for this user.
                boolean selected = !mAudioBtn.isSelected();
                mPresenter.enableAudio(selected);
                mAudioBtn.setSelected(selected);
                if (selected) {
                    ToastUtil.toastShortMessage("您已取消静音");
                } else {
                    ToastUtil.toastShortMessage("您已静音");
                }
            }
        });

        mBgmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each settings fragment is created once, on first tap, with a bottom margin of 55
                // and the shared presenter, and is reused afterwards; showDialogFragment toggles
                // it between shown and dismissed.
                if (mBGMSettingFragment == null) {
                    mBGMSettingFragment = new BGMSettingFragment();
                    mBGMSettingFragment.setMarginBottom(55);
                    mBGMSettingFragment.setPresenter(mPresenter);
                }
                showDialogFragment(mBGMSettingFragment, "BGMSettingFragment");
            }
        });
        mEffectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEffectSettingFragment == null) {
                    mEffectSettingFragment = new EffectSettingFragment();
                    mEffectSettingFragment.setMarginBottom(55);
                    // The effect folder is copied only when the fragment is first created, not on
                    // every tap.
                    mEffectSettingFragment.copyEffectFolder(VoiceRoomMainActivity.this);
                    mEffectSettingFragment.setPresenter(mPresenter);
                }
                showDialogFragment(mEffectSettingFragment, "EffectSettingFragment");
            }
        });
        mVoiceChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVoiceChangerSettingFragment == null) {
                    mVoiceChangerSettingFragment = new VoiceChangerSettingFragment();
                    mVoiceChangerSettingFragment.setMarginBottom(55);
                    mVoiceChangerSettingFragment.setPresenter(mPresenter);
                }
                showDialogFragment(mVoiceChangerSettingFragment, "VoiceChangerSettingFragment");
            }
        });
        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMoreSettingFragment == null) {
                    mMoreSettingFragment = new MoreSettingFragment();
                    mMoreSettingFragment.setMarginBottom(55);
                    mMoreSettingFragment.setPresenter(mPresenter);
                }
                showDialogFragment(mMoreSettingFragment, "MoreSettingFragment");
            }
        });



        etInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the input box while the emoji panel is open hides the panel and
                // switches to keyboard input; in any other state the tap is left to the default
                // focus behaviour.
                if (mCurrentState == STATE_FACE_INPUT) {
                    faceView.setVisibility(View.GONE);
                    mCurrentState = STATE_SOFT_INPUT;
                    //将键盘按钮转为表情按钮
                    ivEmoji.setImageResource(R.drawable.action_face_selector);
                    ivEmoji.getDrawable().setTint(Color.WHITE);
                }
            }
        });

        //发送消息
        ibSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent while the box is empty; otherwise the trimmed text goes out as a
                // text message and the box is cleared.
                if (etInput.getText().length() > 0) {
                    chatFragment.mChatLayout.sendMessage(MessageInfoUtil.buildTextMessage(etInput.getText().toString().trim()), false);
                    etInput.setText("");
                }
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {   // 判断是否发送
                    if (etInput.getText().length() > 0) {
                        chatFragment.mChatLayout.sendMessage(MessageInfoUtil.buildTextMessage(etInput.getText().toString().trim()), false);
                        etInput.setText("");
                    }
                }
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs after the send.
                return false;
            }
        });
        ivEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the emoji panel and no input: leaving the panel goes back to the
                // none state, while opening it from either other state shows the panel and hides
                // the keyboard.
                if (mCurrentState == STATE_FACE_INPUT) {
                    mCurrentState = STATE_NONE_INPUT;
                    faceView.setVisibility(View.GONE);
                    //将键盘按钮转为表情按钮
                    ivEmoji.setImageResource(R.drawable.action_face_selector);
                    ivEmoji.getDrawable().setTint(Color.WHITE);
                } else {
                    mCurrentState = STATE_FACE_INPUT;
                    //将表情按钮转为键盘
                    ivEmoji.setImageResource(R.drawable.action_textinput_selector);
                    ivEmoji.getDrawable().setTint(Color.WHITE);
                    showFaceViewGroup();
                }
            }
        });

        ibGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the seat menus, the gift button reuses one fragment, which is always
                // aimed at the creator.
                if (giftFragment == null) {
                    giftFragment = new GiftFragment();
                }
                giftFragment.showFragment(getSupportFragmentManager(), chatFragment, createId, ivGift);
            }
        });

    }

    /**
     * Returns true only while the current role is anchor; for anyone else it shows a toast and
     * returns false.
     */
    private boolean checkButtonPermission() {
        boolean hasPermission = (mCurrentRole == TRTCCloudDef.TRTCRoleAnchor);
        if (!hasPermission) {
            ToastUtil.toastShortMessage("上麦后才能操作哦");
        }
        return hasPermission;
    }

    /**
     * Counts onStart calls. On the first start the listener does not exist yet, because initData
     * creates and adds it later in the async setup, so only later starts add it back.
     */
    private int startCount = 0;

    @Override
    protected void onStart() {
        super.onStart();
        //设置消息监听器，收到新消息时，通过此监听器回调；首次启动时由initData添加
        if (startCount > 0) {
            TIMManager.getInstance().addMessageListener(listener);
        }
        startCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        //页面不可见时移除消息监听器，回到页面时由onStart重新添加
        TIMManager.getInstance().removeMessageListener(listener);
    }

    /**
     * Sets up everything that depends on the intent and config: the setting button, desk picture,
     * message listener, room name, chat fragment, presenter and seat model, then fetches the
     * member list.
     */
    private void initData() {
        //仅VIP房主显示设置按钮
        if (userInfo.getIsVip() == 1 && createId.equals(mainConfig.userId)) {
            ibSetting.setVisibility(View.VISIBLE);
        } else {
            ibSetting.setVisibility(View.GONE);
        }
        String deskPhotoPath = getIntent().getStringExtra("deskPhotoPath");
        // The desk photo is skipped when the extra is null, when it is the bare file host prefix,
        // or when it is the prefix followed by "null", which is what appending a null path to the
        // prefix produces.
        if (deskPhotoPath != null && !deskPhotoPath.equals("http://file.backend.example/timestorynull") && !deskPhotoPath.equals("http://file.backend.example/timestory")) {
            Phoenix.with(VoiceRoomMainActivity.this)
                    .setUrl(deskPhotoPath)
                    .setResult(new IResult<Bitmap>() {
                        @Override
                        public void onResult(Bitmap result) {
                            stvDesk.setDrawable(result);
                        }
                    }).load();
        }
        listener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> msgs) {
                for (int i = 0; i < msgs.size(); ++i) {
                    List<MessageInfo> msgList = MessageInfoUtil.TIMMessage2MessageInfo(msgs.get(i), true);
                    for (int j = 0; j < msgList.size(); j++) {
                        final MessageInfo msg = msgList.get(j);
                        // Only messages whose conversation peer is this room's group id are
                        // handled; messages from other conversations pass through untouched.
                        if (msg.getTIMMessage().getConversation().getPeer().equals(info.getId())) {
                            if (msg.getMsgType() == MessageInfo.MSG_TYPE_SWITCH_ROLE) {
                                TIMCustomElem elem = (TIMCustomElem) msg.getElement();
                                if (new String(elem.getData()).equals("switch_role")) {
                                    // The description is split on the literal "$bj"; the first
                                    // part is a user id and the second a code. For example,
                                    // "u42$bjsm" gives ["u42", "sm"]. Only messages addressed to
                                    // the logged-in user act: "sm" to a listener opens the invite
                                    // dialog, and "xm" to an anchor makes them leave the seat.
                                    String[] arr = elem.getDesc().split("\\$bj");
                                    if (arr[0].equals(TIMManager.getInstance().getLoginUser()) && mCurrentRole == TRTCCloudDef.TRTCRoleAudience) {
                                        if (arr[1].equals("sm")) {
                                            new AlertDialog.Builder(VoiceRoomMainActivity.this)
                                                    .setTitle("主播邀请你上麦")
                                                    .setItems(new String[]{"同意", "拒绝"}, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            switch (which) {
                                                                //同意
                                                                case 0:
                                                                    // Accepting switches role first, so the seat is
                                                                    // taken locally, and then replies with the user's
                                                                    // own id and the accept code; refusing only sends
                                                                    // the refuse code.
                                                                    switchRole();
                                                                    chatFragment.mChatLayout.sendMessage(MessageInfoUtil.buildVoiceMessage(mSelfUserId + "$" + "bjty"), false);
                                                                    break;
                                                                //拒绝
                                                                case 1:
                                                                    chatFragment.mChatLayout.sendMessage(MessageInfoUtil.buildVoiceMessage(mSelfUserId + "$" + "bjjj"), false);
                                                                    break;
                                                            }
                                                        }
                                                    }).show();
                                        }
                                    } else if (arr[0].equals(TIMManager.getInstance().getLoginUser()) && mCurrentRole == TRTCCloudDef.TRTCRoleAnchor) {
                                        if (arr[1].equals("xm")) {
                                            switchRole();
                                        }
                                    }
                                }
                            } else if (msg.getMsgType() == MessageInfo.MSG_TYPE_GROUP_JOIN && headsAdapter != null) {
                                //成员列表取回前还没有头像列表可加
                                TIMGroupTipsElem elem = (TIMGroupTipsElem) msg.getElement();
                                // The joining user's id is appended to the list the adapter
                                // already holds, so the new head appears without building a new
                                // adapter.
                                memberIds.add(elem.getOpUser());
                                headsAdapter.notifyListDataSetChanged();
                            }
                        }

                    }
                }

                // Returning false does not consume the messages, so other registered listeners
                // still receive them.
                return false;
            }
        };
        // First registration of the listener; onStart re-adds it only on later starts, after
        // onStop has removed it.
        TIMManager.getInstance().addMessageListener(listener);
        String nickName = null;
        try {
            // A failed lookup throws NullPointerException, which is caught; nickName then stays
            // null and the title starts with the text "null".
            nickName = new GetUserFace(createId).init().getNickName();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        tvRoomName.setText(nickName + "的小屋");

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            startSplashActivity();
        } else {
            info = (ChatInfo) bundle.getSerializable("chatInfo");

            // Without chat info there is no group to join, so the screen sends the user to the
            // launch screen, finishes, and returns before the presenter or seats are set up.
            if (info == null) {
                startSplashActivity();
                return;
            }
            chatFragment = new VoiceRoomChatFragment();
            // The chat fragment gets the whole extras bundle as its arguments and replaces the
            // placeholder view; committing with state loss allowed means an async callback that
            // arrives after state is saved does not throw.
            chatFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, chatFragment).commitAllowingStateLoss();
        }
        if (mainConfig != null) {
            // mSelfUserId comes from the config's userId. A user who enters as anchor takes seat 1
            // right away, before refreshView loads their avatar into it and before the presenter
            // starts.
            mPresenter = new VoiceRoomMainPresenter(this, mainConfig, this);
            mSelfUserId = String.valueOf(mainConfig.userId);
            mCurrentRole = mainConfig.role;
            mInitRole = mainConfig.role;
            if (mInitRole == TRTCCloudDef.TRTCRoleAnchor) {
                VoiceSeat selfSeat = new VoiceSeat();
                selfSeat.setIvUser(iv1);
                selfSeat.setUserId(mSelfUserId);
                seatList.add(selfSeat);
            }
            refreshView();
            mPresenter.init(VoiceRoomMainActivity.this);
        } else {
            finish();
        }
        // Reads info's id, so it depends on the chat info checked above.
        getAllUser();
    }

    @Override
    public void onBackPressed() {
        // Removes the listener before the default back handling finishes the screen, so no further
        // messages reach this instance.
        TIMManager.getInstance().removeMessageListener(listener);
        super.onBackPressed();
    }

    private void getAllUser() {
        // Lists the IM group's members, shows their count on the show-all button, and fills the
        // horizontal head list. On error it shows the code and description as a toast, and
        // headsAdapter stays null.
        TIMGroupManager.getInstance().getGroupMembers(info.getId(), new TIMValueCallBack<List<TIMGroupMemberInfo>>() {

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("code:" + code + "error:" + desc);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                btnShowAll.setText(timGroupMemberInfos.size() + "人");

                memberIds = new ArrayList<>();
                for (int i = 0; i < timGroupMemberInfos.size(); i++) {
                    memberIds.add(timGroupMemberInfos.get(i).getUser());
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(VoiceRoomMainActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rvUser.setLayoutManager(layoutManager);
                // The adapter keeps a reference to memberIds, which the join branch of the message
                // listener later appends to.
                headsAdapter = new ChatRoomHeadsAdapter(VoiceRoomMainActivity.this, token, memberIds, createId, chatFragment.mChatLayout);
                rvUser.setAdapter(headsAdapter);
            }
        });
    }

    /**
     * 启动欢迎页面
     */
    private void startSplashActivity() {
        // Used when the launching bundle or its chat info is missing; the room screen finishes so
        // it does not stay open without a chat.
        startActivity(new Intent(this, LaunchActivity.class));
        finish();
    }

    /**
     * 刷新页面
     */
    public void refreshView() {
        // As anchor, all six control buttons are activated, mic and audio are marked on, and the
        // user's own avatar is loaded into their seat. As listener, only the audio button stays
        // active and the user's own seat border is set to gray.
        if (mCurrentRole == TRTCCloudDef.TRTCRoleAnchor) {
            btnSwitchRole.setText("下麦");
            mMicBtn.setActivated(true);
            mAudioBtn.setActivated(true);
            mBgmBtn.setActivated(true);
            mEffectBtn.setActivated(true);
            mVoiceChangeBtn.setActivated(true);
            mMoreBtn.setActivated(true);
            mMicBtn.setSelected(true);//true:开启mic
            mAudioBtn.setSelected(true);//true:开启音频
            for (final VoiceSeat seat : seatList) {
                if (seat.getUserId().equals(mSelfUserId)) {
                    Phoenix.with(VoiceRoomMainActivity.this)
                            .setUrl(new GetUserFace(mSelfUserId).init().getFaceUrl())
                            .setResult(new IResult<Bitmap>() {
                                @Override
                                public void onResult(Bitmap result) {
                                    // The seat's view is checked again when the image arrives,
                                    // because the bitmap loads asynchronously.
                                    if (seat.getIvUser() != null) {
                                        seat.getIvUser().setImageBitmap(result);
                                    }
                                }
                            }).load();
                }
            }
        } else {
            btnSwitchRole.setText("上麦");
            mMicBtn.setActivated(false);
            mAudioBtn.setActivated(true);
            mBgmBtn.setActivated(false);
            mEffectBtn.setActivated(false);
            mVoiceChangeBtn.setActivated(false);
            mMoreBtn.setActivated(false);
            mAudioBtn.setSelected(true);//true:开启音频
            updateSelfTalk(false);
        }
    }

    /**
     * 获取View
     */
    private void initView() {
        // Looks up only the seat views the chosen layout contains. Size 8 and any unlisted size
        // both look up all eight, matching onCreate's fallback to the eight-seat layout.
        switch (maxSeatSize) {
            case 2:
                iv2 = this.findViewById(R.id.iv_img2);
                iv1 = this.findViewById(R.id.iv_img1);
                break;
            case 4:
                iv4 = this.findViewById(R.id.iv_img4);
                iv3 = this.findViewById(R.id.iv_img3);
                iv2 = this.findViewById(R.id.iv_img2);
                iv1 = this.findViewById(R.id.iv_img1);
                break;
            case 8:
                iv8 = this.findViewById(R.id.iv_img8);
                iv7 = this.findViewById(R.id.iv_img7);
                iv6 = this.findViewById(R.id.iv_img6);
                iv5 = this.findViewById(R.id.iv_img5);
                iv4 = this.findViewById(R.id.iv_img4);
                iv3 = this.findViewById(R.id.iv_img3);
                iv2 = this.findViewById(R.id.iv_img2);
                iv1 = this.findViewById(R.id.iv_img1);
                break;
            default:
                iv8 = this.findViewById(R.id.iv_img8);
                iv7 = this.findViewById(R.id.iv_img7);
                iv6 = this.findViewById(R.id.iv_img6);
                iv5 = this.findViewById(R.id.iv_img5);
                iv4 = this.findViewById(R.id.iv_img4);
                iv3 = this.findViewById(R.id.iv_img3);
                iv2 = this.findViewById(R.id.iv_img2);
                iv1 = this.findViewById(R.id.iv_img1);
                break;
        }

        stvDesk = findViewById(R.id.stv_desk);
        ibSend = findViewById(R.id.ib_send);
        ibMusic = findViewById(R.id.ib_music);
        ibSetting = findViewById(R.id.ib_setting);
        ivShare = findViewById(R.id.iv_share);
        ibClose = findViewById(R.id.ib_back);
        btnShowAll = findViewById(R.id.btn_showAll);
        rvUser = findViewById(R.id.rv_img);
        tvRoomName = findViewById(R.id.tv_roomName);
        tvNum = findViewById(R.id.tv_num);
        llMusic = findViewById(R.id.ll_music);
        etInput = this.findViewById(R.id.et);
        ivEmoji = findViewById(R.id.iv_emoji);
        faceView = findViewById(R.id.more_group);
        btnSwitchRole = findViewById(R.id.btn_switchRole);
        llSwitchRole = findViewById(R.id.ll_switchRole);
        ivGift = findViewById(R.id.iv_gift);
        ibGift = findViewById(R.id.ib_gift);

        mMicBtn = findViewById(R.id.btn_mic);
        mAudioBtn = findViewById(R.id.btn_audio);
        mBgmBtn = findViewById(R.id.btn_bgm);
        mEffectBtn = findViewById(R.id.btn_effect);
        mVoiceChangeBtn = findViewById(R.id.btn_voice_change);

        // The loading dialog cannot be dismissed by the user; startLoading arms a six-second
        // timeout that closes it if stopLoading never comes.
        mLoadingDialog = new ProgressDialog(VoiceRoomMainActivity.this, R.style.loading_dialog);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mMoreBtn = findViewById(R.id.btn_more);

        // Tapping the desk image shows its current drawable in a full-screen frame, which the back
        // view inside that frame hides again.
        stvDesk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFrame.setVisibility(View.VISIBLE);
                mFrameImg.setImageDrawable(stvDesk.getDrawable());
            }
        });
        mFrameBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFrame.setVisibility(View.GONE);
            }
        });
        // Created last, so onDestroy's null check tells whether initView ran.
        mMainHandler = new Handler();
    }

    /**
     * Toggles a settings dialog: a visible one is dismissed with any error swallowed, otherwise it
     * is shown under the given tag; a null fragment is ignored.
     */
    private void showDialogFragment(DialogFragment dialogFragment, String tag) {
        if (dialogFragment == null) {
            return;
        }
        if (dialogFragment.isVisible()) {
            try {
                dialogFragment.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        dialogFragment.show(getSupportFragmentManager(), tag);
    }

    private int onlineNum;
    @Override
    public void updateOnlineNum(int num) {
        // Stored so seat 2's remove action can show one less than the latest count.
        onlineNum = num;
        tvNum.setText(Html.fromHtml(getString(R.string.chat_room_online_number, num)));
    }

    @Override
    public void updateLiveView(boolean enable) {
    }

    /**
     * Each seated user whose id is in the list gets a green border and every other seat a gray
     * one, the user's own seat included. The list is logged only when it has entries.
     */
    @Override
    public void updateRemoteUserTalk(List<String> userIdList) {
        if (!CollectionUtils.isEmpty(userIdList)) {
            Log.d(TAG, "userIdList:" + TextUtils.join(",", userIdList.toArray()));
        }
        for (int i = 0; i < seatList.size(); i++) {
            if (userIdList.contains(seatList.get(i).getUserId())) {
                seatList.get(i).getIvUser().setBorderColor(Color.GREEN);
            } else {
                seatList.get(i).getIvUser().setBorderColor(Color.GRAY);
            }
        }
    }

    @Override
    public void updateSelfTalk(boolean isTalk) {
        // Only the user's own seat changes, green while talking and gray otherwise; if the user
        // holds no seat, nothing changes.
        if (isTalk) {
            for (VoiceSeat seat : seatList) {
                if (mSelfUserId.equals(seat.getUserId())) {
                    seat.getIvUser().setBorderColor(Color.GREEN);
                }
            }
        } else {
            for (VoiceSeat seat : seatList) {
                if (mSelfUserId.equals(seat.getUserId())) {
                    seat.getIvUser().setBorderColor(Color.GRAY);
                }
            }
        }

    }

    @Override
    public void updateBGMView() {
        // The open BGM panel is refreshed only while it is visible; the button is marked selected
        // when the shared settings report either local or online playback.
        if (mBGMSettingFragment != null && mBGMSettingFragment.isVisible()) {
            mBGMSettingFragment.updateView();
        }
        SettingConfig config = SettingConfig.getInstance();
        if (config.isPlayingLocal || config.isPlayingOnline) {
            mBgmBtn.setSelected(true);
        } else {
            mBgmBtn.setSelected(false);
        }
    }

    @Override
    public void updateReverBView(int reverb, String reverbName) {
    }

    @Override
    public void updateBGMProgress(boolean isOnlineMusic, int time) {
        // Progress is forwarded to the BGM fragment once it has been created, whether or not it is
        // showing.
        if (mBGMSettingFragment != null) {
            mBGMSettingFragment.updateProgress(isOnlineMusic, time);
        }
    }

    @Override
    public void updateVoiceChangeView(int voiceType, String voiceName) {
        // Voice type 0 clears the button's selection, and any other type marks it selected.
        if (voiceType == 0) {
            mVoiceChangeBtn.setSelected(false);
        } else {
            mVoiceChangeBtn.setSelected(true);
        }
    }

    @Override
    public void updateEffectView(boolean isEnable) {
        mEffectBtn.setSelected(isEnable);
    }

    @Override
    public void stopLoading() {
        Log.d(TAG, "dismissLoading");
        // Does nothing when the dialog is missing or already hidden, so the timeout and the
        // presenter can both call it.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "showLoading");
        mLoadingDialog.show();
        // Removing the pending timeout before posting restarts the six-second window instead of
        // stacking timers. For example, calls at 0 s and 4 s close the dialog at 10 s.
        mMainHandler.removeCallbacks(mLoadingTimeoutRunnable);
        mMainHandler.postDelayed(mLoadingTimeoutRunnable, 6 * 1000);
    }

    @Override
    public void resetSeatView() {
        // Only the seat model is cleared; the avatar views keep their current images.
        seatList.clear();
    }

    @Override
    public void updateAnchorEnter(String userId) {
        // The creator always goes to seat 1. Any other user goes to the first seat view, from seat
        // 2 onward, that still shows the default image.
        if (userId.equals(createId)) {
            VoiceSeat selfSeat = new VoiceSeat();
            selfSeat.setIvUser(iv1);
            selfSeat.setUserId(userId);
            seatList.add(selfSeat);
            Phoenix.with(VoiceRoomMainActivity.this)
                    .setUrl(new GetUserFace(selfSeat.getUserId()).init().getFaceUrl())
                    .setResult(new IResult<Bitmap>() {
                        @Override
                        public void onResult(Bitmap result) {
                            iv1.setImageBitmap(result);
                        }
                    }).load();
        } else {
            // Loop index 1 falls to the default case and maps to iv2, while indexes 2 to 7 map to
            // iv3 to iv8, so up to maxSeatSize minus 1 guest views are checked. With a seat size
            // of 4 the loop checks iv2, iv3 and iv4; if none is free, nothing is added.
            for (int i = 1; i < maxSeatSize; i++) {
                CircleImageView circle;
                switch (i) {
                    case 2:
                        circle = iv3;
                        break;
                    case 3:
                        circle = iv4;
                        break;
                    case 4:
                        circle = iv5;
                        break;
                    case 5:
                        circle = iv6;
                        break;
                    case 6:
                        circle = iv7;
                        break;
                    case 7:
                        circle = iv8;
                        break;
                    default:
                        circle = iv2;
                        break;
                }
                if (circle.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.default_img).getConstantState())) {
                    final VoiceSeat moreSeat = new VoiceSeat();
                    moreSeat.setUserId(userId);
                    moreSeat.setIvUser(circle);
                    Phoenix.with(VoiceRoomMainActivity.this)
                            .setUrl(new GetUserFace(moreSeat.getUserId()).init().getFaceUrl())
                            .setResult(new IResult<Bitmap>() {
                                @Override
                                public void onResult(Bitmap result) {
                                    // The avatar is set asynchronously on the view captured in the
                                    // new seat entry.
                                    moreSeat.getIvUser().setImageBitmap(result);
                                }
                            }).load();
                    seatList.add(moreSeat);
                    break;
                }
            }
        }
    }

    @Override
    public void updateAnchorExit(String userId) {
        for (VoiceSeat seat : seatList) {
            // The seat view is reset to the default image, which frees it for the empty-seat
            // checks; breaking right after the removal stops the for-each from going on over the
            // changed list.
            if (seat.getUserId().equals(userId)) {
                seat.getIvUser().setImageResource(R.drawable.default_img);
                seatList.remove(seat);
                break;
            }
        }
    }

    private void showFaceViewGroup() {
        // The emoji panel uses the platform fragment manager, not the support one, and its
        // fragment is created once and reused.
        if (mFragmentManager == null) {
            mFragmentManager = getFragmentManager();
        }
        if (mFaceFragment == null) {
            mFaceFragment = new FaceFragment();
        }
        //初始化删除按钮隐藏
        mFaceFragment.setFaceGroupGone();
        // The keyboard is hidden before the panel is shown, and the input box then takes focus, so
        // inserted emoji land at its cursor.
        hideSoftInput();
        faceView.setVisibility(View.VISIBLE);
        etInput.requestFocus(); //获取焦点
        mFaceFragment.setListener(new FaceFragment.OnEmojiClickListener() {
            @Override
            public void onEmojiDelete() {
                int index = etInput.getSelectionStart();
                Editable editable = etInput.getText();

                // With the cursor at the start of the text there is nothing to delete.
                if (index <= 0) {
                    return;
                }

                boolean handle = false;
                //光标前是"]"时，尝试整体删除一个表情
                if (editable.charAt(index - 1) == ']') {
                    for (int start = index - 2; start >= 0; start--) {
                        if (editable.charAt(start) == '[') {
                            if (FaceManager.isFaceChar(editable.subSequence(start, index).toString())) {
                                editable.delete(start, index);
                                handle = true;
                            }
                            break;
                        }
                    }
                }

                if (!handle) {
                    editable.delete(index - 1, index);
                }
            }

            @Override
            public void onEmojiClick(Emoji emoji) {
                int index = etInput.getSelectionStart();
                Editable editable = etInput.getText();
                // Inserts the emoji's filter text at the cursor, then has FaceManager redraw the
                // whole text so the new token shows as an image.
                editable.insert(index, emoji.getFilter());
                FaceManager.handlerEmojiText(etInput, editable.toString(), true);
            }

            @Override
            public void onCustomFaceClick(int index, Emoji emoji) {

            }
        });
        // Each time the panel opens, the fragment is placed into the more_group container again
        // and its listener is set again.
        mFragmentManager.beginTransaction().replace(R.id.more_group, mFaceFragment).commitAllowingStateLoss();
    }

    //隐藏软键盘
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the input box's window token, and the focus is then cleared
        // so it does not come straight back.
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        etInput.clearFocus();
    }

    private void switchRole() {
        // Taking a seat checks the seat count, picks a view from the current count, adds the seat,
        // and then asks the presenter to switch. The presenter's return value becomes the current
        // role, and refreshView updates the controls and loads the avatar.
        if (mCurrentRole == TRTCCloudDef.TRTCRoleAudience) {
            // The creator's seat counts toward the limit: with a seat size of 4 and four seats
            // taken, the user only gets the toast.
            if (seatList.size() >= maxSeatSize) {
                ToastUtil.toastShortMessage("没有位置了");
            } else {
                VoiceSeat selfSeat = new VoiceSeat();
                selfSeat.setUserId(mSelfUserId);
                //1号麦位留给房主，房主不在时也从2号麦位坐起
                switch (seatList.size()) {
                    // The view is chosen from the number of taken seats, not by scanning for a
                    // free view as updateAnchorEnter does. For example, creator plus one guest
                    // makes a count of 2, which picks iv3.
                    case 0:
                    case 1:
                        selfSeat.setIvUser(iv2);
                        break;
                    case 2:
                        selfSeat.setIvUser(iv3);
                        break;
                    case 3:
                        selfSeat.setIvUser(iv4);
                        break;
                    case 4:
                        selfSeat.setIvUser(iv5);
                        break;
                    case 5:
                        selfSeat.setIvUser(iv6);
                        break;
                    case 6:
                        selfSeat.setIvUser(iv7);
                        break;
                    case 7:
                        selfSeat.setIvUser(iv8);
                        break;
                }
                seatList.add(selfSeat);
                mCurrentRole = mPresenter.switchRole();
                refreshView();
            }
        } else {
            // Leaving clears the user's own seat view, removes its entry, switches role and
            // refreshes; the break right after the removal keeps the for-each from going on over
            // the changed list.
            for (VoiceSeat seat : seatList) {
                if (seat.getUserId().equals(mSelfUserId)) {
                    seat.getIvUser().setImageResource(R.drawable.default_img);
                    seatList.remove(seat);
                    mCurrentRole = mPresenter.switchRole();
                    refreshView();
                    // Only when all four settings fragments exist and at least one reports a
                    // user-visible hint is a click on the music button triggered, and that click
                    // runs checkButtonPermission against the role that was just switched.
                    if (mBGMSettingFragment != null && mEffectSettingFragment != null
                            && mVoiceChangerSettingFragment != null && mMoreSettingFragment != null
                            && (mBGMSettingFragment.getUserVisibleHint() || mEffectSettingFragment.getUserVisibleHint()
                            || mVoiceChangerSettingFragment.getUserVisibleHint() || mMoreSettingFragment.getUserVisibleHint())) {
                        ibMusic.callOnClick();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the picture-selector request from the background dialog; a null result, for
        // example when the user backs out of the selector, leaves picturePath and the preview as
        // they were.
        if (requestCode == 99) {
            if (data != null) {
                // The path from the "image_Path" extra is kept for the confirm upload and
                // previewed in the dialog's image view.
                picturePath = data.getStringExtra("image_Path");
                ivDesk.setImageBitmap(BitmapFactory.decodeFile(picturePath));
            }
        }
    }

    /**
     * Closes the loading dialog when startLoading's six-second delay ends without stopLoading;
     * onDestroy removes any pending run.
     */
    private Runnable mLoadingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopLoading();
        }
    };
}
