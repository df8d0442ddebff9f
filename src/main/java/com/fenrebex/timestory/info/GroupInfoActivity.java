/*
 * Shows a group chat's name, ID and members, and offers to leave the group. onCreate reads the
 * token and group ID, binds the views, and calls getGroupInfo, which makes two independent IM SDK
 * calls whose callbacks fill the name, the member count and the list. Members are kept as user IDs
 * in one shared list that MemberAdapter reads, and each row looks up its profile when it is bound.
 * Leaving first quits the IM group; only after that succeeds does the code post the group ID to
 * the server and close the screen when the server answers.
 */
package com.fenrebex.timestory.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.UserInfoActivity;
import com.fenrebex.timestory.base.BaseActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.utils.GetUserFace;
import com.fenrebex.timestory.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.qcloud.tim.uikit.component.CircleImageView;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * A group chat's information (extras "token" and "group_id"): name, ID, its members (a tap opens
 * the member's page) and "退出群聊", which leaves the IM group and the app's record of it.
 */
public class GroupInfoActivity extends BaseActivity {

    /**
     * Sent as the header of the server delete request and passed on to each member's page.
     */
    private String token;
    private String groupId;
    private TextView tvGroupName, tvGroupNum;
    /**
     * The same instance is cleared and refilled on each load, so the adapter, which reads it
     * directly, only needs notifyDataSetChanged.
     */
    private final List<String> members = new ArrayList<>();
    private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        token = getIntent().getStringExtra("token");
        groupId = getIntent().getStringExtra("group_id");
        TitleBarLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("群资料");
        titleBar.getRightGroup().setVisibility(View.GONE);
        titleBar.setOnLeftClickListener(v -> finish());
        tvGroupName = findViewById(R.id.tv_groupName);
        tvGroupNum = findViewById(R.id.tv_groupNum);
        TextView tvId = findViewById(R.id.tv_id);
        tvId.setText("群ID:" + groupId);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached before any data arrives, so the list starts with zero rows until
        // the member callback fills it.
        rv.setAdapter(new MemberAdapter());
        Button btnQuit = findViewById(R.id.btn_quit);
        btnQuit.setOnClickListener(v -> quitGroup());
        // Called last, because both callbacks write to views that must already be bound.
        getGroupInfo();
    }

    private void getGroupInfo() {
        // Only this one group ID is requested, which is why onSuccess reads just the first result.
        TIMGroupManager.getInstance().getGroupInfo(Collections.singletonList(groupId), new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int code, String desc) {
                // The toast joins code and description with no space between them, for example
                // "code:" plus the code followed by "error:" plus the description.
                ToastUtil.toastShortMessage("code:" + code + "error:" + desc);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> results) {
                // Only the first entry is read; the list is assumed non-empty because a single ID
                // was asked for.
                tvGroupName.setText(results.get(0).getGroupName());
            }
        });
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("code:" + code + "error:" + desc);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> infos) {
                // Clearing first keeps a repeated load from listing the same members twice.
                members.clear();
                for (TIMGroupMemberInfo info : infos) {
                    members.add(info.getUser());
                }
                // The count is the number of IDs returned, so three members show as "3人".
                tvGroupNum.setText(members.size() + "人");
                rv.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private void quitGroup() {
        // The IM group is left first; if that fails, a toast is shown, the server is not contacted
        // and the screen stays open.
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("code:" + code + "error:" + desc);
            }

            @Override
            public void onSuccess() {
                // The body is {"chatGroupId": groupId}, telling the server which group record to
                // drop for this token's user.
                JSONObject json = new JSONObject();
                try {
                    json.put("chatGroupId", groupId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("token", token);
                client.post(GroupInfoActivity.this, Constants.DELETE_CHAT_GROUP_URL, JsonUtil.Json2Entity(json), Constants.contentType, new JsonHttpResponseHandler() {
                    // Only success is handled; an HTTP failure leaves the screen open with no
                    // message, even though the IM group has already been left.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // A reply without "msg" skips the toast but still reaches finish().
                            ToastUtil.toastShortMessage(response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The screen closes after any successful HTTP reply, whatever code the
                        // server returns.
                        finish();
                    }
                });
            }
        });
    }

    /**
     * An inner class so that it can read the activity's members list and token directly; it keeps
     * no data of its own.
     */
    private class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            CircleImageView ivImg;
            TextView tvNickName;

            Holder(View itemView) {
                super(itemView);
                ivImg = itemView.findViewById(R.id.iv_img);
                tvNickName = itemView.findViewById(R.id.tv_nickName);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_member, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Final so that the click listener below captures the ID of this row.
            final String userId = members.get(position);
            // A profile lookup runs on every bind, including when a recycled row is rebound.
            TIMUserProfile profile = new GetUserFace(userId).init();
            // If there is no profile or its nickname is empty, the raw user ID is shown instead.
            holder.tvNickName.setText(profile == null || TextUtils.isEmpty(profile.getNickName()) ? userId : profile.getNickName());
            if (profile != null && !TextUtils.isEmpty(profile.getFaceUrl())) {
                Glide.with(GroupInfoActivity.this).load(profile.getFaceUrl()).into(holder.ivImg);
            } else {
                // Resetting to the default head is needed because a recycled holder could
                // otherwise still show the previous member's face.
                holder.ivImg.setImageResource(R.drawable.tuikit_default_head);
            }
            // Opens the member's page with that member's ID and this screen's token.
            holder.itemView.setOnClickListener(v -> startActivity(new Intent(GroupInfoActivity.this, UserInfoActivity.class)
                    .putExtra("userId", userId).putExtra("token", token)));
        }

        @Override
        public int getItemCount() {
            // Reads the shared list live, so it is zero until the member callback fills it.
            return members.size();
        }
    }
}
