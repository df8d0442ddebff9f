/*
 * Shows a voice room's chat as a read-only message list. The ChatInfo comes from the fragment
 * arguments and the token from the hosting activity's intent. initView hides the title bar and the
 * input area and gives the list a translucent background, so messages can only be read here.
 * Avatar taps open the sender's user info, pausing stops audio, and destroying the fragment exits
 * the chat.
 */
package com.fenrebex.timestory.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class VoiceRoomChatFragment extends BaseFragment {

    private View mBaseView;
    public ChatLayout mChatLayout;
    private ChatInfo mChatInfo;
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mChatInfo = (ChatInfo) getArguments().getSerializable("chatInfo");
        // Returning null leaves mChatLayout unset, which is what the null check in onDestroy
        // depends on.
        if (mChatInfo == null) {
            return null;
        }
        mBaseView = inflater.inflate(R.layout.chat_fragment, container, false);
        initView();
        return mBaseView;
    }

    private void initView() {
        mChatLayout = mBaseView.findViewById(R.id.chat_layout);
        token = getActivity().getIntent().getStringExtra("token");
        mChatLayout.setToken(token);
        mChatLayout.setAbsToken(token);
        mChatLayout.initDefault();
        // Unlike ChatFragment's one-argument call, setChatInfo gets an extra true here.
        mChatLayout.setChatInfo(mChatInfo, true);
        mChatLayout.getMessageLayout().setToken(token);
        mChatLayout.getMessageLayout().setAvatarRadius(25);
        mChatLayout.getTitleBar().setVisibility(View.GONE);
        mChatLayout.getInputLayout().setVisibility(View.GONE);
        // The colour is ARGB: alpha 0x30, which is 48 of 255, over white, so the chat area is a
        // faint translucent white behind the messages.
        mChatLayout.findViewById(R.id.rl_chatLayout).setBackgroundColor(Color.parseColor("#30ffffff"));

        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // Same one-position shift as in ChatFragment before the pop-up menu is shown.
                mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                if (messageInfo == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("userId", messageInfo.getFromUser());
                intent.putExtra("token", token);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared audio player whenever this fragment pauses, so voice clips do not keep
        // playing in the background.
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The chat is left on destroy here, not from a back button as in ChatFragment; without a
        // ChatInfo there was no chat to leave.
        if (mChatLayout != null) {
            mChatLayout.exitChat();
        }
    }
}
