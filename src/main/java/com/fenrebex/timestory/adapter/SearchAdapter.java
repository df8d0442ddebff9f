/*
 * Shows chat messages as search results, each with the sender's avatar, nickname, message text and
 * time. The adapter reads a list of MessageInfo that it shares with the caller. onBindViewHolder
 * loads the avatar through Phoenix and parses the message extra through FaceParse. Unless the
 * extra ends in the "$bj" marker, tapping a row opens UserInfoActivity for the sender and passes
 * along the access token. loadMore appends to that same list and then refreshes the whole adapter.
 */
package com.fenrebex.timestory.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.danmu.model.FaceParse;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.tencent.qcloud.tim.uikit.GetUserFace;
import com.tencent.qcloud.tim.uikit.component.CircleImageView;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchHolder> {

    /**
     * The caller's list instance is kept, not copied, so loadMore writes into the caller's list
     * too.
     */
    private List<MessageInfo> list;
    private Context mContext;
    /**
     * Passed as the "token" extra to UserInfoActivity on every row click.
     */
    private String accessToken;

    public SearchAdapter(Context mContext, String accessToken, final List<MessageInfo> list) {
        this.list = list;
        this.mContext = mContext;
        this.accessToken = accessToken;
    }

    @NonNull
    @Override
    public SearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent,
                false);
        return new SearchHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final SearchHolder holder, final int position) {
        // An empty face URL falls back to Constants.defaultAvatar. The bitmap arrives through the
        // result callback, not directly.
        Phoenix.with(mContext).setUrl(TextUtils.isEmpty(new GetUserFace(list.get(position).getFromUser()).init().getFaceUrl()) ? Constants.defaultAvatar : new GetUserFace(list.get(position).getFromUser()).init().getFaceUrl()).setResult(new IResult<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                // The bitmap arrives after an asynchronous load, and by then the holder may have
                // been recycled for another row, so it is only applied if the holder still shows
                // the position that asked for it.
                if (holder.getAdapterPosition() == position) {
                    holder.ivImg.setImageBitmap(bitmap);
                }
            }
        }).load();
        // The row text comes from the message extra's string form.
        String extra = list.get(position).getExtra().toString();
        // Only extras longer than 3 characters are checked for the marker. An extra that is
        // exactly "$bj" goes to the short-message branch and is shown as-is and stays clickable.
        if (extra.length() > 3) {
            // For example, "hello$bj" (length 8) gives substring(5) = "$bj", so "hello" is
            // displayed and the row does nothing on tap.
            if (extra.substring(extra.length() - 3).equals("$bj")) {
                //以"$bj"结尾的消息去掉标记后显示，不跳转个人专属页面
                holder.relativeLayout.setOnClickListener(null);
                holder.tvContent.setText(FaceParse.parse(mContext, extra.substring(0, extra.length() - 3)));
            } else {
                //其他消息可以跳转个人专属页面
                holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this branch adds otherSee = true. The short-message branch below
                        // launches the same activity without it.
                        mContext.startActivity(new Intent(mContext, UserInfoActivity.class).putExtra("userId", list.get(position).getFromUser()).putExtra("otherSee", true).putExtra("token", accessToken));
                    }
                });
                holder.tvContent.setText(FaceParse.parse(mContext, extra));
            }
        } else {
            //短消息可以跳转个人专属页面
            holder.tvContent.setText(FaceParse.parse(mContext, extra));
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured from this bind, so the click opens the sender of
                    // the row as it was when bound.
                    mContext.startActivity(new Intent(mContext, UserInfoActivity.class).putExtra("userId", list.get(position).getFromUser()).putExtra("token", accessToken));
                }
            });
        }
        holder.tvNickName.setText(list.get(position).getGroupNameCard());
        // The message time is in seconds and is scaled to milliseconds for Date. The 1000L literal
        // forces long arithmetic; a seconds value around 1,600,000,000 times 1000 would overflow
        // an int.
        holder.tvTime.setText(DateTimeUtil.getTimeFormatText(new Date(list.get(position).getMsgTime() * 1000L)));
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends in place, refreshes every row, notifies the separate observable and returns this for
     * chaining.
     */
    public SearchAdapter loadMore(Collection<MessageInfo> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    class SearchHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivImg;
        private TextView tvNickName;
        private TextView tvContent;
        private TextView tvTime;
        private RelativeLayout relativeLayout;

        public SearchHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.rl);
            ivImg = itemView.findViewById(R.id.iv_img);
            tvNickName = itemView.findViewById(R.id.tv_nickName);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * A separate observable from RecyclerView's own, fired only by notifyListDataSetChanged.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

}
