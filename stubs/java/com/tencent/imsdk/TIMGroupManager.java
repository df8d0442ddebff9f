// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public static class CreateGroupParam {
        final String name;
        TIMGroupAddOpt addOption = TIMGroupAddOpt.TIM_GROUP_ADD_AUTH;

        /** type ("Public", "ChatRoom") makes no difference in this stand-in. */
        public CreateGroupParam(String type, String name) {
            this.name = name;
        }

        public void setAddOption(TIMGroupAddOpt addOption) {
            this.addOption = addOption;
        }
    }

    /** Creates a group owned by the login user; the callback gets its new id (@TGS#...). */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            IMService.postError(cb, 6014, "not logged in");
            return;
        }
        IMService.postValue(cb, IMService.createGroup(user, param.name, param.addOption));
    }

    /** Joins a group that lets anyone in. A group id the service does not hold yet is opened that way. */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        IMService.join(TIMManager.getInstance().getLoginUser(), groupId, cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        IMService.quit(TIMManager.getInstance().getLoginUser(), groupId, cb);
    }

    /** Members in the order they joined. */
    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        IMService.members(groupId, cb);
    }

    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> cb) {
        IMService.postValue(cb, IMService.groupInfo(groupIds));
    }
}
