/*
 * Lists share targets, which can be chats or groups, and lets the user send a share message to one
 * of them. Each row shows a name and an avatar. Tapping a row opens a two-item dialog, and
 * choosing the first item sends a custom IM message to that target. The message data is the bytes
 * of "share_in". Its description is the dynamics id or, when that is null, the room fields joined
 * by "$". When the send succeeds, the hosting activity is finished, so the adapter needs an
 * Activity as its context.
 */
package com.fenrebex.timestory.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.model.ChatGroup;
import com.fenrebex.timestory.model.ShareList;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collection;
import java.util.List;

public class ShareListAdapter extends RecyclerView.Adapter<ShareListAdapter.ShareListHolder> {

    /**
     * Held by reference; loadMore appends to the caller's list.
     */
    private List<ShareList> list;
    private Context mContext;
    private String accessToken;
    private String createId;
    private String chatId;
    /**
     * roomId, createId, chatId and seatSize only reach the message when dynamicsId is null.
     */
    private int roomId;
    private String dynamicsId;
    private int seatSize;

    public ShareListAdapter(Context mContext, String accessToken, List<ShareList> list, int roomId, String createId, String chatId, int seatSize, String dynamicsId) {
        this.list = list;
        this.mContext = mContext;
        this.accessToken = accessToken;
        this.createId = createId;
        this.chatId = chatId;
        this.roomId = roomId;
        this.dynamicsId = dynamicsId;
        this.seatSize = seatSize;
    }

    @NonNull
    @Override
    public ShareListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_list, parent,
                false);
        return new ShareListHolder(itemView);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ShareListHolder holder, final int position) {
        // String.valueOf turns a null name into the text "null" instead of failing.
        holder.tvName.setText(String.valueOf(list.get(position).getName()));
        Phoenix.with(mContext).setUrl(list.get(position).getImgPath()).setResult(new IResult<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                // The image loads asynchronously, so it is only set if the recycled holder still
                // shows this position.
                if (holder.getAdapterPosition() == position) {
                    holder.imageView.setImageBitmap(bitmap);
                }
            }
        }).load();
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog title is "发送给:" ("Send to:") followed by the target name. Items are
                // index 0 "分享" (share) and index 1 "取消" (cancel).
                new AlertDialog.Builder(mContext).setTitle("发送给:" + list.get(position).getName())
                        .setItems(new String[]{
                                "分享",
                                "取消"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the share item acts. Choosing cancel simply lets the dialog
                                // close.
                                if (which == 0) {
                                    // isGroup picks a group or one-to-one conversation, and getId
                                    // is used as the group id or the peer id to match.
                                    final TIMConversation mConversation = TIMManager.getInstance().getConversation(list.get(position).isGroup() ? TIMConversationType.Group : TIMConversationType.C2C, list.get(position).getId());
                                    TIMMessage message = new TIMMessage();
                                    TIMCustomElem elem = new TIMCustomElem();
                                    // Uses the platform default charset to encode the text.
                                    elem.setData("share_in".getBytes());
                                    //没有动态id时分享房间信息
                                    elem.setDesc(dynamicsId == null ? roomId + "$" + createId + "$" + chatId + "$" + seatSize : dynamicsId);
                                    message.addElement(elem);
                                    mConversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                                        @Override
                                        public void onError(int code, String desc) {
                                            // The code and description are joined with no
                                            // separator, so code 6014 with "xyz" shows "6014xyz".
                                            ToastUtil.toastShortMessage(code + desc);
                                        }

                                        @Override
                                        public void onSuccess(TIMMessage timMessages) {
                                            ((Activity) mContext).finish();
                                        }
                                    });
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Builds a group ChatInfo from the model and launches ChatActivity with the chat info and
     * token. It starts the activity from the application context, which has no task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is required.
     */
    private void startChatActivity(ChatGroup model) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(TIMConversationType.Group);
        chatInfo.setId(model.getGroupId());
        chatInfo.setChatName(model.getName());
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

    /**
     * Appends in place, refreshes every row, notifies the separate observable and returns this for
     * chaining.
     */
    public ShareListAdapter loadMore(Collection<ShareList> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    /**
     * Looks up the row views once when the holder is created, so binding only sets their contents.
     */
    class ShareListHolder extends RecyclerView.ViewHolder {
        private CircleImageView imageView;
        private TextView tvName;
        private RelativeLayout rl;

        public ShareListHolder(@NonNull View itemView) {
            super(itemView);
            rl = itemView.findViewById(R.id.rl);
            imageView = itemView.findViewById(R.id.iv_img);
            tvName = itemView.findViewById(R.id.tv_Name);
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
