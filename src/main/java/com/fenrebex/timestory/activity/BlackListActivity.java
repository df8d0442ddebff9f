/*
 * Shows the IM blacklist with nicknames, plus a button on each row to unblock that user.
 * getBlackList fetches the blocked friends, collects their identifiers and requests their
 * profiles. show then fills two parallel lists, ids and display names, and refreshes the adapter.
 * remove calls deleteBlackList for one id and, on success, drops the same index from both lists.
 * The inner adapter reads both lists by position, so they must stay the same length and order.
 */
package com.fenrebex.timestory.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseActivity;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IM黑名单(在UserInfoActivity里拉黑的用户)，可以移出黑名单。
 */
public class BlackListActivity extends BaseActivity {
    private RecyclerView rv;
    /**
     * Blocked user ids, index-aligned with nameList; both the adapter and remove depend on that
     * alignment.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Display name for the id at the same index: the profile nickname if it is non-empty,
     * otherwise the id itself.
     */
    private List<String> nameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set once over the shared lists; later loads change the lists in place and
        // notify it instead of replacing it.
        rv.setAdapter(new BlackListAdapter());
        getBlackList();
    }

    private void getBlackList() {
        TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("code:" + code + "error:" + desc);
            }

            @Override
            public void onSuccess(List<TIMFriend> timFriends) {
                // Declared final so the nested profile callbacks can read it.
                final List<String> ids = new ArrayList<>();
                for (TIMFriend friend : timFriends) {
                    ids.add(friend.getIdentifier());
                }
                //查昵称，查不到的显示账号
                TIMFriendshipManager.getInstance().getUsersProfile(ids, false, new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onError(int code, String desc) {
                        // If the profile lookup fails, the list is still shown, with every name
                        // falling back to its id.
                        show(ids, new ArrayList<TIMUserProfile>());
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> profiles) {
                        show(ids, profiles);
                    }
                });
            }
        });
    }

    /**
     * Clears both lists first, so a repeated load replaces the rows instead of appending to them.
     * For each id it scans every profile, and the last matching profile with a non-empty nickname
     * wins. Example: ids [a, b] where only a's profile has the nickname Tom gives names [Tom, b].
     */
    private void show(List<String> ids, List<TIMUserProfile> profiles) {
        list.clear();
        nameList.clear();
        for (String id : ids) {
            String name = id;
            for (TIMUserProfile profile : profiles) {
                if (id.equals(profile.getIdentifier()) && profile.getNickName() != null && profile.getNickName().length() > 0) {
                    name = profile.getNickName();
                }
            }
            list.add(id);
            nameList.add(name);
        }
        rv.getAdapter().notifyDataSetChanged();
    }

    private void remove(final String userId) {
        TIMFriendshipManager.getInstance().deleteBlackList(Collections.singletonList(userId), new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("code:" + code + "error:" + desc);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                ToastUtil.toastShortMessage("取消拉黑");
                // The id is looked up again when the callback runs, because the list may have
                // changed since the click; if the id is already gone, nothing is removed.
                int index = list.indexOf(userId);
                if (index >= 0) {
                    list.remove(index);
                    nameList.remove(index);
                    rv.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_black_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The id is captured at bind time, so the click removes the user shown in this row.
            final String userId = list.get(position);
            holder.tvNickName.setText(nameList.get(position));
            holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(userId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvNickName;
            private Button btnRemove;

            ViewHolder(View itemView) {
                super(itemView);
                tvNickName = itemView.findViewById(R.id.tv_nickName);
                btnRemove = itemView.findViewById(R.id.btn_remove);
            }
        }
    }
}
