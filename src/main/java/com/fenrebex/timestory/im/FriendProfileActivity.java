/*
 * Shows the other user of a one-to-one chat, using the ChatInfo passed in the "content" extra. It
 * looks up that ID's IM profile through GetUserFace and takes the nickname and face from it,
 * falling back to the chat's title when the profile or its nickname is missing. The button opens
 * UserInfoActivity for the same ID, with the token held by BaseApplication.
 */
package com.fenrebex.timestory.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.utils.GetUserFace;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.component.CircleImageView;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

/**
 * The other user of a one-to-one chat (extra "content": its ChatInfo): face, nickname and ID, with
 * a way on to the user's page.
 */
public class FriendProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_profile);
        // The extra is required: chatInfo.getId() is called further down without a null check.
        final ChatInfo chatInfo = (ChatInfo) getIntent().getSerializableExtra("content");
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("详细资料");
        titleBar.getRightGroup().setVisibility(android.view.View.GONE);
        titleBar.setOnLeftClickListener(v -> finish());
        CircleImageView ivFace = findViewById(R.id.iv_face);
        TextView tvNickName = findViewById(R.id.tv_nickName);
        TextView tvId = findViewById(R.id.tv_id);
        Button btnHome = findViewById(R.id.btn_home);

        // The lookup result may be null, and every use of it below tests for that before reading a
        // field.
        TIMUserProfile profile = new GetUserFace(chatInfo.getId()).init();
        if (profile != null && !TextUtils.isEmpty(profile.getNickName())) {
            tvNickName.setText(profile.getNickName());
        } else {
            // If there is no profile or its nickname is empty, the chat title is shown, so the
            // name matches what the conversation list showed.
            tvNickName.setText(chatInfo.getChatName());
        }
        // Without a face URL the view keeps whatever image the layout gives it.
        if (profile != null && !TextUtils.isEmpty(profile.getFaceUrl())) {
            Glide.with(this).load(profile.getFaceUrl()).into(ivFace);
        }
        tvId.setText("ID:" + chatInfo.getId());
        // The token comes from BaseApplication rather than from this intent, because the launching
        // extras carry only the ChatInfo.
        btnHome.setOnClickListener(v -> startActivity(new Intent(FriendProfileActivity.this, UserInfoActivity.class)
                .putExtra("userId", chatInfo.getId())
                .putExtra("token", BaseApplication.instance().getToken())));
    }
}
