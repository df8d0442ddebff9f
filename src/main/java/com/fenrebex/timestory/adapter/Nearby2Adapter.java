/*
 * Binds a list of Dynamics posts to item_nearby2 rows in a RecyclerView. Each row shows the
 * author, a sex tag, the publish time, the text, a nine-grid of pictures, and like, comment and
 * share counters. onBindViewHolder wires each row's buttons to token-authenticated JSON POSTs. The
 * endpoint family and the JSON id key depend on whether the host Activity's intent carried a
 * "topicInfo" extra, which onCreateViewHolder stores in a field shared by all rows. Success
 * callbacks update the on-screen text and the matching Dynamics object together. Posts by the
 * logged-in IM user get a delete dialog; other authors get a follow/unfollow button.
 */
package com.fenrebex.timestory.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.CommentActivity;
import com.fenrebex.timestory.activity.NearBy2ItemActivity;
import com.fenrebex.timestory.activity.UserInfoActivity;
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
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.IDataBinder;
import per.goweii.anydialog.OnDialogClickListener;

import shinebuttonlib.ShineButton;

public class Nearby2Adapter extends RecyclerView.Adapter<Nearby2Adapter.Nearby2Holder> {
    private Activity activity;
    private List<Dynamics> list;
    private String token;
    private boolean focus = false;
    /**
     * Filled from the host Activity's intent in onCreateViewHolder. When non-null, every like,
     * delete and share request goes to the subTopic endpoints, and the comment screen receives the
     * id under "topicId" instead of "dynamicsId".
     */
    private Topic topicInfo;
    /**
     * Observable kept apart from RecyclerView's own adapter observers; only
     * notifyListDataSetChanged fires it.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    /**
     * Supplied by the caller. The value 2 turns off the avatar click to the user profile and hides
     * the follow button. The value is also forwarded to the detail screen.
     */
    private int from;
    /**
     * Recomputed on each bind as "row author is not the logged-in IM user". Because the field is
     * shared, a row whose userId is empty keeps the value left by the previously bound row.
     */
    private boolean otherSee;
    private List<String> adPhotoList;
    /**
     * Used to show ShareFragment when a row's share button is pressed.
     */
    private FragmentManager fragmentManager;

    /**
     * Stores the caller's list reference directly, so loadMore and the delete callback add to and
     * remove from the same list the caller holds.
     */
    public Nearby2Adapter(Activity activity, String token, List<Dynamics> list, FragmentManager fragmentManager, int from, List<String> adPhotoList) {
        this.list = list;
        this.activity = activity;
        this.token = token;
        this.fragmentManager = fragmentManager;
        this.from = from;
        this.adPhotoList = adPhotoList;
    }

    /**
     * Returning the position makes every row its own view type. RecyclerView therefore only reuses
     * a holder for the same index (row 3's holder is never rebound to row 4), and
     * onCreateViewHolder runs once per distinct position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public Nearby2Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby2, parent, false);
        // Read again for every new holder. It comes from the same Activity intent, so each read
        // yields the same topicInfo for the adapter's lifetime.
        topicInfo = (Topic) activity.getIntent().getSerializableExtra("topicInfo");
        return new Nearby2Holder(view);
    }

    @Override
    public void onBindViewHolder(Nearby2Holder holder, final int position) {
        // Own-post detection compares the row's userId with the IM SDK's current login user. It
        // drives whether the delete menu or the follow button is set up below.
        if (!TextUtils.isEmpty(list.get(position).getUserId())) {
            otherSee = !list.get(position).getUserId().equals(TIMManager.getInstance().getLoginUser());
        }
        // Normalises the model itself: any sex value other than 0 or 1 is written back as 0. For
        // example, a post with sex 2 is stored as 0 and shown as "男".
        if (list.get(position).getSex() != 0 && list.get(position).getSex() != 1) {
            list.get(position).setSex(0);
        }
        if (list.get(position).getSex() == 0) {
            holder.tvSex.setText("男");
            // mutate() gives this row its own drawable state, so the tint is not applied to other
            // views that share the same background resource.
            holder.tvSex.getBackground().mutate().setTint(Color.parseColor("#6A92FD"));
        } else {
            holder.tvSex.setText("女");
            // Clearing the tint list restores the background drawable's own colour for the "女"
            // tag.
            holder.tvSex.getBackground().mutate().setTintList(null);
        }
        if (!TextUtils.isEmpty(list.get(position).getImgPath())) {
            // The avatar loads asynchronously, and the callback writes into the holder captured
            // here. When imgPath is empty, no load is started and the view keeps whatever it
            // showed before.
            Phoenix.with(activity).setUrl(list.get(position).getImgPath())
                    .setResult(new IResult<Bitmap>() {
                        @Override
                        public void onResult(Bitmap bitmap) {
                            holder.ivHead.setImageBitmap(bitmap);
                        }
                    }).load();
        }
        // The nickname and profile link appear only for non-anonymous posts; anonymous posts show
        // "匿名" instead.
        if (list.get(position).getIsAnonymous() == 0) { // 不是匿名
            holder.tvNickName.setText(list.get(position).getNickName());
            // Profile navigation is wired only when from is not 2. It passes the row author's
            // userId and the adapter's token.
            if (from != 2) {
                holder.ivHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(new Intent(activity, UserInfoActivity.class).putExtra("userId", list.get(position).getUserId()).putExtra("token", token));
                    }
                });
            }
        } else {
            // An anonymous post has no follow button, so the author cannot be identified through
            // it.
            holder.btnFocus.setVisibility(View.GONE);
            holder.tvNickName.setText("匿名");
        }
        // VIP authors get a red nickname. Non-VIP rows do not reset the colour here.
        if (list.get(position).getIsVip() == 1) {
            holder.tvNickName.setTextColor(Color.RED);
        }
        // publishTime must match yyyy-MM-dd HH:mm:ss. It is converted into display text by
        // GetTimeFormatText. A parse failure only prints the stack trace and leaves tvTime
        // unchanged, as does an empty time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (!TextUtils.isEmpty(list.get(position).getPublishTime())) {
                Date date = sdf.parse(list.get(position).getPublishTime());
                holder.tvTime.setText(GetTimeFormatText.getTimeFormatText(date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.tvContent.setText(list.get(position).getContent());
        // 传入图片
        ArrayList<ImageInfo> imageInfo = new ArrayList<>();
        // A null picture list leaves the nine-grid without a new adapter. A non-null list, even an
        // empty one, gets a fresh NineGridViewClickAdapter.
        final List<String> imgList = list.get(position).getPictureList();
        if (imgList != null) {
            if (imgList.size() == 1) {
                // 单张图片按1:1比例显示
                holder.nineView.setSingleImageRatio(1f);
            }
            // Each URL serves as both thumbnail and full-size image, so the preview opens the same
            // file that the grid shows.
            for (String url : imgList) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(url);
                info.setBigImageUrl(url);
                imageInfo.add(info);
            }
            holder.nineView.setAdapter(new NineGridViewClickAdapter(activity, imageInfo));
        }
        holder.tvFavorNum.setText(String.valueOf(list.get(position).getFavorNum()));
        holder.tvCommentNum.setText(String.valueOf(list.get(position).getCommentNum()));
        holder.tvShareNum.setText(String.valueOf(list.get(position).getShareNum()));
        // The request is chosen from the ShineButton's checked state read inside onClick:
        // unchecked sends cancelFavor and checked sends addFavor. The id goes under "subTopicId"
        // or "dynamicsId" according to topicInfo.
        holder.sbLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false取消点赞
                if (!holder.sbLike.isChecked()) {
                    JSONObject object = new JSONObject();
                    try {
                        if (topicInfo != null) {
                            object.put("subTopicId", list.get(position).getDynamicsId());
                        } else {
                            object.put("dynamicsId", list.get(position).getDynamicsId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpEntity entity = JsonUtil.Json2Entity(object);
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.addHeader("token", token);
                    client.post(activity, topicInfo != null ? "https://api.backend.example/timestory/app/subTopic/cancelFavor" : "https://api.backend.example/timestory/app/dynamics/cancelFavor",
                            entity, Constants.contentType, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    // The new count is derived from the displayed text, not from
                                    // the response body. For example, "12" becomes "11", and 11 is
                                    // then stored in the Dynamics object so later binds show it.
                                    holder.tvFavorNum.setText(String.valueOf(Integer.parseInt(holder.tvFavorNum.getText().toString()) - 1));
                                    list.get(position).setFavorNum(Integer.parseInt(holder.tvFavorNum.getText().toString()));
                                }
                            });

                } else { // 点赞
                    JSONObject object = new JSONObject();
                    try {
                        if (topicInfo != null) {
                            object.put("subTopicId", list.get(position).getDynamicsId());
                        } else {
                            object.put("dynamicsId", list.get(position).getDynamicsId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpEntity entity = JsonUtil.Json2Entity(object);
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.addHeader("token", token);
                    client.post(activity, topicInfo != null ? "https://api.backend.example/timestory/app/subTopic/addFavor" : "https://api.backend.example/timestory/app/dynamics/addFavor",
                            entity, Constants.contentType, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    // Mirrors the cancel path in the other direction: a displayed
                                    // "12" becomes "13", which is written back into the model.
                                    holder.tvFavorNum.setText(String.valueOf(Integer.parseInt(holder.tvFavorNum.getText().toString()) + 1));
                                    list.get(position).setFavorNum(Integer.parseInt(holder.tvFavorNum.getText().toString()));
                                }
                            });
                }
            }
        });
        // The comment button is unchecked straight away. CommentActivity is then opened after 500
        // ms through a Handler on the current thread, carrying the post id and token.
        holder.sbComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.sbComment.setChecked(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(new Intent(activity, CommentActivity.class).putExtra(topicInfo != null ? "topicId" : "dynamicsId", list.get(position).getDynamicsId()).putExtra("token", token));

                    }
                }, 500L);
            }
        });
        // Two things start at once: the server-side forward count (share) and the ShareFragment
        // dialog. The dialog does not wait for the POST to finish.
        holder.sbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.sbShare.setChecked(false);
                // 分享加1
                share(list.get(position).getDynamicsId(), holder.tvShareNum, position);
                if (imgList != null && imgList.size() > 0) {
                    // The share title is the nickname, or "匿名" for anonymous posts. The first
                    // picture serves as the share image, and an empty string is passed when the
                    // post has no pictures.
                    new ShareFragment().showFragment(fragmentManager, list.get(position).getIsAnonymous() == 0 ? list.get(position).getNickName() : "匿名", list.get(position).getContent(), imgList.get(0), list.get(position).getDynamicsId());
                } else {
                    new ShareFragment().showFragment(fragmentManager, list.get(position).getIsAnonymous() == 0 ? list.get(position).getNickName() : "匿名", list.get(position).getContent(), "", list.get(position).getDynamicsId());
                }
            }
        });
        // Tapping the row opens the detail screen. It receives the Dynamics object itself,
        // topicInfo, token, from, and the like button's current checked state so the screen can
        // show the same like status.
        holder.llNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, NearBy2ItemActivity.class).putExtra("dynamics", list.get(position)).putExtra("topicInfo", topicInfo).putExtra("token", token).putExtra("from", from).putExtra("isChecked",holder.sbLike.isChecked()));
            }
        });
        // Own post (or a row whose empty userId inherited false): only this branch shows the more
        // button and the delete dialog.
        if (!otherSee) {
            holder.ibMore.setVisibility(View.VISIBLE);
            holder.ibMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a centred dialog from dialog_delete with top slide-in/out animations,
                    // dismissible by an outside touch or the back key. Confirm and cancel are
                    // wired through onClick ids.
                    AnyDialog.with(activity).gravity(Gravity.CENTER).contentView(R.layout.dialog_delete)
                            .cancelableOnTouchOutside(true)
                            .cancelableOnClickKeyBack(true)
                            .contentAnim(new IAnim() {
                                @Override
                                public Animator inAnim(View contentView) {
                                    return AnimHelper.createTopInAnim(contentView);
                                }

                                @Override
                                public Animator outAnim(View contentView) {
                                    return AnimHelper.createTopOutAnim(contentView);
                                }
                            })
                            .bindData(new IDataBinder() {
                                @Override
                                public void bind(AnyDialog dialog) {
                                    Button btnConfirm = (Button) dialog.findViewById(R.id.btn_dialog_confirm);
                                    Button btnCancel = (Button) dialog.findViewById(R.id.btn_dialog_cancel);
                                }
                            })
                            .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                                @Override
                                public void onClick(AnyDialog anyDialog, View view) {
                                    // The delete request uses the same id key and endpoint choice
                                    // as the like calls, based on topicInfo.
                                    JSONObject object = new JSONObject();
                                    try {
                                        if (topicInfo != null) {
                                            object.put("subTopicId", list.get(position).getDynamicsId());
                                        } else {
                                            object.put("dynamicsId", list.get(position).getDynamicsId());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    HttpEntity entity = JsonUtil.Json2Entity(object);
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    client.addHeader("token", token);
                                    client.post(activity, topicInfo != null ? "https://api.backend.example/timestory/app/subTopic/delete" : "https://api.backend.example/timestory/app/dynamics/delete",
                                            entity, Constants.contentType, new JsonHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                    try {
                                                        // Only a response code of 200 removes the row: it
                                                        // shows a toast, dismisses the dialog, removes the
                                                        // item at the position captured at bind time, and
                                                        // rebinds every row. Any other code shows the
                                                        // server's msg and keeps the dialog open.
                                                        if (response.getInt("code") == 200) {
                                                            ToastUtil.toastShortMessage("删除成功");
                                                            anyDialog.dismiss();
                                                            list.remove(position);
                                                            // A full refresh is needed because every later row's
                                                            // listeners captured their old index. Rebinding
                                                            // gives them the shifted positions.
                                                            notifyDataSetChanged();
                                                        } else {
                                                            ToastUtil.toastShortMessage(response.getString("msg"));
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            })
                            .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                                @Override
                                public void onClick(AnyDialog dialog, View view) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });
            // The author cannot follow themselves, so the follow button is hidden on own posts.
            holder.btnFocus.setVisibility(View.GONE);
        } else {
            holder.ibMore.setVisibility(View.GONE);
            // isFavor == 1 marks an already-followed author, and the button reads "已关注". When
            // isFavor is 0, the button text is left as it was before.
            if (list.get(position).getIsFavor() == 1) {
                focus = true;
                holder.btnFocus.setText("已关注");
            }
            holder.btnFocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle direction comes from the model's isFavor, not the button text.
                    // After a successful call both are updated together, so the next click goes
                    // the other way.
                    if (list.get(position).getIsFavor() != 1) { // 关注
                        JSONObject object = new JSONObject();
                        try {
                            object.put("concernUserId", list.get(position).getUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HttpEntity entity = JsonUtil.Json2Entity(object);
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.addHeader("token", token);
                        // Follow request keyed by the author's userId as "concernUserId".
                        client.post(activity, "https://api.backend.example/timestory/app/concern/addConcern",
                                entity, Constants.contentType, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                                        try {
                                            // On code 200 the button, model and focus field switch
                                            // to followed. Other codes only toast the server's
                                            // msg, so a second click retries the same request.
                                            if (object.getInt("code") == 200) {
                                                holder.btnFocus.setText("已关注");
                                                list.get(position).setIsFavor(1);
                                                focus = true;
                                            } else {
                                                ToastUtil.toastShortMessage(object.getString("msg"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else { // 取消关注
                        JSONObject object = new JSONObject();
                        try {
                            object.put("concernUserId", list.get(position).getUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HttpEntity entity = JsonUtil.Json2Entity(object);
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.addHeader("token", token);
                        // Unfollow uses the same body as follow and reverses the three updates on
                        // code 200.
                        client.post(activity, "https://api.backend.example/timestory/app/concern/cancelConcern",
                                entity, Constants.contentType, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                                        try {
                                            if (object.getInt("code") == 200) {
                                                holder.btnFocus.setText("关注");
                                                list.get(position).setIsFavor(0);
                                                focus = false;
                                            } else {
                                                ToastUtil.toastShortMessage(object.getString("msg"));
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
        // A final pass after both branches hides the follow button for the logged-in user's own
        // posts, or whenever from is 2. It runs only when userId is non-empty.
        if (!TextUtils.isEmpty(list.get(position).getUserId())) {
            if (list.get(position).getUserId().equals(TIMManager.getInstance().getLoginUser()) || from == 2) {
                holder.btnFocus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Increments the share count on the server. The id is always sent under "dynamicsId", while
     * the endpoint still follows topicInfo. On code 200 the displayed number is incremented (for
     * example "4" becomes "5") and stored back into the Dynamics object at position. Other codes
     * toast msg.
     */
    private void share(String id, TextView shareNum, int position) {
        JSONObject object = new JSONObject();
        try {
            object.put("dynamicsId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = JsonUtil.Json2Entity(object);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", token);
        client.post(activity, topicInfo != null ? "https://api.backend.example/timestory/app/subTopic/forward" : "https://api.backend.example/timestory/app/dynamics/forward",
                entity, Constants.contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                        try {
                            if (object.getInt("code") == 200) {
                                shareNum.setText(String.valueOf(Integer.parseInt(shareNum.getText().toString()) + 1));
                                list.get(position).setShareNum(Integer.parseInt(shareNum.getText().toString()));
                            } else {
                                ToastUtil.toastShortMessage(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list, so it reflects loadMore additions and delete
        // removals.
        return list.size();
    }

    /**
     * Appends a page of posts to the shared list. Calling notifyDataSetChanged rebinds every row,
     * including the new positions, which also get their own view types. The separate observable is
     * then notified. Returns this for chaining.
     */
    public Nearby2Adapter loadMore(Collection<Dynamics> sayingList) {
        list.addAll(sayingList);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    /**
     * Fires only the adapter's own DataSetObservable. RecyclerView is not notified by this call.
     */
    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    /**
     * Caches the child views of item_nearby2 once per holder, so binding does not search the view
     * tree again.
     */
    class Nearby2Holder extends RecyclerView.ViewHolder {
        private CircleImageView ivHead;
        private RelativeLayout rlAd;
        private ImageView ivAd;
        private LinearLayout llNearby;
        private Button btnFocus;
        private ImageButton ibMore;
        private TextView tvNickName;
        private TextView tvTime;
        private TextView tvContent;
        private NineGridView nineView;
        private ShineButton sbLike, sbComment, sbShare;
        private TextView tvFavorNum, tvCommentNum, tvShareNum;
        private TextView tvSex;

        public Nearby2Holder(View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.iv_img);
            rlAd = itemView.findViewById(R.id.rl_ad);
            ivAd = itemView.findViewById(R.id.iv_ad);
            llNearby = itemView.findViewById(R.id.ll_nearby);
            btnFocus = itemView.findViewById(R.id.btn_focus);
            ibMore = itemView.findViewById(R.id.ib_more);
            tvNickName = itemView.findViewById(R.id.tv_nickName);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvContent = itemView.findViewById(R.id.tv_content);
            nineView = itemView.findViewById(R.id.nineGrid);
            sbLike = itemView.findViewById(R.id.sb_like);
            sbComment = itemView.findViewById(R.id.sb_comment);
            sbShare = itemView.findViewById(R.id.sb_share);
            tvFavorNum = itemView.findViewById(R.id.tv_favorNum);
            tvCommentNum = itemView.findViewById(R.id.tv_commentNum);
            tvShareNum = itemView.findViewById(R.id.tv_shareNum);
            tvSex = itemView.findViewById(R.id.tv_sex);
        }
    }
}
