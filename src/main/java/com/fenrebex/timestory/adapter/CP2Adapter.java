/*
 * Shows a list of voice rooms and takes the user into one when a row is tapped. Binding loads the
 * room cover image, shows a lock for secret rooms, and fills in the seat count, location, name and
 * introduction. A tap builds a VoiceRoomConfig for the logged-in IM user and asks to join the
 * room's chat group. It then starts VoiceRoomMainActivity with the config, chat info and room
 * details. Secret rooms first require the typed password to match the room's password. The hosting
 * Context must be an Activity, because the user signature is read from its launch intent. loadMore
 * appends rooms and notifies both the RecyclerView and a private DataSetObservable.
 */
package com.fenrebex.timestory.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.model.VoiceRoom;
import com.fenrebex.timestory.model.VoiceRoomConfig;
import com.fenrebex.timestory.voice.VoiceRoomMainActivity;
import com.coorchice.library.SuperTextView;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.listener.IResult;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.trtc.TRTCCloudDef;

import java.util.Collection;
import java.util.List;

import per.goweii.anydialog.AnimHelper;
import per.goweii.anydialog.AnyDialog;
import per.goweii.anydialog.IAnim;
import per.goweii.anydialog.IDataBinder;
import per.goweii.anydialog.OnDialogClickListener;

public class CP2Adapter extends RecyclerView.Adapter<CP2Adapter.CP2Holder> {

    // IM SDK app id (placeholder)
    private static final int SDK_APP_ID = 0;

    private Context mContext;
    /**
     * Password field of the dialog shown most recently; bindData sets it and the confirm handler
     * reads it, so it is shared across dialogs.
     */
    private EditText et;
    private String accessToken;
    private List<VoiceRoom> list;
    /**
     * Notified by notifyListDataSetChanged; this class exposes no way to register an observer on
     * it.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public CP2Adapter(Context context, String token, List<VoiceRoom> list) {
        this.list = list;
        this.mContext = context;
        this.accessToken = token;
    }

    @Override
    public CP2Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cp_2, parent, false);
        return new CP2Holder(view);
    }

    @Override
    public void onBindViewHolder(final CP2Holder holder, int position) {
        // The row's click listener captures the bind-time position and reads the room from the
        // list at click time.
        holder.ll.setOnClickListener(v -> {
            // Rooms with secret == 1 go through the password dialog; every other value joins
            // straight away.
            if (list.get(position).getSecret() == 1) {
                AnyDialog.with(mContext)
                        .gravity(Gravity.CENTER)
                        .contentView(R.layout.dialog_input_password)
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
                            public void bind(AnyDialog anyDialog) {
                                // Looked up when the dialog is built, before any click, so et is
                                // set before confirm can run.
                                et = (EditText) anyDialog.findViewById(R.id.et);
                            }
                        })
                        .onClick(R.id.btn_dialog_confirm, new OnDialogClickListener() {
                            @Override
                            public void onClick(final AnyDialog anyDialog, View v) {
                                // Trimmed input must equal the stored password exactly; for
                                // example, "1234 " typed against "1234" passes, while "12 34"
                                // fails.
                                if (et.getText().toString().trim().equals(list.get(position).getPassword())) {
                                    VoiceRoomConfig mConfig = new VoiceRoomConfig();
                                    // Builds the same VoiceRoomConfig as the non-secret path
                                    // further down.
                                    String userID = TIMManager.getInstance().getLoginUser();
                                    int roomID = list.get(position).getRoomId();
                                    mConfig.roomId = roomID;
                                    mConfig.userId = userID;
                                    mConfig.sdkAppId = SDK_APP_ID;
                                    // Casting the adapter's Context to Activity means this only
                                    // works when the adapter was built with an Activity.
                                    mConfig.userSig = ((Activity) mContext).getIntent().getStringExtra("userSig");
                                    if (list.get(position).getCreateId().equals(TIMManager.getInstance().getLoginUser())) {
                                        // The room's creator joins as anchor and everyone else as
                                        // audience, based on createId equal to the IM login user
                                        // id.
                                        mConfig.role = TRTCCloudDef.TRTCRoleAnchor;
                                    } else {
                                        mConfig.role = TRTCCloudDef.TRTCRoleAudience;
                                    }
                                    mConfig.isHighQuality = false;
                                    ChatInfo chatInfo = new ChatInfo();
                                    // A group ChatInfo whose id is the room's chatRoomId; the same
                                    // id is used in the join request.
                                    chatInfo.setType(TIMConversationType.Group);
                                    chatInfo.setId(list.get(position).getChatRoomId());
                                    chatInfo.setChatName("");

                                    // The join request carries an empty message. The activity is
                                    // started only after its callback, so the user is a group
                                    // member or already was.
                                    TIMGroupManager.getInstance().applyJoinGroup(chatInfo.getId(), "", new TIMCallBack() {
                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            // A join that fails only because the user is already a
                                            // member is treated like success. Any other error
                                            // message is shown as a toast and the dialog stays
                                            // open.
                                            if (errorMessage.equals("already group member")) {
                                                Intent intent = new Intent(BaseApplication.instance(), VoiceRoomMainActivity.class);
                                                intent.putExtra("chatInfo", chatInfo);
                                                intent.putExtra("deskPhotoPath", list.get(position).getDesktopPhotoPath());
                                                intent.putExtra("data", mConfig);
                                                intent.putExtra("createId", list.get(position).getCreateId());
                                                intent.putExtra("token", accessToken);
                                                intent.putExtra("input", true);
                                                // This branch alone also attaches the whole room
                                                // object as "roomInfo"; the other launch paths send
                                                // only the separate fields.
                                                intent.putExtra("roomInfo", list.get(position));
                                                intent.putExtra("seatSize", list.get(position).getSeatOfRoom());
                                                // Starting an activity from the application context
                                                // rather than an Activity requires NEW_TASK.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                BaseApplication.instance().startActivity(intent);
                                                anyDialog.dismiss();
                                            } else {
                                                ToastUtil.toastShortMessage(errorMessage);
                                            }
                                        }

                                        @Override
                                        public void onSuccess() {
                                            Intent intent = new Intent(BaseApplication.instance(), VoiceRoomMainActivity.class);
                                            intent.putExtra("chatInfo", chatInfo);
                                            intent.putExtra("data", mConfig);
                                            intent.putExtra("deskPhotoPath", list.get(position).getDesktopPhotoPath());
                                            intent.putExtra("token", accessToken);
                                            intent.putExtra("createId", list.get(position).getCreateId());
                                            intent.putExtra("input", true);
                                            intent.putExtra("seatSize", list.get(position).getSeatOfRoom());
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            BaseApplication.instance().startActivity(intent);
                                            anyDialog.dismiss();
                                        }
                                    });
                                } else {
                                    // Wrong password: a toast is shown and the dialog stays open
                                    // for another try.
                                    ToastUtil.toastShortMessage("密码输入错误");
                                }
                            }
                        })
                        .onClick(R.id.btn_dialog_cancel, new OnDialogClickListener() {
                            @Override
                            public void onClick(AnyDialog anyDialog, View v) {
                                anyDialog.dismiss();
                            }
                        })
                        .show();
            } else {
                // Non-secret path: same config and join as above, but launched with "input" false
                // and no dialog to dismiss.
                VoiceRoomConfig mConfig = new VoiceRoomConfig();
                String userID = TIMManager.getInstance().getLoginUser();
                int roomID = list.get(position).getRoomId();
                mConfig.roomId = roomID;
                mConfig.userId = userID;
                mConfig.sdkAppId = SDK_APP_ID;
                mConfig.userSig = ((Activity) mContext).getIntent().getStringExtra("userSig");
                if (list.get(position).getCreateId().equals(TIMManager.getInstance().getLoginUser())) {
                    mConfig.role = TRTCCloudDef.TRTCRoleAnchor;
                } else {
                    mConfig.role = TRTCCloudDef.TRTCRoleAudience;
                }
                mConfig.isHighQuality = false;
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(TIMConversationType.Group);
                chatInfo.setId(list.get(position).getChatRoomId());
                chatInfo.setChatName("");
                TIMGroupManager.getInstance().applyJoinGroup(chatInfo.getId(), "", new TIMCallBack() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Here only the already-member error leads to the room; other join errors
                        // are dropped without a message.
                        if (errorMessage.equals("already group member")) {
                            Intent intent = new Intent(BaseApplication.instance(), VoiceRoomMainActivity.class);
                            intent.putExtra("chatInfo", chatInfo);
                            intent.putExtra("data", mConfig);
                            intent.putExtra("deskPhotoPath", list.get(position).getDesktopPhotoPath());
                            intent.putExtra("token", accessToken);
                            intent.putExtra("input", false);
                            intent.putExtra("createId", list.get(position).getCreateId());
                            intent.putExtra("seatSize", list.get(position).getSeatOfRoom());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseApplication.instance().startActivity(intent);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(BaseApplication.instance(), VoiceRoomMainActivity.class);
                        intent.putExtra("chatInfo", chatInfo);
                        intent.putExtra("data", mConfig);
                        intent.putExtra("deskPhotoPath", list.get(position).getDesktopPhotoPath());
                        intent.putExtra("token", accessToken);
                        intent.putExtra("input", false);
                        intent.putExtra("createId", list.get(position).getCreateId());
                        intent.putExtra("seatSize", list.get(position).getSeatOfRoom());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApplication.instance().startActivity(intent);
                    }
                });
            }
        });
        // Cover image loads asynchronously; the position check in the callback stops a recycled
        // holder from showing a bitmap requested for an earlier row.
        Phoenix.with(mContext).setUrl(list.get(position).getPhotoPath()).setResult(new IResult<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                if (result != null && holder.getAdapterPosition() == position) {
                    holder.ivImg.setDrawable(result);
                }
            }
        }).load();
        // The lock icon is set both ways because holders are recycled between secret and open
        // rooms.
        if (list.get(position).getSecret() == 1) {
            holder.ivLock.setVisibility(View.VISIBLE);
        } else {
            holder.ivLock.setVisibility(View.GONE);
        }
        TIMGroupManager.getInstance().getGroupMembers(list.get(position).getChatRoomId(), new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {

            }
        });
        // Member count text comes from the room's seat count plus a fixed suffix.
        holder.tvNum.setText(list.get(position).getSeatOfRoom() + "人");
        // Position text equal to the literal string "null" is shown as blank.
        if (list.get(position).getPosition().equals("null")) {
            holder.tvLocation.setText("");
        } else {
            holder.tvLocation.setText(list.get(position).getPosition());
        }
        holder.tvName.setText(list.get(position).getName());
        holder.tvIntroduction.setText(list.get(position).getIntroduction());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class CP2Holder extends RecyclerView.ViewHolder {
        SuperTextView ivImg;
        ImageView ivLock;
        LinearLayout ll;//ItemView
        TextView tvNum, tvName, tvLocation, tvIntroduction;

        public CP2Holder(View v) {
            super(v);
            ll = v.findViewById(R.id.ll_cp);
            ivImg = v.findViewById(R.id.iv_img);
            ivLock = v.findViewById(R.id.iv_lock);
            tvLocation = v.findViewById(R.id.tv_location);
            tvName = v.findViewById(R.id.tv_name);
            tvNum = v.findViewById(R.id.tv_num);
            tvIntroduction = v.findViewById(R.id.tv_introduction);
        }
    }

    /**
     * Appends to the same list the adapter reads. It refreshes the RecyclerView and then the
     * private observable, and returns this so calls can be chained.
     */
    public CP2Adapter loadMore(final Collection<VoiceRoom> c) {
        list.addAll(c);
        this.notifyDataSetChanged();
        notifyListDataSetChanged();
        return this;
    }

    public void notifyListDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
}
