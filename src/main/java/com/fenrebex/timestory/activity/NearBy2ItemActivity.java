/*
 * Shows the detail screen for one post and lets the viewer like, comment on, share, delete or
 * follow its author. The post comes from one of two sources: getData fetches it by id from the
 * server and builds a Dynamics in its callback, or onCreate reads a serialized Dynamics from the
 * intent. In both cases initUI then fills the views and wires the buttons. Each action posts a
 * JSON body with the token header through a new AsyncHttpClient. A non-null topicInfo switches the
 * favor, delete and forward URLs to the subTopic endpoints, and switches the favor and delete body
 * key. The dynamics, token, topicInfo, focus and from fields are shared by all the listeners, and
 * initUI must not run before dynamics is set.
 */
package com.fenrebex.timestory.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.fragment.ShareFragment;
import com.fenrebex.timestory.model.Dynamics;
import com.fenrebex.timestory.model.Topic;
import com.fenrebex.timestory.utils.GetTimeFormatText;
import com.fenrebex.timestory.utils.JsonUtil;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import de.hdodenhof.circleimageview.CircleImageView;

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

import shinebuttonlib.ShineButton;

public class NearBy2ItemActivity extends BaseActivity {
    private TextView tvNickName, tvTime, tvContent, tvFavorNum, tvCommentNum, tvShareNum, tvSex;
    private ImageButton ibMore;
    private Button btnFocus;

    private NineGridView nineView;
    private CircleImageView ivHead;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private ShineButton sbLike, sbComment, sbShare;
    /**
     * Whether the viewer follows the author. It picks addConcern or cancelConcern on each tap, and
     * it flips only after the server answers with code 200.
     */
    private boolean focus = false;

    /**
     * Read only from the intent. When it is non-null the favor, delete and forward calls use the
     * subTopic URLs, and the favor and delete bodies use the subTopicId key. In the fetch-by-id
     * mode it stays null.
     */
    private Topic topicInfo;
    private Dynamics dynamics;
    private String token, dynamicsId;
    /**
     * otherSee is true when the viewer is not the author; initUI recomputes it whenever the post
     * carries a user id. isChecked is the starting like state and applies only when the post comes
     * from the intent.
     */
    private boolean isChecked, otherSee;
    /**
     * A value of 2 disables the avatar link and hides the follow button. In intent mode it is -1
     * when the extra is absent; in fetch mode it is never read from the intent and keeps the int
     * default 0.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby2_item);

        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivHead = findViewById(R.id.iv_img);
        btnFocus = findViewById(R.id.btn_focus);
        ibMore = findViewById(R.id.ib_more);
        tvNickName = findViewById(R.id.tv_nickName);
        tvTime = findViewById(R.id.tv_time);
        tvContent = findViewById(R.id.tv_content);
        nineView = findViewById(R.id.nineGrid);
        sbLike = findViewById(R.id.sb_like);
        sbComment = findViewById(R.id.sb_comment);
        sbShare = findViewById(R.id.sb_share);
        tvFavorNum = findViewById(R.id.tv_favorNum);
        tvCommentNum = findViewById(R.id.tv_commentNum);
        tvShareNum =findViewById(R.id.tv_shareNum);
        tvSex = findViewById(R.id.tv_sex);

        // With a dynamicsId extra, initUI runs later from the network callback. Otherwise all
        // state comes from the extras and initUI runs at once, so the "dynamics" extra must then
        // be present or initUI dereferences null.
        dynamicsId = getIntent().getStringExtra("dynamicsId");
        token = getIntent().getStringExtra("token");
        if (dynamicsId != null) {
            getData();
        } else {
            from = getIntent().getIntExtra("from", -1);
            topicInfo = (Topic) getIntent().getSerializableExtra("topicInfo");
            isChecked = getIntent().getBooleanExtra("isChecked", false);
            otherSee = getIntent().getBooleanExtra("otherSee", true);
            dynamics = (Dynamics) getIntent().getSerializableExtra("dynamics");

            initUI();
        }
    }

    @SuppressLint("SetTextI18n")
    public void initUI() {
        // The logged-in IM user id is compared with the author id, so the passed-in otherSee flag
        // is overridden whenever the post has a user id.
        if (!TextUtils.isEmpty(dynamics.getUserId()))
            this.otherSee = !dynamics.getUserId().equals(TIMManager.getInstance().getLoginUser());

        // Any sex value other than 0 or 1 is forced to 0; for example 2 becomes 0 and is shown as
        // male.
        if (dynamics.getSex() != 0 && dynamics.getSex() != 1) {
            dynamics.setSex(0);
        }

        if (dynamics.getSex() == 0) {
            tvSex.setText("男");
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other views that share the same background resource.
            tvSex.getBackground().mutate().setTint(Color.parseColor("#6A92FD"));
        } else {
            tvSex.setText("女");
        }

        // getData prefixes the file server base to the head image path. A path that is the literal
        // text null therefore becomes this exact URL, and the avatar load is skipped in that case.
        if (!TextUtils.isEmpty(dynamics.getImgPath()) && !dynamics.getImgPath().equals("http://file.sample.example/timestorynull")) {
            Phoenix.with(this).setUrl(dynamics.getImgPath()).setResult(new IResult<Bitmap>() {
                @Override
                public void onResult(Bitmap result) {
                    ivHead.setImageBitmap(result);
                }
            }).load();
        }

        // An anonymous post hides the name and the follow button, and leaves the avatar without a
        // profile link.
        if (dynamics.getIsAnonymous() == 0) {
            tvNickName.setText(dynamics.getNickName());
            if (from != 2) {
                ivHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(NearBy2ItemActivity.this, UserInfoActivity.class)
                                .putExtra("userId", dynamics.getUserId())
                                .putExtra("token", token));
                    }
                });
            }
        } else {
            btnFocus.setVisibility(View.GONE);
            tvNickName.setText("匿名");
        }

        if (dynamics.getIsVip() == 1)
            tvNickName.setTextColor(Color.RED);

        // The publish time must match this pattern. If parsing fails, the stack trace is printed
        // and the time view keeps its layout text.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (!TextUtils.isEmpty(dynamics.getPublishTime())) {
                Date date = formatter.parse(dynamics.getPublishTime());
                tvTime.setText(GetTimeFormatText.getTimeFormatText(date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvContent.setText(dynamics.getContent());

        // When the list is null the grid gets no adapter. A single picture is shown at ratio 1.
        // Each URL serves as both the thumbnail and the full image.
        List<String> imgList = dynamics.getPictureList();
        ArrayList<ImageInfo> imageInfo = new ArrayList<>();
        if (imgList != null) {
            if (imgList.size() == 1) {
                nineView.setSingleImageRatio(1);
            }
            for (String url : imgList) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(url);
                info.setBigImageUrl(url);
                imageInfo.add(info);
            }
            NineGridViewClickAdapter adapter = new NineGridViewClickAdapter(this, imageInfo);
            nineView.setAdapter(adapter);
        }

        // The like and share callbacks later adjust these counts by parsing the view text back to
        // an int, so the text must stay a plain integer.
        tvFavorNum.setText(String.valueOf(dynamics.getFavorNum()));
        tvCommentNum.setText(String.valueOf(dynamics.getCommentNum()));
        tvShareNum.setText(String.valueOf(dynamics.getShareNum()));

        if (isChecked)
            sbLike.setChecked(true);

        sbLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the button state as it stands when the click arrives. If the
                // button is unchecked, it sends cancelFavor and subtracts one; if checked, it
                // sends addFavor and adds one. The count changes only on code 200.
                if (!sbLike.isChecked()) {
                    JSONObject json = new JSONObject();
                    try {
                        if (topicInfo != null)
                            json.put("subTopicId", dynamics.getDynamicsId());
                        else
                            json.put("dynamicsId", dynamics.getDynamicsId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpEntity entity = JsonUtil.Json2Entity(json);
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.addHeader("token", token);
                    client.post(NearBy2ItemActivity.this, topicInfo != null ?
                            "https://api.sample.example/timestory/app/subTopic/cancelFavor" : "https://api.sample.example/timestory/app/dynamics/cancelFavor", entity, Constants.contentType, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // For example, a shown count of 5 becomes 4 once the server confirms.
                            if (response.optInt("code") == 200)
                                tvFavorNum.setText(String.valueOf(Integer.parseInt(tvFavorNum.getText().toString()) - 1));
                            else ToastUtil.toastShortMessage(response.optString("msg"));
                        }
                    });
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        if (topicInfo != null)
                            json.put("subTopicId", dynamics.getDynamicsId());
                        else
                            json.put("dynamicsId", dynamics.getDynamicsId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpEntity entity = JsonUtil.Json2Entity(json);
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.addHeader("token", token);
                    client.post(NearBy2ItemActivity.this, topicInfo != null ? "https://api.sample.example/timestory/app/subTopic/addFavor" : "https://api.sample.example/timestory/app/dynamics/addFavor",
                            entity, Constants.contentType, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    if (response.optInt("code") == 200)
                                        tvFavorNum.setText(String.valueOf(Integer.parseInt(tvFavorNum.getText().toString()) + 1));
                                    else ToastUtil.toastShortMessage(response.optString("msg"));
                                }
                            });
                }
            }
        });

        sbComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is unchecked straight away. CommentActivity opens 500 ms later
                // through a Handler on the current thread's looper, with the id passed under
                // topicId in topic mode and dynamicsId otherwise.
                sbComment.setChecked(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(NearBy2ItemActivity.this, CommentActivity.class)
                                .putExtra(topicInfo != null ? "topicId" : "dynamicsId", dynamics.getDynamicsId())
                                .putExtra("token", token));
                    }
                }, 500);
            }
        });

        sbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sbShare.setChecked(false);
                // The forward call adds one to the share count when it succeeds, separately from
                // the share sheet. The sheet gets the first picture as its image, or an empty
                // string when there are no pictures, and shows an anonymous name when the post is
                // anonymous.
                share(dynamics.getDynamicsId(), tvShareNum);
                if (imgList != null) {
                    ShareFragment sharePopupWindow = new ShareFragment();
                    sharePopupWindow.showFragment(getSupportFragmentManager(),
                            dynamics.getIsAnonymous() == 0 ? dynamics.getNickName() : "匿名",
                            dynamics.getContent(), imgList.get(0), dynamics.getDynamicsId());
                } else {
                    ShareFragment sharePopupWindow = new ShareFragment();
                    sharePopupWindow.showFragment(getSupportFragmentManager(),
                            dynamics.getIsAnonymous() == 0 ? dynamics.getNickName() : "匿名",
                            dynamics.getContent(), "", dynamics.getDynamicsId());
                }
            }
        });

        // Only the author sees the more button, which opens a delete confirmation dialog, and the
        // follow button is hidden for the author.
        if (!otherSee) {
            ibMore.setVisibility(View.VISIBLE);
            ibMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnyDialog.with(NearBy2ItemActivity.this)
                            .gravity(Gravity.CENTER) // 内容视图的重力
                            .contentView(R.layout.dialog_delete) // 内容视图的布局资源ID
                            .cancelableOnTouchOutside(true)      // 是否点击外围关闭
                            .cancelableOnClickKeyBack(true)      // 监听返回键点击关闭
                            .contentAnim(new IAnim() {
                                @Override
                                public Animator inAnim(View target) {
                                    return AnimHelper.createTopInAnim(target);
                                }

                                @Override
                                public Animator outAnim(View target) {
                                    return AnimHelper.createTopOutAnim(target);
                                }
                            }) // 内容视图的动画
                            .bindData(new IDataBinder() {
                                @Override
                                public void bind(AnyDialog anyDialog) {
                                    Button btnSure = (Button) anyDialog.findViewById(R.id.btn_dialog_confirm);
                                    Button btnCancel = (Button) anyDialog.findViewById(R.id.btn_dialog_cancel);
                                }
                            }) // 数据绑定
                            .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                                @Override
                                public void onClick(AnyDialog anyDialog, View view) {
                                    // The delete body uses the same key rule as the favor calls.
                                    // On code 200 it shows a toast and closes the dialog, but the
                                    // activity stays open.
                                    JSONObject json = new JSONObject();
                                    try {
                                        if (topicInfo != null)
                                            json.put("subTopicId", dynamics.getDynamicsId());
                                        else
                                            json.put("dynamicsId", dynamics.getDynamicsId());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    HttpEntity entity = JsonUtil.Json2Entity(json);
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    client.addHeader("token", token);
                                    client.post(NearBy2ItemActivity.this,
                                            topicInfo != null ? "https://api.sample.example/timestory/app/subTopic/delete" : "https://api.sample.example/timestory/app/dynamics/delete",
                                            entity, Constants.contentType, new JsonHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                    try {
                                                        if (response.getInt("code") == 200) {
                                                            ToastUtil.toastShortMessage("删除成功");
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
                            }) // 点击事件
                            .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                                @Override
                                public void onClick(AnyDialog anyDialog, View view) {
                                    anyDialog.dismiss();
                                }
                            }) // 点击事件
                            .show();
                }
            });
            btnFocus.setVisibility(View.GONE);
        } else {
            // For this model, isFavor records whether the viewer follows the author; getData fills
            // it from isFavorUser.
            if (dynamics.getIsFavor() == 1) {
                focus = true;
                btnFocus.setText("已关注");
            }
            btnFocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button label, the model flag and focus are updated together, and only
                    // after code 200, so all three stay in step with the server.
                    if (!focus) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("concernUserId", dynamics.getUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HttpEntity entity = JsonUtil.Json2Entity(json);
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.addHeader("token", token);
                        client.post(NearBy2ItemActivity.this, "https://api.sample.example/timestory/app/concern/addConcern", entity,
                                Constants.contentType, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        try {
                                            if (response.getInt("code") == 200) {
                                                btnFocus.setText("已关注");
                                                dynamics.setIsFavor(1);
                                                focus = true;
                                            } else {
                                                ToastUtil.toastShortMessage(response.getString("msg"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("concernUserId", dynamics.getUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HttpEntity entity = JsonUtil.Json2Entity(json);
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.addHeader("token", token);
                        client.post(NearBy2ItemActivity.this, "https://api.sample.example/timestory/app/concern/cancelConcern",
                                entity, Constants.contentType, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        try {
                                            if (response.getInt("code") == 200) {
                                                btnFocus.setText("关注");
                                                dynamics.setIsFavor(0);
                                                focus = false;
                                            } else {
                                                ToastUtil.toastShortMessage(response.getString("msg"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
            });
        }

        // This last pass hides the follow button for the author's own post, or when from is 2,
        // even if a follow listener was set above.
        if (!TextUtils.isEmpty(dynamics.getUserId())) {
            if (dynamics.getUserId().equals(TIMManager.getInstance().getLoginUser()) || from == 2) {
                btnFocus.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void share(String dynamicsId, TextView tvShare) {
        JSONObject json = new JSONObject();
        try {
            json.put("dynamicsId", dynamicsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(json);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(NearBy2ItemActivity.this, topicInfo != null ? "https://api.sample.example/timestory/app/subTopic/forward" : "https://api.sample.example/timestory/app/dynamics/forward", entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        tvShare.setText(String.valueOf(Integer.parseInt(tvShare.getText().toString()) + 1));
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
     * Loads the post by dynamicsId and maps the response fields onto a new Dynamics. It prefixes
     * the file server base to the head image and picture paths, then calls initUI. A missing field
     * throws JSONException, which is only printed, so the screen stays unfilled.
     */
    private void getData() {
        JSONObject json = new JSONObject();
        try {
            json.put("dynamicsId", dynamicsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(json);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(this, "https://api.sample.example/timestory/app/dynamics/getDynamicsDetail", entity, Constants.contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        JSONObject jsonItem = response.getJSONObject("data");
                        dynamics = new Dynamics();
                        dynamics.setAd(false);
                        dynamics.setUserId(jsonItem.getString("userId"));
                        dynamics.setNickName(jsonItem.getString("userName"));
                        dynamics.setImgPath("http://file.sample.example/timestory" + jsonItem.getString("userHeadImgPath"));
                        dynamics.setIsVip(jsonItem.getInt("isVip"));
                        dynamics.setSex(jsonItem.getInt("sex"));
                        dynamics.setContent(jsonItem.getString("content"));
                        dynamics.setFavorNum(jsonItem.getInt("favor"));
                        dynamics.setCommentNum(jsonItem.getInt("comment"));
                        dynamics.setShareNum(jsonItem.getInt("forward"));
                        dynamics.setIsAnonymous(jsonItem.getInt("isAnonymous"));
                        JSONArray photoPathList = jsonItem.getJSONArray("photoPathList");
                        List<String> img = new ArrayList<>();
                        // An empty photo list leaves pictureList unset, so initUI skips the grid
                        // and the share sheet gets an empty image.
                        if (photoPathList.length() > 0) {
                            for (int j = 0; j < photoPathList.length(); j++) {
                                img.add("http://file.sample.example/timestory" + photoPathList.getString(j));
                            }
                            dynamics.setPictureList(img);
                        }
                        dynamics.setPublishTime(jsonItem.getString("publishTime"));
                        dynamics.setIsFavor(jsonItem.getInt("isFavorUser"));
                        // initUI must come after every setter above, because it reads dynamics at
                        // once and reads the sex, anonymity and follow flags to set up the
                        // buttons.
                        initUI();
                        from = 0;
                    } else if (response.getString("msg").equals("该动态不存在")) {
                        ToastUtil.toastShortMessage("该动态已被删除");
                        finish();
                    }  else {
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
