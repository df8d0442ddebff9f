/*
 * Shows the IM conversation list and, on a tapped row, builds a ChatInfo and starts ChatActivity
 * with it and the session token. When the launching intent carries a "userInfo", onCreateView
 * first pushes that profile's nickname and face URL to the IM self-profile. onCreateView must run
 * before onResume, which re-initialises the list each time the fragment is shown again.
 */
package com.fenrebex.timestory.fragment.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.chat.ChatActivity;
import com.fenrebex.timestory.model.UserInfo;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;

import java.util.HashMap;

/**
 * The 消息 tab: the IM conversation list; a tap opens the chat. It also gives the IM the user's
 * nickname and face from the app profile, which the other side's lists and chats show.
 */
public class MsgFragment1 extends Fragment {

    /**
     * Set in onCreateView; onResume dereferences it, so it relies on the view having been created
     * first.
     */
    public ConversationLayout mConversationLayout;
    /**
     * Read from the host activity's intent and handed on unchanged to every chat this list opens.
     */
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg1, container, false);
        mConversationLayout = view.findViewById(R.id.conversation_layout);
        token = getActivity().getIntent().getStringExtra("token");
        UserInfo userInfo = (UserInfo) getActivity().getIntent().getSerializableExtra("userInfo");
        if (userInfo != null) {
            HashMap<String, Object> profile = new HashMap<>();
            profile.put(TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK, userInfo.getNickName());
            profile.put(TIMUserProfile.TIM_PROFILE_TYPE_KEY_FACEURL, userInfo.getImgPath());
            // Passing a null callback means the result is never observed, so a failed profile
            // update goes unreported and the screen carries on as normal.
            TIMFriendshipManager.getInstance().modifySelfProfile(profile, null);
        }
        mConversationLayout.getConversationList().setOnItemClickListener((v, position, info) -> {
            ChatInfo chatInfo = new ChatInfo();
            // A group row opens a group conversation; every other row is opened as a one-to-one
            // chat.
            chatInfo.setType(info.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C);
            chatInfo.setId(info.getId());
            chatInfo.setChatName(info.getTitle());
            // The intent is built on the application context rather than the activity, and Android
            // requires FLAG_ACTIVITY_NEW_TASK, added below, to start an activity from a
            // non-activity context.
            Intent intent = new Intent(BaseApplication.instance(), ChatActivity.class);
            intent.putExtra("chatInfo", chatInfo);
            intent.putExtra("token", token);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.instance().startActivity(intent);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MainActivity.onStop lets go of the list; showing it again follows the conversations anew.
        mConversationLayout.initDefault();
    }
}
