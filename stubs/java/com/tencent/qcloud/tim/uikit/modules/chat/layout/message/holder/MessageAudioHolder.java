// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.File;

/** A voice clip: its length; a tap plays it (fetching another user's clip first). */
public class MessageAudioHolder extends MessageContentHolder {
    private TextView time;

    public MessageAudioHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.tuikit_message_audio;
    }

    @Override
    public void initVariableViews() {
        time = rootView.findViewById(R.id.tuikit_audio_time);
    }

    @Override
    public void layoutVariableViews(final MessageInfo msg, int position) {
        TIMElem e = msg.getElement();
        if (!(e instanceof TIMSoundElem)) {
            return;
        }
        final TIMSoundElem sound = (TIMSoundElem) e;
        time.setText(sound.getDuration() + "\"");
        msgContentFrame.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(msg.getDataPath())) {
                AudioPlayer.getInstance().startPlay(msg.getDataPath(), null);
                return;
            }
            FileUtil.initPath();
            final String path = TUIKitConstants.RECORD_DOWNLOAD_DIR + sound.getUuid();
            if (new File(path).exists()) {
                msg.setDataPath(path);
                AudioPlayer.getInstance().startPlay(path, null);
                return;
            }
            sound.getSoundToFile(path, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    ToastUtil.toastShortMessage("语音下载失败");
                }

                @Override
                public void onSuccess() {
                    msg.setDataPath(path);
                    AudioPlayer.getInstance().startPlay(path, null);
                }
            });
        });
    }
}
