package com.fenrebex.timestory.utils;

import com.tencent.imsdk.TIMSoundElem;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

public class TIMMessageInfoUtil {

    /**
     * A voice message for the lobby. duration is in milliseconds. An anonymous clip carries 100
     * extra seconds, which every receiver takes off again and shows the sender as 匿名.
     */
    public static MessageInfo buildAudioMessage(String path, int duration, boolean noName) {
        MessageInfo info = MessageInfoUtil.buildAudioMessage(path, duration);
        if (noName) {
            TIMSoundElem elem = (TIMSoundElem) info.getElement();
            elem.setDuration(elem.getDuration() + 100);
        }
        return info;
    }
}
