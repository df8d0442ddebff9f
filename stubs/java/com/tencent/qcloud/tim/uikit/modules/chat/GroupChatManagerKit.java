// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

public class GroupChatManagerKit {
    private static final GroupChatManagerKit INSTANCE = new GroupChatManagerKit();

    public static GroupChatManagerKit getInstance() {
        return INSTANCE;
    }

    /** Creates the group with the login user as owner, posts a "group_create" tip in it, then hands back its id. */
    public static void createGroupChat(final GroupInfo info, final IUIKitCallBack cb) {
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam(info.getGroupType(), info.getGroupName());
        param.setAddOption(TIMGroupAddOpt.values()[info.getJoinType()]);
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                cb.onError("GroupChatManagerKit", code, desc);
            }

            @Override
            public void onSuccess(final String groupId) {
                String me = TIMManager.getInstance().getLoginUser();
                TIMUserProfile p = TIMFriendshipManager.getInstance().queryUserProfile(me);
                String name = p == null || p.getNickName().isEmpty() ? me : p.getNickName();
                TIMMessage tip = MessageInfoUtil.buildGroupCustomMessage("group_create", name + "创建群组");
                TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId).sendMessage(tip, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        cb.onError("GroupChatManagerKit", code, desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage msg) {
                        cb.onSuccess(groupId);
                    }
                });
            }
        });
    }
}
