/*
 * Shows a row of chat-room member avatars from a list of user ids, each labelled with its 1-based
 * position. Each bind looks up the user's profile through GetUserFace and loads its face URL with
 * Phoenix. Tapping an avatar opens a choice dialog. If the logged-in user equals createId and the
 * tapped id is not createId, the dialog has three items, and the first sends a message through
 * chatLayout. Otherwise it has two items. The view item starts UserInfoActivity with the tapped id
 * and the stored token. loadMore appends ids to the shared list and notifies both the RecyclerView
 * and a separate DataSetObservable.
 */
package com.fenrebex.timestory.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.utils.GetUserFace;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collection;
import java.util.List;

public class ChatRoomHeadsAdapter extends RecyclerView.Adapter<ChatRoomHeadsAdapter.ChatRoomHeadHolder> {

    private Activity mContext;
    private String accessToken;
    /**
     * User ids in display order; the caller's list is kept by reference, so loadMore and outside
     * edits change the same list.
     */
    private List<String> list;
    /**
     * Kept apart from the RecyclerView's own observers and fired only by notifyListDataSetChanged.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    /**
     * Set only by the five-argument constructor, like chatLayout; the tap handler in
     * onBindViewHolder reads both, so adapters whose avatars are tapped need that constructor.
     */
    private String createId;
    private ChatLayout chatLayout;

    public ChatRoomHeadsAdapter(Activity context, String accessToken, List<String> list) {
        this.mContext = context;
        this.accessToken = accessToken;
        this.list = list;
    }

    public ChatRoomHeadsAdapter(Activity context, String accessToken, List<String> list, String createId, ChatLayout chatLayout) {
        this.list = list;
        this.mContext = context;
        this.accessToken = accessToken;
        this.createId = createId;
        this.chatLayout = chatLayout;
    }


    class ChatRoomHeadHolder extends RecyclerView.ViewHolder {

        RelativeLayout rl;
        private CircleImageView imageView;
        private TextView tvNum;

        public ChatRoomHeadHolder(@NonNull View itemView) {
            super(itemView);
            rl = itemView.findViewById(R.id.rl);
            imageView = itemView.findViewById(R.id.iv_img);
            tvNum = itemView.findViewById(R.id.tv_num);
        }
    }

    @NonNull
    @Override
    public ChatRoomHeadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_head, parent, false);
        return new ChatRoomHeadHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatRoomHeadHolder holder, int position) {

        // The profile may come back null; then no image load starts and the image view keeps what
        // it already shows.
        final TIMUserProfile profile = new GetUserFace(list.get(position)).init();
        if (profile != null) {
            Phoenix.with(mContext)
                    .setUrl(profile.getFaceUrl())
                    .setResult(new IResult<Bitmap>() {
                        @Override
                        public void onResult(Bitmap result) {
                            // The bitmap arrives asynchronously, so a recycled holder must be
                            // guarded against: a holder bound at position 3 and rebound to 7
                            // before the load finishes reports 7, and the stale bitmap is dropped.
                            if (holder.getAdapterPosition() == position) {
                                holder.imageView.setImageBitmap(result);
                            }
                        }
                    })
                    .load();
        }

        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The room creator may invite other members to the mic
                if (createId.equals(TIMManager.getInstance().getLoginUser()) && !list.get(position).equals(createId)) {
                    // Item index 0 invites the tapped member, 1 opens their profile, and 2 only
                    // closes the dialog.
                    new AlertDialog.Builder(chatLayout.getContext()).setItems(new String[]{"邀请上麦", "查看", "取消"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // The message text is the tapped user id followed by a fixed
                                    // suffix, built as a voice message and sent through the room's
                                    // chat layout.
                                    chatLayout.sendMessage(MessageInfoUtil.buildVoiceMessage(list.get(position) + "$bjsm"), false);
                                    break;
                                case 1:
                                    mContext.startActivity(new Intent(mContext, UserInfoActivity.class).putExtra("userId", list.get(position)).putExtra("token", accessToken));
                                    break;
                                case 2:


                                    break;
                            }
                        }
                    }).show();
                } else {
                    // Reached by non-creators, and by the creator tapping their own avatar; index
                    // 0 opens the profile and index 1 falls through the switch and just closes the
                    // dialog.
                    new AlertDialog.Builder(chatLayout.getContext()).setItems(new String[]{"查看", "取消"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    mContext.startActivity(new Intent(mContext, UserInfoActivity.class).putExtra("userId", list.get(position)).putExtra("token", accessToken));
                                    break;
                            }
                        }
                    }).show();

                }
            }
        });


        // Shows the 1-based rank, so position 0 reads "1".
        holder.tvNum.setText(String.valueOf(position + 1));

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends in order and rebinds every row, then fires the separate observable; returns this so
     * calls can be chained.
     */
    public ChatRoomHeadsAdapter loadMore(Collection<String> datas) {
        list.addAll(datas);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

}
