// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory messaging.
package com.tencent.imsdk.ext.group;

/** A group's name and size; an id the service does not hold gives an empty name and 0 members. */
public class TIMGroupDetailInfoResult {
    private final String groupId;
    private final String groupName;
    private final long memberNum;

    public TIMGroupDetailInfoResult(String groupId, String groupName, long memberNum) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.memberNum = memberNum;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getMemberNum() {
        return memberNum;
    }
}
