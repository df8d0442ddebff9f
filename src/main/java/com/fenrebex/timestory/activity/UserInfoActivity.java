/*
 * Shows another user's profile page and lets the viewer follow or unfollow them, add or remove
 * them from the IM blacklist, open a one-to-one chat, or, in the isConcern == 2 case, upload album
 * photos and change the header background. onCreate binds the views and reads the "userId" and
 * "token" extras, then initUI wires every listener and starts two asynchronous loads: the profile
 * request in getUserInfo and the IM blacklist query. Their callbacks fill in the header and set
 * the shared flags focus, otherSee and isBlack, which the click handlers later read. Image pickers
 * return through onActivityResult: request code 99 carries a cropped background and request code 2
 * carries album photos. The backend calls follow the same pattern, a JSON body or multipart params
 * with the token header, and a "code" of 200 means success.
 */
package com.fenrebex.timestory.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.fragment.userinfo.UserInfoFragment1;
import com.fenrebex.timestory.fragment.userinfo.UserInfoFragment2;
import com.fenrebex.timestory.fragment.userinfo.UserInfoFragment3;
import com.fenrebex.timestory.utils.AppBarLayoutStateChangeListener;
import com.fenrebex.timestory.utils.JsonUtil;
import com.fenrebex.timestory.utils.NewFragmentPagerAdapter;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.gyf.immersionbar.ImmersionBar;
import com.jhworks.library.ImageSelector;
import com.jhworks.library.bean.MediaSelectConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.wildma.pictureselector.PictureSelector;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.IDataBinder;
import per.goweii.anydialog.OnDialogClickListener;

public class UserInfoActivity extends AppCompatActivity {
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout toolbarLayout;
    private Button btnChat, btnFocus, btnUploadPhoto;
    /**
     * Both come from the launching Intent in onCreate. Every backend request sends token as a
     * header, and userId is the profile owner used in requests, blacklist checks and the chat.
     */
    private String token, userId;
    /**
     * Follow state: 0 means not followed and 1 means followed. getUserInfo sets it to 1 when
     * isConcern is 1, and the follow button changes it only after the server answers with code
     * 200.
     */
    private int focus;
    /**
     * Indices line up with titleList: 0 is the album fragment, 1 the posts list and 2 the profile
     * list. The tab-click handler and the collapsed toolbar title both depend on this order.
     */
    private List<Fragment> fragmentList;
    private UserInfoFragment1 userInfoFragment1;
    private UserInfoFragment2 userInfoFragment2;
    private UserInfoFragment3 userInfoFragment3;
    private List<String> titleList;
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    /**
     * Stays true unless the profile response has isConcern == 2. While true, the llOtherSee row is
     * shown and the block text can appear when the bar collapses. When false, the upload button
     * and the background-change dialog are enabled instead.
     */
    private boolean otherSee = true;
    private CircleImageView imageView;
    private TextView tvNickName, tvProve, tvBodyData, tvSignature, tvFocusNum, tvFansNum, tvToBlack;
    private LinearLayout llOtherSee;
    /**
     * dialogIV is assigned only when the background dialog binds its content. onActivityResult
     * then shows the cropped preview in it.
     */
    private ImageView ivBackground, dialogIV;
    /**
     * Paths returned by the album picker (request code 2). The upload loop in onActivityResult
     * also compares the number of collected ids against its size.
     */
    private ArrayList<String> mSelectPath;
    /**
     * Local file of the cropped background from request code 99. The dialog's confirm button
     * uploads it, and updateBackground decodes it into the header after the server accepts it.
     */
    private String picturePath;
    /**
     * Whether userId is in the IM blacklist. The blacklist query sets it, and the block toggle
     * flips it only inside its success callbacks.
     */
    private boolean isBlack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        viewPagerTab = (SmartTabLayout) findViewById(R.id.tab);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        ivBackground = (ImageView) findViewById(R.id.backdrop);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        btnChat = (Button) findViewById(R.id.btn_userInfo_chat);
        btnFocus = (Button) findViewById(R.id.btn_userInfo_focus);
        llOtherSee = (LinearLayout) findViewById(R.id.ll_otherSee);
        imageView = (CircleImageView) findViewById(R.id.iv_img);
        tvNickName = (TextView) findViewById(R.id.tv_nickName);
        tvProve = (TextView) findViewById(R.id.tv_prove);
        tvBodyData = (TextView) findViewById(R.id.tv_bodyData);
        tvSignature = (TextView) findViewById(R.id.tv_personalSignature);
        tvFocusNum = (TextView) findViewById(R.id.tv_focusNum);
        tvFansNum = (TextView) findViewById(R.id.tv_fansNum);
        // userId and token must both be read before initUI, because getUserInfo and the listeners
        // use them immediately.
        userId = getIntent().getStringExtra("userId");
        btnUploadPhoto = (Button) findViewById(R.id.btn_upload_photo);
        tvToBlack = (TextView) findViewById(R.id.tv_toBlack);
        token = getIntent().getStringExtra("token");
        initUI();
    }

    /**
     * getUserInfo only posts an asynchronous request and returns, so the listeners below are
     * already registered when its response arrives and fills in the header views.
     */
    public void initUI() {
        getUserInfo();
        fragmentList = new ArrayList<>();
        fragmentList.add(userInfoFragment1 = new UserInfoFragment1());
        fragmentList.add(userInfoFragment2 = new UserInfoFragment2());
        fragmentList.add(userInfoFragment3 = new UserInfoFragment3());
        titleList = new ArrayList<>();
        titleList.add("相册");
        titleList.add("动态");
        titleList.add("个人资料");
        // The adapter gets the fragments and titles as two parallel lists, so the tab strip shows
        // titleList.get(i) above fragmentList.get(i).
        NewFragmentPagerAdapter adapter = new NewFragmentPagerAdapter(getSupportFragmentManager());
        adapter.setList(fragmentList);
        adapter.setTitle(titleList);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2); // 预加载次数
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        // Tapping a tab scrolls that page back to the top. It reaches into public fields of the
        // fragments (nineGridView and rv), so those views must already exist. With three pages and
        // an offscreen limit of 2, the pager keeps all three built.
        viewPagerTab.setViewPager(viewPager);
        viewPagerTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                switch (position) {
                    case 0://相册模块

                        userInfoFragment1.nineGridView.scrollTo(0, 0);

                        break;
                    case 1://动态模块

                        userInfoFragment2.rv.smoothScrollToPosition(0);

                        break;
                    case 2://个人资料模块

                        userInfoFragment3.rv.smoothScrollToPosition(0);

                        break;
                }
            }
        });


        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startChatActivity();
            }
        });

        btnFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // focus decides which endpoint is called: 0 sends addConcern and 1 sends
                // cancelConcern, both with the same concernUserId body. The button text and focus
                // change only on a code-200 reply; any other code shows the server's "msg" as a
                // toast.
                if (focus == 0) {
                    //给服务器发请求

                    JSONObject requestJson = new JSONObject();
                    try {
                        requestJson.put("concernUserId", userId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Json2Entity wraps the JSON as the request body, and it is posted with
                    // Constants.contentType.
                    HttpEntity entity = JsonUtil.Json2Entity(requestJson);
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.addHeader("token", token);
                    client.post(UserInfoActivity.this, "https://api.backend.example/timestory/app/concern/addConcern", entity, Constants.contentType, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // Success: the label becomes "followed" and focus becomes 1, so
                                // the next tap unfollows.
                                if (response.getInt("code") == 200) {
                                    btnFocus.setText("已关注");
                                    focus = 1;
                                } else {
                                    ToastUtil.toastShortMessage(response.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });

                } else {

                    //给服务器发请求

                    JSONObject requestJson = new JSONObject();
                    try {
                        requestJson.put("concernUserId", userId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpEntity entity = JsonUtil.Json2Entity(requestJson);
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.addHeader("token", token);
                    client.post(UserInfoActivity.this, "https://api.backend.example/timestory/app/concern/cancelConcern", entity, Constants.contentType, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // Unfollow succeeded: the text colour is reset to white, the label
                                // goes back to "follow" and focus becomes 0, so the next tap
                                // follows again.
                                if (response.getInt("code") == 200) {
                                    btnFocus.setTextColor(Color.parseColor("#ffffff"));
                                    btnFocus.setText("关注");
                                    focus = 0;
                                } else {
                                    ToastUtil.toastShortMessage(response.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });
                }

            }
        });
        // The toolbar becomes the action bar. ImmersionBar's titleBar pads it so it sits below a
        // transparent status bar.
        setSupportActionBar(toolbar);
        ImmersionBar.with(this).titleBar(toolbar).init();

        // Any state other than COLLAPSED, meaning expanded or mid-scroll, gets light status-bar
        // icons, a white back arrow and no title, and the block text is hidden. Collapsed gets
        // dark icons, a black arrow and the current tab's title. It also shows the block text, but
        // only when otherSee is true.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayoutStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state != State.COLLAPSED) {
                    tvToBlack.setVisibility(View.GONE);
                    ImmersionBar.with(UserInfoActivity.this).statusBarDarkFont(false).init();
                    toolbar.setTitle("");
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                } else {
                    if (otherSee) {
                        tvToBlack.setVisibility(View.VISIBLE);
                    }
                    ImmersionBar.with(UserInfoActivity.this).statusBarDarkFont(true).init();
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
                    // The title is looked up by the pager's current index, which relies on
                    // titleList matching the page order.
                    toolbar.setTitle(titleList.get(viewPager.getCurrentItem()));
                    // Each collapse registers a new page listener that replaces the previous one
                    // on the tab strip, so swiping while collapsed keeps the toolbar title in step
                    // with the page.
                    viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            toolbar.setTitle(titleList.get(position));
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                }
            }
        });

        //查询拉黑列表
        TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("code:" + code + "error:" + desc);
            }

            @Override
            public void onSuccess(List<TIMFriend> timFriends) {
                // Scans the blacklist for an entry whose identifier equals userId and stops at the
                // first match. An empty list leaves isBlack false and the default label unchanged.
                for (TIMFriend friend : timFriends
                ) {
                    if (userId.equals(friend.getIdentifier())) {
                        isBlack = true;
                        tvToBlack.setText("已拉黑");
                        break;
                    }
                }
            }
        });

        tvToBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The IM calls take a list of ids, so the single profile id is wrapped in a
                // one-element list. isBlack picks between removing and adding, and both the flag
                // and the label change only inside the success callback.
                List<String> list = new ArrayList<>();
                list.add(userId);
                if (isBlack) {
                    TIMFriendshipManager.getInstance().deleteBlackList(list, new TIMValueCallBack<List<TIMFriendResult>>() {
                        @Override
                        public void onError(int code, String desc) {
                            ToastUtil.toastShortMessage("code:" + code + "error:" + desc);
                        }

                        @Override
                        public void onSuccess(List<TIMFriendResult> timFriendResults) {
                            ToastUtil.toastShortMessage("取消拉黑");
                            isBlack = false;
                            tvToBlack.setText("拉黑");
                        }
                    });
                } else {
                    TIMFriendshipManager.getInstance().addBlackList(list, new TIMValueCallBack<List<TIMFriendResult>>() {
                        @Override
                        public void onError(int code, String desc) {
                            ToastUtil.toastShortMessage("code:" + code + "error:" + desc);
                        }

                        @Override
                        public void onSuccess(List<TIMFriendResult> timFriendResults) {
                            ToastUtil.toastShortMessage("拉黑成功");
                            isBlack = true;
                            tvToBlack.setText("已拉黑");
                        }
                    });
                }

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnUploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh empty list and passes it to the picker as its original data, so
                // no earlier selection is preselected.
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    mSelectPath.clear();
                }
                mSelectPath = new ArrayList<String>();
                MediaSelectConfig mediaSelectConfig = new MediaSelectConfig()
                        .setSelectMode(1)    //设置照片选择模式
                        .setOriginData(mSelectPath)   //设置原始数据
                        .setShowCamera(true)   //是否显示相机
                        .setOpenCameraOnly(false);  //设置一个参数，如果仅启动相机则结果将直接返回，不启动相册

                // Request code 2 is the one onActivityResult uses to recognise the album result.
                ImageSelector.create()
                        .setMediaConfig(mediaSelectConfig)   //设置媒体选择配置
                        .startImageAction(UserInfoActivity.this, 2); //参数二为请求码，避免和返回码的值冲突
            }
        });
    }

    /**
     * Posts {"userId": userId} and, on code 200, copies the "data" object into the header views.
     * getString and getInt throw JSONException on a missing key; that exception is only logged, so
     * the fields after the missing one stay unset.
     */
    private void getUserInfo() {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(requestJson);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(UserInfoActivity.this, "https://api.backend.example/timestory/app/homepage/getPersonalData", entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        JSONObject jsonObject = response.getJSONObject("data");

                        // An empty background path skips loading, and the layout's default
                        // backdrop stays. The server returns paths that are appended to the file
                        // host prefix before loading.
                        if (!jsonObject.getString("backgroundImgPath").equals("")) {
                            Phoenix.with(UserInfoActivity.this)
                                    .setUrl("http://file.backend.example/timestory" + jsonObject.getString("backgroundImgPath"))
                                    .setResult(new IResult<Bitmap>() {
                                        @Override
                                        public void onResult(Bitmap bitmap) {
                                            ivBackground.setImageBitmap(bitmap);
                                        }
                                    })
                                    .load();
                        }
                        tvNickName.setText(jsonObject.getString("nickName"));
                        Phoenix.with(UserInfoActivity.this)
                                .setUrl("http://file.backend.example/timestory" + jsonObject.getString("headImgPath"))
                                .setResult(new IResult<Bitmap>() {
                                    @Override
                                    public void onResult(Bitmap bitmap) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                })
                                .load();
                        tvSignature.setText(jsonObject.getString("personalSignature"));
                        // Only both flags equal to 1 count as verified. For example, name 1 and
                        // school 0 shows "unverified".
                        if (jsonObject.getInt("isNameAuthentication")==1&&jsonObject.getInt("isSchoolAuthentication")==1){
                            tvProve.setText("已认证");
                        }else {
                            tvProve.setText("未认证");
                        }
                        // On a JSON null, getString returns the text "null", so each field falls
                        // back to its default. For example, age null, height 175 and hometown "X"
                        // give age "0", height "175" and home "X", and the label becomes "♂ 0岁
                        // 175cmX" for sex 0. There is no separator between "cm" and the hometown.
                        String age = "0", height = "0", home = "未知";
                        if (!jsonObject.getString("age").equals("null")) {
                            age = jsonObject.getString("age");
                        }
                        if (!jsonObject.getString("height").equals("null")) {
                            height = jsonObject.getString("height");
                        }
                        if (!jsonObject.getString("hometown").equals("null")) {
                            home = jsonObject.getString("hometown");
                        }
                        // sex 0 gets the male symbol and a blue DARKEN filter on the verification
                        // badge background. Any other value gets the female symbol and keeps the
                        // badge's own colour.
                        if (jsonObject.getInt("sex") == 0) {
                            tvProve.getBackground().setColorFilter(Color.parseColor("#6A92FD"), PorterDuff.Mode.DARKEN);
                            tvBodyData.setText("♂ " + age + "岁 " + height + "cm" + home);
                        } else {
                            tvBodyData.setText("♀ " + age + "岁 " + height + "cm" + home);
                        }
                        tvFansNum.setText("粉丝:" + jsonObject.getInt("fansNum"));
                        tvFocusNum.setText("关注:" + jsonObject.getInt("concernNum"));
                        // isConcern 1 marks the user as followed. isConcern 2 clears otherSee and
                        // makes the backdrop open the background dialog. Any other value leaves
                        // focus at 0 and the follow label unchanged.
                        if (jsonObject.getInt("isConcern") == 1) {

                            focus = 1;
                            btnFocus.setText("已关注");

                        } else if (jsonObject.getInt("isConcern") == 2) {
                            otherSee = false;
                            ivBackground.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is centred, slides in and out from the top, and
                                    // closes on an outside tap or Back. Its three click targets
                                    // are the preview image, confirm and cancel.
                                    AnyDialog.with(UserInfoActivity.this)
                                            .gravity(Gravity.CENTER)
                                            .contentView(R.layout.dialog_background)
                                            .cancelableOnTouchOutside(true)
                                            .cancelableOnClickKeyBack(true)
                                            .contentAnim(new IAnim() {
                                                @Override
                                                public Animator inAnim(View view) {
                                                    return AnimHelper.createTopInAnim(view);
                                                }

                                                @Override
                                                public Animator outAnim(View view) {
                                                    return AnimHelper.createTopOutAnim(view);
                                                }
                                            })
                                            .bindData(new IDataBinder() {
                                                @Override
                                                public void bind(AnyDialog dialog) {
                                                    // Keeps a reference to the preview so
                                                    // onActivityResult can put the cropped image into
                                                    // it.
                                                    dialogIV = (ImageView) dialog.findViewById(R.id.iv_background);
                                                }
                                            })
                                            .onClick(R.id.iv_background, new OnDialogClickListener() {
                                                @Override
                                                public void onClick(AnyDialog dialog, View view) {
                                                    //选择图片裁剪对话框
                                                    PictureSelector.create(UserInfoActivity.this, 99).selectPicture(true, 350, 200, 1, 1);
                                                }
                                            })
                                            .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                                                @Override
                                                public void onClick(AnyDialog anyDialog, View view) {
                                                    // Confirm does nothing useful until a crop has come
                                                    // back: without picturePath it only shows a "no
                                                    // image uploaded" toast. Otherwise it uploads the
                                                    // file as multipart with folder "image" and type 0,
                                                    // takes the id of the first entry in "data", and
                                                    // hands that id to updateBackground, which closes
                                                    // the dialog on success.
                                                    if (picturePath != null) {
                                                        File file = new File(picturePath);
                                                        RequestParams params = new RequestParams();
                                                        try {
                                                            params.put("file", file);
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
                                                                    if (response.getInt("code") == 200) {
                                                                        String backgroundId = response.getJSONArray("data").getJSONObject(0).getString("id");
                                                                        // 调用修改用户背景请求
                                                                        updateBackground(backgroundId, anyDialog);
                                                                    } else {
                                                                        ToastUtil.toastShortMessage(response.getString("msg"));
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });

                                                    } else {
                                                        ToastUtil.toastShortMessage("没有上传图片");
                                                    }

                                                }
                                            })
                                            .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                                                @Override
                                                public void onClick(AnyDialog anyDialog, View view) {
                                                    anyDialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            });

                        }

                        // Exactly one of the two controls becomes visible: the upload button when
                        // otherSee is false, and the llOtherSee row otherwise.
                        if (!otherSee) {
                            btnUploadPhoto.setVisibility(View.VISIBLE);
                        } else {
                            llOtherSee.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 is the background crop started from the dialog. This branch does not
        // check resultCode, only that data is present, and then it reads the "image_Path" extra
        // and shows the decoded file in dialogIV.
        if (requestCode == 99) {
            if (data != null) {
                //获取选择器返回的数据
                picturePath = data.getStringExtra("image_Path");
                dialogIV.setImageBitmap(BitmapFactory.decodeFile(picturePath));

            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                mSelectPath = data.getStringArrayListExtra("select_result");
                List<Long> idList = new ArrayList<>();
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i);
                    RequestParams params = new RequestParams();
                    File file = new File(path);
                    try {
                        params.put("file", file);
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
                                if (response.getInt("code") == 200) {
                                    idList.add(Long.parseLong(response.getJSONArray("data").getJSONObject(0).getString("id")));

                                    // Responses can arrive in any order, so the album call is made
                                    // once, when the count of ids reaches the count of selected
                                    // paths. For example, with 3 photos the third successful reply
                                    // triggers uploadPhotoId. If any upload fails, the count never
                                    // reaches 3 and nothing is added to the album. idList follows
                                    // reply order, not selection order.
                                    if (idList.size() == mSelectPath.size()) {
                                        uploadPhotoId(idList);
                                    }

                                } else {
                                    ToastUtil.toastShortMessage(response.optString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            } else {
                ToastUtil.toastShortMessage("未选择照片");
            }
        }
    }

    /**
     * Second step of the background change: it sends the uploaded file's id as backgroundId. Only
     * on code 200 does it redraw the header from the local picturePath and close the dialog, so a
     * rejected request leaves the dialog open.
     */
    private void updateBackground(String backgroundId, AnyDialog anyDialog) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("backgroundId", backgroundId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(requestJson);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, "https://api.backend.example/timestory/app/user/updateBackground", entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        ivBackground.setImageBitmap(BitmapFactory.decodeFile(picturePath));
                        anyDialog.dismiss();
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
     * Sends the collected file ids as "photoIdList". An empty list produces an empty JSON array.
     * The server's "msg" is shown as a toast whatever the code is.
     */
    private void uploadPhotoId(List<Long> list) {
        JSONObject requestJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (list.size() > 0) {
            for (Long i : list) {
                jsonArray.put(i);
            }
        }
        try {
            requestJson.put("photoIdList", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(requestJson);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, "https://api.backend.example/timestory/app/homepage/uploadPersonalAlbum", entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    ToastUtil.toastShortMessage(response.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Opens a one-to-one (C2C) conversation with userId. The chat name is taken from the nickname
     * view, so it is whatever getUserInfo has written there so far. The activity is started from
     * the application context, which requires FLAG_ACTIVITY_NEW_TASK.
     */
    private void startChatActivity() {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(TIMConversationType.C2C);
        chatInfo.setId(userId);
        chatInfo.setChatName(tvNickName.getText().toString());
        Intent intent = new Intent(BaseApplication.instance(), ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.instance().startActivity(intent);

    }

    /**
     * super.onBackPressed already finishes this activity, and the explicit finish() closes it
     * again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
