/*
 * Builds the one-to-one or group chat screen shown inside ChatActivity. onCreateView reads the
 * ChatInfo from the fragment arguments and decides flash-chat mode, then initView configures the
 * ChatLayout with the token, chat info and click handlers. The token, userSig and flash-chat flag
 * come from the hosting activity's intent, not from the arguments. The title bar's right button
 * opens group details for group chats or the friend profile for one-to-one chats, and tapping an
 * avatar opens that sender's user info.
 */
package com.fenrebex.timestory.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.base.BaseFragment;
import com.fenrebex.timestory.im.ChatLayoutHelper;
import com.fenrebex.timestory.im.FriendProfileActivity;
import com.fenrebex.timestory.info.GroupInfoActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class ChatFragment extends BaseFragment {

    private View mBaseView;
    public ChatLayout mChatLayout;
    private ChatInfo mChatInfo;
    private TitleBarLayout mTitleBar;
    private String token, userSig;
    /**
     * True when the intent's "flashChat" extra is true or the chat already carries the fixed
     * flash-chat name. It hides the title bar's right group and switches both the layout and its
     * message properties into flash-chat mode.
     */
    private boolean flashChat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mChatInfo = (ChatInfo) getArguments().getSerializable("chatInfo");
        if (mChatInfo == null) {
            // Returning null leaves the fragment with no view, so initView and all its listeners
            // never run.
            return null;
        }
        mBaseView = inflater.inflate(R.layout.chat_fragment, container, false);
        // Either condition turns flash chat on, and initView then sets the same fixed name, so
        // both paths end with an identical chat name.
        if (getActivity().getIntent().getBooleanExtra("flashChat", false) || mChatInfo.getChatName().equals("闪聊")) {
            flashChat = true;
        }
        userSig = getActivity().getIntent().getStringExtra("userSig");
        initView();
        return mBaseView;
    }

    private void initView() {
        mChatLayout = mBaseView.findViewById(R.id.chat_layout);
        token = getActivity().getIntent().getStringExtra("token");
        mChatLayout.setToken(token);
        mChatLayout.setAbsToken(token);
        // The token setters run before initDefault and setChatInfo, so the layout already holds
        // the token when those calls run.
        mChatLayout.initDefault();
        mChatLayout.getMessageLayout().setAvatarRadius(25);
        if (flashChat) {
            mChatLayout.getTitleBar().getRightGroup().setVisibility(View.GONE);
            mChatLayout.getMessageLayout().getProperties().setFlashChat(true);
            mChatLayout.setFlashChat(true);
            // The rename happens before setChatInfo below, so the layout receives the chat under
            // the flash-chat name.
            mChatInfo.setChatName("闪聊");
        }
        mChatLayout.setChatInfo(mChatInfo);
        mChatLayout.getMessageLayout().setToken(token);

        // The boolean passed here is true only for a one-to-one chat.
        ChatLayoutHelper.customizeChatLayout(getContext(), mChatLayout, mChatInfo.getType() == TIMConversationType.C2C, userSig);

        mTitleBar = mChatLayout.getTitleBar();
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back exits the chat in the layout first, then finishes the hosting activity,
                // closing the whole chat screen.
                mChatLayout.exitChat();
                getActivity().finish();
            }
        });

        if (mChatInfo.getType() == TIMConversationType.Group) {
            //聊天界面更多
            mTitleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseApplication.instance(), GroupInfoActivity.class);
                    intent.putExtra("token", token);
                    intent.putExtra("group_id", mChatInfo.getId());
                    // The intent is started from the application context, which has no task of its
                    // own, so FLAG_ACTIVITY_NEW_TASK is required.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.instance().startActivity(intent);
                }
            });
        } else if (mChatInfo.getType() == TIMConversationType.C2C) {
            mTitleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BaseApplication.instance(), FriendProfileActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The whole ChatInfo travels as a serializable extra under "content".
                    intent.putExtra("content", mChatInfo);
                    BaseApplication.instance().startActivity(intent);
                }
            });
        }

        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // The adapter position is shifted down by one before the item's pop-up menu is
                // shown.
                mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // A tap that carries no message does nothing.
                if (messageInfo == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("token", token);
                intent.putExtra("userId", messageInfo.getFromUser());
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice clip still playing on the shared player, so audio does not continue once
        // the chat screen loses focus.
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
