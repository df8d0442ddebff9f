/*
 * Lists chat groups with name, introduction and avatar, in one of two modes chosen by isActivity.
 * In activity mode the join button, distance and member count are hidden, and tapping a row opens
 * the group chat directly. Otherwise each row shows the member count and the distance from the
 * location in the hosting Activity's intent. Both the row and the join button then apply to join
 * the group through the IM SDK before opening the chat. startChatActivity builds the ChatInfo and
 * launches ChatActivity with the access token.
 */
package com.fenrebex.timestory.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.model.ChatGroup;
import com.fenrebex.timestory.utils.GetJuLiUtils;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collection;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeHolder> {

    private List<ChatGroup> list;
    /**
     * Set at construction and never changed, so every row goes through the same binding branch.
     */
    private boolean isActivity;
    private Context mContext;
    private String accessToken;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public HomeAdapter(Context mContext, String accessToken, List<ChatGroup> list, boolean isActivity) {
        this.list = list;
        this.mContext = mContext;
        this.accessToken = accessToken;
        this.isActivity = isActivity;
    }

    @NonNull
    @Override
    public HomeAdapter.HomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        return new HomeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeAdapter.HomeHolder holder, final int position) {
        holder.tvGroupName.setText(list.get(position).getName());
        holder.tvIntroduction.setText(list.get(position).getIntroduction());
        Phoenix.with(mContext).setUrl(list.get(position).getImgPath()).setResult(new IResult<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                // Skips the bitmap if the holder has since been rebound to another position, so a
                // slow download cannot show the wrong avatar.
                if (holder.getAdapterPosition() == position) {
                    holder.imageView.setImageBitmap(result);
                }
            }
        }).load();
        // Because every holder takes this same branch, the views set to GONE here never need
        // restoring.
        if (isActivity) {
            holder.btnJoinGroup.setVisibility(View.GONE);
            holder.tvLength.setVisibility(View.GONE);
            holder.tvNum.setVisibility(View.GONE);
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startChatActivity(list.get(position));
                }
            });
        } else {
            holder.tvNum.setText(list.get(position).getNum() + "人");
            // Coordinates arrive as strings and may be null or the literal text "null"; either
            // case skips the distance, so parseDouble never receives them.
            if (list.get(position).getLatitude() != null && list.get(position).getLongitude() != null && !list.get(position).getLatitude().equals("null") && !list.get(position).getLongitude().equals("null")) {
                // The user's own position is read from the hosting Activity's longitude and
                // latitude intent extras, defaulting to 0 when absent, so this branch requires
                // mContext to be an Activity; "km" is appended to the GetJuLiUtils result.
                holder.tvLength.setText(GetJuLiUtils.getDistance(Double.parseDouble(list.get(position).getLongitude()), Double.parseDouble(list.get(position).getLatitude()),
                        ((Activity) mContext).getIntent().getDoubleExtra("longitude", 0), ((Activity) mContext).getIntent().getDoubleExtra("latitude", 0)) + "km");
            }
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applies to join with an empty reason. An error described exactly as "already
                    // group member" is treated like success and opens the chat; any other error is
                    // only toasted.
                    TIMGroupManager.getInstance().applyJoinGroup(list.get(position).getGroupId(), "", new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            if (desc.equals("already group member")) {
                                startChatActivity(list.get(position));
                            } else {
                                ToastUtil.toastShortMessage(desc);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            startChatActivity(list.get(position));
                        }
                    });
                }
            });
            // Same join flow as the row click, so tapping the button or the row behaves
            // identically.
            holder.btnJoinGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TIMGroupManager.getInstance().applyJoinGroup(list.get(position).getGroupId(), "", new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            if (desc.equals("already group member")) {
                                startChatActivity(list.get(position));
                            } else {
                                ToastUtil.toastShortMessage(desc);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            startChatActivity(list.get(position));
                        }
                    });
                }
            });
        }
    }

    /**
     * Starts ChatActivity from the application context rather than the adapter's context, which is
     * why FLAG_ACTIVITY_NEW_TASK is added; the activity receives the group conversation info and
     * the token as extras.
     */
    private void startChatActivity(ChatGroup chatGroup) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(TIMConversationType.Group);
        chatInfo.setId(chatGroup.getGroupId());
        chatInfo.setChatName(chatGroup.getName());
        Intent intent = new Intent(BaseApplication.instance(), ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.putExtra("token", accessToken);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.instance().startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class HomeHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl;
        private CircleImageView imageView;
        Button btnJoinGroup;
        private TextView tvGroupName, tvLength, tvNum, tvIntroduction;

        public HomeHolder(@NonNull View itemView) {
            super(itemView);
            rl = itemView.findViewById(R.id.rl);
            imageView = itemView.findViewById(R.id.iv_img);
            btnJoinGroup = itemView.findViewById(R.id.btn_joinGroup);
            tvGroupName = itemView.findViewById(R.id.tv_groupName);
            tvNum = itemView.findViewById(R.id.tv_groupNum);
            tvIntroduction = itemView.findViewById(R.id.tv_introduction);
            tvLength = itemView.findViewById(R.id.tv_length);
        }
    }

    /**
     * Appends into the caller's list in place, refreshes the whole list and returns this for
     * chaining.
     */
    public HomeAdapter loadMore(Collection<ChatGroup> moreList) {
        this.list.addAll(moreList);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    /**
     * Fires this adapter's private DataSetObservable, independently of the RecyclerView
     * notification.
     */
    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

}
