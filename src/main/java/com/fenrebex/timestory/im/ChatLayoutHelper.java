package com.fenrebex.timestory.im;

import android.content.Context;
import android.content.Intent;

import com.fenrebex.timestory.activity.LocationActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;

/**
 * The app's additions to a chat screen: a "位置" entry in the input's more panel. It opens
 * LocationActivity, which hands the picked place back to ChatActivity to be sent.
 */
public class ChatLayoutHelper {

    public static void customizeChatLayout(final Context context, ChatLayout layout, boolean isC2C, String userSig) {
        InputMoreActionUnit location = new InputMoreActionUnit();
        location.setTitle("位置");
        location.setOnClickListener(v -> context.startActivity(new Intent(context, LocationActivity.class)));
        layout.getInputLayout().addAction(location);
    }
}
