// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.group.member;

import java.io.Serializable;

public class GroupMemberInfo implements Serializable {
    private String account;

    public void setAccount(String account) {
        this.account = account;
    }
}
