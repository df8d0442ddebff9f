/*
 * Hosts one chat conversation: onCreate turns the launch intent's extras into a ChatInfo, built
 * either from plain "chatId", "chatName" and "isGroup" strings or read from a serialized
 * "chatInfo". It then hands the whole extras bundle to a ChatFragment as its arguments. With no
 * extras or no ChatInfo, it opens LaunchActivity and finishes instead. A later intent carrying
 * "describe" and "location" becomes a location message sent through that fragment's chat layout,
 * so onNewIntent relies on onCreate having created the fragment.
 */
package com.fenrebex.timestory.chat;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.LaunchActivity;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.utils.SoftHideKeyBoardUtil;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class ChatActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
     * destroying an older screen never wipes the reference to a newer one.
     */
    private static ChatActivity instance;
    private ChatFragment mChatFragment;
    private ChatInfo mChatInfo;

    /**
     * The chat screen now open, or null while none is.
     */
    public static ChatActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The static field now holds this live activity, so getInstance returns it until it is
        // destroyed.
        instance = this;
        SoftHideKeyBoardUtil.assistActivity(this);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            startSplashActivity();
        } else {
            // A "chatId" extra builds a ChatInfo from plain strings and stores it as "chatInfo",
            // replacing any ChatInfo already in the extras. Only "isGroup" equal to "true" gives a
            // group chat; any other value, or none, gives a one-to-one chat.
            if (getIntent().getStringExtra("chatId") != null) {
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setId(getIntent().getStringExtra("chatId"));
                chatInfo.setChatName(getIntent().getStringExtra("chatName"));
                chatInfo.setType("true".equals(getIntent().getStringExtra("isGroup")) ? TIMConversationType.Group : TIMConversationType.C2C);
                extras.putSerializable("chatInfo", chatInfo);
            }
            mChatInfo = (ChatInfo) extras.getSerializable("chatInfo");
            if (mChatInfo == null) {
                startSplashActivity();
                return;
            }
            // The fragment reads "chatInfo" from these arguments in onCreateView, and
            // commitAllowingStateLoss lets the replace go through even after the activity's state
            // has been saved.
            mChatFragment = new ChatFragment();
            mChatFragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, mChatFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Both cases where no chat can be shown end here, and finishing keeps this empty screen off
     * the back stack.
     */
    private void startSplashActivity() {
        Intent intent = new Intent(this, LaunchActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the extras read below come from it
        // rather than from the launch intent.
        setIntent(intent);
        if (getIntent().getStringExtra("describe") != null) {
            LatLng location = getIntent().getParcelableExtra("location");
            TIMLocationElem element = new TIMLocationElem();
            element.setDesc(intent.getStringExtra("describe"));
            element.setLatitude(location.latitude);
            element.setLongitude(location.longitude);
            // The location element is both the content of the TIMMessage and the extra of the
            // MessageInfo that wraps it.
            final TIMMessage message = new TIMMessage();
            message.addElement(element);
            MessageInfo msgInfo = new MessageInfo();
            msgInfo.setSelf(true);
            msgInfo.setExtra(element);
            msgInfo.setTIMMessage(message);
            // Message time is kept in whole seconds, so the milliseconds are divided by 1000, e.g.
            // 1700000000123 becomes 1700000000.
            msgInfo.setMsgTime(System.currentTimeMillis() / 1000);
            msgInfo.setMsgType(MessageInfo.MSG_TYPE_LOCATION);
            msgInfo.setFromUser(TIMManager.getInstance().getLoginUser());
            // Sends through the layout of the fragment created in onCreate, with the message
            // marked as the logged-in user's own.
            mChatFragment.mChatLayout.sendMessage(msgInfo, false);
        }
    }
}
