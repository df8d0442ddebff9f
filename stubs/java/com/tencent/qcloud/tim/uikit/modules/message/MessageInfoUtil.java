// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMGroupTipsType;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;

import java.util.ArrayList;
import java.util.List;

/** Builds outgoing messages and turns IM messages into MessageInfo rows. */
public class MessageInfoUtil {

    public static MessageInfo buildTextMessage(String text) {
        TIMTextElem e = new TIMTextElem();
        e.setText(text);
        return build(e, MessageInfo.MSG_TYPE_TEXT, text);
    }

    /** duration in milliseconds. */
    public static MessageInfo buildAudioMessage(String recordPath, int duration) {
        TIMSoundElem e = new TIMSoundElem();
        e.setPath(recordPath);
        e.setDuration(duration / 1000);
        MessageInfo info = build(e, MessageInfo.MSG_TYPE_AUDIO, "[语音]");
        info.setDataPath(recordPath);
        return info;
    }

    /** This app's voice-room command: a custom message with data "switch_role" and the command as desc. */
    public static MessageInfo buildVoiceMessage(String desc) {
        return build(custom("switch_role", desc), MessageInfo.MSG_TYPE_SWITCH_ROLE, desc);
    }

    /** A gift notice shown in the chat: custom data "gift", the notice text as desc. */
    public static MessageInfo buildGiftMessage(String text) {
        return build(custom("gift", text), MessageInfo.MSG_TYPE_CUSTOM, text);
    }

    /** A group notice such as "group_create": custom data = action, desc = the text shown. */
    public static TIMMessage buildGroupCustomMessage(String action, String message) {
        TIMMessage msg = new TIMMessage();
        msg.addElement(custom(action, message));
        return msg;
    }

    private static TIMCustomElem custom(String data, String desc) {
        TIMCustomElem e = new TIMCustomElem();
        e.setData(data.getBytes());
        e.setDesc(desc);
        return e;
    }

    private static MessageInfo build(TIMElem e, int type, Object extra) {
        TIMMessage msg = new TIMMessage();
        msg.addElement(e);
        MessageInfo info = new MessageInfo();
        info.setTIMMessage(msg);
        info.setElement(e);
        info.setMsgType(type);
        info.setExtra(extra);
        info.setSelf(true);
        info.setFromUser(TIMManager.getInstance().getLoginUser());
        info.setMsgTime(System.currentTimeMillis() / 1000);
        info.setStatus(MessageInfo.MSG_STATUS_SENDING);
        return info;
    }

    public static List<MessageInfo> TIMMessages2MessageInfos(List<TIMMessage> msgs, boolean isGroup) {
        List<MessageInfo> out = new ArrayList<>();
        if (msgs != null) {
            for (TIMMessage m : msgs) {
                out.addAll(TIMMessage2MessageInfo(m, isGroup));
            }
        }
        return out;
    }

    /** One MessageInfo per element of the message. */
    public static List<MessageInfo> TIMMessage2MessageInfo(TIMMessage msg, boolean isGroup) {
        List<MessageInfo> out = new ArrayList<>();
        if (msg == null) {
            return out;
        }
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem e = msg.getElement(i);
            MessageInfo info = new MessageInfo();
            info.setTIMMessage(msg);
            info.setElement(e);
            info.setFromUser(msg.getSender());
            info.setSelf(msg.isSelf());
            info.setGroup(msg.getConversation() != null ? msg.getConversation().getType() == TIMConversationType.Group : isGroup);
            info.setMsgTime(msg.timestamp());
            TIMMessageStatus s = msg.status();
            info.setStatus(s == TIMMessageStatus.HasRevoked ? MessageInfo.MSG_STATUS_REVOKE
                    : s == TIMMessageStatus.SendFail ? MessageInfo.MSG_STATUS_SEND_FAIL
                    : s == TIMMessageStatus.Sending ? MessageInfo.MSG_STATUS_SENDING : MessageInfo.MSG_STATUS_SEND_SUCCESS);
            // Only text, sound, location, custom and group-tip elements are mapped here; any other
            // element, such as an image, video, file or face, keeps msgType 0 (MSG_TYPE_TEXT) with
            // no extra, whereas TUIKit gives those kinds their own message types.
            if (e instanceof TIMTextElem) {
                info.setMsgType(MessageInfo.MSG_TYPE_TEXT);
                info.setExtra(((TIMTextElem) e).getText());
            } else if (e instanceof TIMSoundElem) {
                info.setMsgType(MessageInfo.MSG_TYPE_AUDIO);
                info.setExtra("[语音]");
                if (msg.isSelf()) {
                    info.setDataPath(((TIMSoundElem) e).getPath());
                }
            } else if (e instanceof TIMLocationElem) {
                info.setMsgType(MessageInfo.MSG_TYPE_LOCATION);
                info.setExtra("[位置]" + ((TIMLocationElem) e).getDesc());
            } else if (e instanceof TIMCustomElem) {
                TIMCustomElem c = (TIMCustomElem) e;
                String data = new String(c.getData());
                if (data.equals("switch_role")) {
                    info.setMsgType(MessageInfo.MSG_TYPE_SWITCH_ROLE);
                    info.setExtra(c.getDesc());
                } else if (data.equals("group_create")) {
                    info.setMsgType(MessageInfo.MSG_TYPE_GROUP_CREATE);
                    info.setExtra(c.getDesc());
                } else {
                    info.setMsgType(MessageInfo.MSG_TYPE_CUSTOM);
                    info.setExtra(data.equals("gift") ? c.getDesc() : data.equals("share_in") ? "[分享]" : "[自定义消息]");
                }
            } else if (e instanceof TIMGroupTipsElem) {
                TIMGroupTipsElem t = (TIMGroupTipsElem) e;
                TIMUserProfile p = TIMFriendshipManager.getInstance().queryUserProfile(t.getOpUser());
                String name = p == null || p.getNickName().isEmpty() ? t.getOpUser() : p.getNickName();
                boolean join = t.getTipsType() == TIMGroupTipsType.Join;
                // Every group tip that is not a join is shown as a quit here; TUIKit tells other
                // tips, such as a kick or a group change, apart with their own types.
                info.setMsgType(join ? MessageInfo.MSG_TYPE_GROUP_JOIN : MessageInfo.MSG_TYPE_GROUP_QUITE);
                info.setExtra(name + (join ? "加入群组" : "退出群组"));
            }
            out.add(info);
        }
        return out;
    }
}
