/*
 * Shows the top-level comments as item_comment rows and renders each one's replies with a
 * Comment2Adapter. Row setup matches the nested adapter: owner-only delete, profile tap, reply
 * tap, image loading and favor toggling. Two credentials are kept apart. accessToken signs
 * deletion and profile navigation and is handed to the nested adapters. token signs the favor
 * requests. A "topicId" extra in the host intent selects subTopic over dynamics endpoints. A reply
 * tap marks this comment's own id as the parent. Nested reply lists are laid out in reverse order.
 */
package com.fenrebex.timestory.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.model.Comment;
import com.fenrebex.timestory.utils.JsonUtil;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.OnDialogClickListener;

import shinebuttonlib.ShineButton;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {
    /**
     * accessToken is used for deletion, the profile screen and nested adapters; token is used only
     * for the favor requests.
     */
    private String accessToken, token;
    /**
     * Fired only through notifyListDataSetChanged, independent of the RecyclerView observers.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    /**
     * Supplies topicId, receives the superiorId extra, and must contain chat_input_layout.
     */
    private Activity mContext;
    /**
     * Shared by reference with the caller; every mutation below changes it in place.
     */
    private List<Comment> list;
    /**
     * Read from the host intent when holders are created; non-null means subTopic endpoints, null
     * means dynamics endpoints.
     */
    private String topicId;

    /**
     * Stores references only; list must be non-null for getItemCount.
     */
    public CommentAdapter(Activity mContext, String accessToken, List<Comment> list, String token) {
        this.list = list;
        this.mContext = mContext;
        this.accessToken = accessToken;
        this.token = token;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        RecyclerView rv = view.findViewById(R.id.rv_comment);
        // reverseLayout is true, so each nested reply list stacks its items from the bottom up.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, true);
        rv.setLayoutManager(linearLayoutManager);
        // Refreshed from the host intent each time a holder is created.
        topicId = mContext.getIntent().getStringExtra("topicId");
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        // The delete action is offered only when the comment's userId matches the logged-in IM
        // user; getUserId must be non-null.
        if (list.get(position).getUserId().equals(TIMManager.getInstance().getLoginUser())) {
            holder.ll.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Centered confirmation dialog with top slide animation, closable by outside
                    // touch or back key.
                    AnyDialog.with(mContext)
                            .gravity(Gravity.CENTER)
                            .contentView(R.layout.dialog_delete)
                            .cancelableOnTouchOutside(true)
                            .cancelableOnClickKeyBack(true)
                            .contentAnim(new IAnim() {
                                @Override
                                public Animator inAnim(View target) {
                                    return AnimHelper.createTopInAnim(target);
                                }

                                @Override
                                public Animator outAnim(View target) {
                                    return AnimHelper.createTopOutAnim(target);
                                }
                            })
                            .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                                @Override
                                public void onClick(AnyDialog any, View view) {
                                    // Body carries only the comment id.
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("commentId", list.get(position).getCommentId());
                                        HttpEntity httpEntity = JsonUtil.Json2Entity(jsonObject);
                                        AsyncHttpClient client = new AsyncHttpClient();
                                        client.addHeader("token", accessToken);
                                        // Same endpoint switch as the favor calls: non-null
                                        // topicId goes to subTopic, null goes to dynamics.
                                        client.post(mContext, topicId != null
                                                        ? "https://api.app.example/timestory/app/subTopic/comment/deleteComment"
                                                        : "https://api.app.example/timestory/app/dynamics/comment/deleteComment", httpEntity,
                                                Constants.contentType, new JsonHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                        try {
                                                            // The JSON "code" field decides: 200 drops the row,
                                                            // anything else shows the server's "msg".
                                                            if (response.getInt("code") == 200) {
                                                                ToastUtil.toastShortMessage("删除成功");
                                                                // Removes the item at the position captured at bind
                                                                // time, then rebinds every row.
                                                                list.remove(position);
                                                                notifyDataSetChanged();
                                                            } else {
                                                                ToastUtil.toastShortMessage(response.getString("msg"));
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Closes the dialog without waiting for the server's answer.
                                    any.dismiss();
                                }
                            })
                            .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                                @Override
                                public void onClick(AnyDialog any, View view) {
                                    any.dismiss();
                                }
                            })
                            .show();
                    // Consumes the long press so no click fires after it.
                    return true;
                }
            });
        } else {
            // Clears a delete handler a recycled holder may still carry from a previous owner-row.
            holder.ll.setOnLongClickListener(null);
        }
        // That one fixed URL shows default_img; other paths are fetched asynchronously and must be
        // non-null.
        if (!list.get(position).getImgPath().equals("http://file.app.example/timestorynull")) {
            Phoenix.with(mContext).setUrl(list.get(position).getImgPath()).setResult(new IResult<Bitmap>() {
                @Override
                public void onResult(Bitmap result) {
                    // Applies the bitmap only if the holder still displays this position when the
                    // load finishes.
                    if (holder.getAdapterPosition() == position) {
                        holder.imageView.setImageBitmap(result);
                    }
                }
            }).load();
        } else {
            holder.imageView.setImageResource(R.drawable.default_img);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile with accessToken and the comment's userId as extras.
                mContext.startActivity(new Intent(mContext, UserInfoActivity.class)
                        .putExtra("token", accessToken)
                        .putExtra("userId", list.get(position).getUserId()));
            }
        });
        // A value of 1 turns the nickname red.
        if (list.get(position).getIsVip() == 1) {
            holder.tvNickName.setTextColor(Color.RED);
        }
        holder.tvNickName.setText(list.get(position).getNickName());
        holder.tvTime.setText(list.get(position).getPublishTime());
        holder.tvContent.setText(list.get(position).getContent());
        holder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Top-level comments put their own commentId in "superiorId", making a later reply
                // a child of this comment.
                mContext.getIntent().putExtra("superiorId", list.get(position).getCommentId());
                InputLayout inputLayout = mContext.findViewById(R.id.chat_input_layout);
                // Focus first, then request the soft keyboard for that same input field.
                inputLayout.getInputText().requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputLayout.getInputText(), InputMethodManager.SHOW_IMPLICIT);
                // Hint shows a fixed prefix plus the replied-to nickname.
                inputLayout.getInputText().setHint("回复" + list.get(position).getNickName());
            }
        });
        // Above 1000 the count is divided by 1000 with one decimal, e.g. 1500 → 1.5 → "1.5k"; 1000
        // and below is shown as the raw integer.
        DecimalFormat df = new DecimalFormat("0.0");
        Double favorNum = Double.valueOf(list.get(position).getFavorNum());
        if (favorNum > 1000) {
            favorNum = favorNum / 1000;
            holder.tvLikeNum.setText(df.format(favorNum) + "k");
        } else {
            holder.tvLikeNum.setText(String.valueOf(list.get(position).getFavorNum()));
        }
        holder.sbFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked sends cancelFavor; checked sends addFavor.
                if (!holder.sbFavor.isChecked()) {//取消点赞
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("commentId", list.get(position).getCommentId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpEntity httpEntity = JsonUtil.Json2Entity(jsonObject);
                    AsyncHttpClient client = new AsyncHttpClient();
                    // Favor requests use token, not accessToken.
                    client.addHeader("token", token);
                    client.post(mContext, topicId != null
                                    ? "https://api.app.example/timestory/app/subTopic/comment/cancelFavor"
                                    : "https://api.app.example/timestory/app/dynamics/comment/cancelFavor", httpEntity,
                            Constants.contentType, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    // No check of the response body: any success callback lowers
                                    // the shown and stored count by one, written as a plain
                                    // number.
                                    holder.tvLikeNum.setText(String.valueOf(list.get(position).getFavorNum() - 1));
                                    list.get(position).setFavorNum(list.get(position).getFavorNum() - 1);
                                }

                            });
                } else {//点赞
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("commentId", list.get(position).getCommentId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HttpEntity httpEntity = JsonUtil.Json2Entity(jsonObject);
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.addHeader("token", token);
                    client.post(mContext, topicId != null
                                    ? "https://api.app.example/timestory/app/subTopic/comment/addFavor"
                                    : "https://api.app.example/timestory/app/dynamics/comment/addFavor", httpEntity,
                            Constants.contentType, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    // Success raises both the label and the model count by one.
                                    holder.tvLikeNum.setText(String.valueOf(list.get(position).getFavorNum() + 1));
                                    list.get(position).setFavorNum(list.get(position).getFavorNum() + 1);
                                }
                            });
                }
            }
        });
        // Replies are rendered by a new Comment2Adapter per bind, with accessToken; getCommentList
        // must be non-null.
        Comment2Adapter adapter = new Comment2Adapter(mContext, accessToken, list.get(position).getCommentList());
        holder.rv.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // Equals the shared list's current size.
        return list.size();
    }

    /**
     * 加载更多
     */
    public CommentAdapter loadMore(Collection<Comment> elements) {
        // Appends the batch, redraws all rows, fires the extra observable, and returns this for
        // chaining.
        list.addAll(elements);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    /**
     * 刷新ListView
     */
    public void notifyListDataSetChanged() {
        // Reaches only observers registered on mDataSetObservable.
        mDataSetObservable.notifyChanged();
    }

    /**
     * Caches the row's views once per inflated item.
     */
    class CommentHolder extends RecyclerView.ViewHolder {
        private CircleImageView imageView;
        private TextView tvNickName, tvTime, tvContent, tvLikeNum;
        private ShineButton sbFavor;
        private RecyclerView rv;
        private LinearLayout ll;

        public CommentHolder(View item) {
            super(item);
            imageView = item.findViewById(R.id.iv_img);
            tvNickName = item.findViewById(R.id.tv_nickName);
            tvTime = item.findViewById(R.id.tv_time);
            tvContent = item.findViewById(R.id.tv_content);
            tvLikeNum = item.findViewById(R.id.tv_favorNum);
            sbFavor = item.findViewById(R.id.sb_like);
            // Nested reply list, configured in onCreateViewHolder and filled in onBindViewHolder.
            rv = item.findViewById(R.id.rv_comment);
            // Receives the owner-only long-press delete handler.
            ll = item.findViewById(R.id.ll_comment);
        }
    }
}
