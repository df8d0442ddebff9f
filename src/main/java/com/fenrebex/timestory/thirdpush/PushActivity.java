/*
 * Handles a tap on a vendor push notification. It reads the "body" extra as JSON, takes chatId,
 * chatName and isGroup from its "extra" object, opens ChatActivity with them and then closes
 * itself.
 */
package com.fenrebex.timestory.thirdpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrebex.timestory.chat.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 厂商通道（小米、华为）通知的点击页：从推送消息 body 中取出会话信息，打开对应聊天
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String body = getIntent().getStringExtra("body");
        if (body != null) {
            try {
                // A missing key or a malformed body is only logged; then no chat opens, but
                // finish() still runs.
                JSONObject extra = new JSONObject(body).getJSONObject("extra");
                startActivity(new Intent(this, ChatActivity.class)
                        .putExtra("chatId", extra.getString("chatId"))
                        .putExtra("chatName", extra.getString("chatName"))
                        .putExtra("isGroup", extra.getString("isGroup")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
