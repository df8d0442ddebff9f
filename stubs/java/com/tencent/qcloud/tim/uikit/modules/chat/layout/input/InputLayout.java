// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

/**
 * The input bar: text with "发送", a hold-to-talk voice button ("语音" switches to it) and a "+"
 * panel of more actions. Finished messages go to the MessageHandler.
 */
public class InputLayout extends LinearLayout {
    public static final int RECORD_START = 1;
    public static final int RECORD_STOP = 2;
    public static final int RECORD_CANCEL = 3;
    public static final int RECORD_TOO_SHORT = 4;
    public static final int RECORD_FAILED = 5;

    private final EditText input;
    private final Button voiceButton;
    private final Button voiceToggle;
    private final Button moreButton;
    private final LinearLayout morePanel;
    private MessageHandler messageHandler;
    private ChatInputHandler chatInputHandler;
    private boolean recordCancel;
    private float startY;

    public interface MessageHandler {
        void sendMessage(com.tencent.qcloud.tim.uikit.modules.message.MessageInfo msg);
    }

    public interface ChatInputHandler {
        void onInputAreaClick();

        /** RECORD_START, RECORD_STOP, RECORD_CANCEL, RECORD_TOO_SHORT or RECORD_FAILED. */
        void onRecordStatusChanged(int status);
    }

    public InputLayout(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.tuikit_input_layout, this);
        input = findViewById(R.id.chat_message_input);
        voiceButton = findViewById(R.id.chat_voice_input);
        voiceToggle = findViewById(R.id.tuikit_voice_toggle);
        moreButton = findViewById(R.id.tuikit_more_btn);
        morePanel = findViewById(R.id.tuikit_more_panel);
        findViewById(R.id.send_btn).setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.trim().length() > 0 && messageHandler != null) {
                messageHandler.sendMessage(MessageInfoUtil.buildTextMessage(text));
                input.setText("");
            }
        });
        input.setOnClickListener(v -> {
            morePanel.setVisibility(GONE);
            if (chatInputHandler != null) {
                chatInputHandler.onInputAreaClick();
            }
        });
        voiceToggle.setOnClickListener(v -> {
            boolean toVoice = voiceButton.getVisibility() != VISIBLE;
            voiceButton.setVisibility(toVoice ? VISIBLE : GONE);
            input.setVisibility(toVoice ? GONE : VISIBLE);
            voiceToggle.setText(toVoice ? "键盘" : "语音");
            if (toVoice) {
                hideSoftInput();
            }
        });
        moreButton.setOnClickListener(v -> {
            hideSoftInput();
            morePanel.setVisibility(morePanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
        });
        voiceButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recordCancel = false;
                    startY = event.getY();
                    status(RECORD_START);
                    voiceButton.setText("松开结束");
                    AudioPlayer.getInstance().startRecord(this::recordComplete);
                    break;
                case MotionEvent.ACTION_MOVE:
                    boolean cancel = event.getY() - startY < -100;
                    if (cancel != recordCancel) {
                        recordCancel = cancel;
                        status(cancel ? RECORD_CANCEL : RECORD_START);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    recordCancel = event.getY() - startY < -100;
                    voiceButton.setText("按住说话");
                    AudioPlayer.getInstance().stopRecord();
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    private void recordComplete(Boolean success) {
        int duration = AudioPlayer.getInstance().getDuration();
        if (!success || duration == 0) {
            status(RECORD_FAILED);
        } else if (recordCancel) {
            status(RECORD_CANCEL);
        } else if (duration < 1000) {
            status(RECORD_TOO_SHORT);
        } else {
            status(RECORD_STOP);
            if (messageHandler != null) {
                messageHandler.sendMessage(MessageInfoUtil.buildAudioMessage(AudioPlayer.getInstance().getPath(), duration));
            }
        }
    }

    private void status(int status) {
        if (chatInputHandler != null) {
            chatInputHandler.onRecordStatusChanged(status);
        } else if (status == RECORD_TOO_SHORT) {
            ToastUtil.toastShortMessage("说话时间太短");
        } else if (status == RECORD_FAILED) {
            ToastUtil.toastShortMessage("录音失败");
        }
    }

    /** Custom emoji groups are off; this input offers none to begin with. */
    public void disabledCustomFace() {
    }

    public void disableMoreInput(boolean disable) {
        moreButton.setVisibility(disable ? GONE : VISIBLE);
        morePanel.setVisibility(GONE);
    }

    public void addAction(final InputMoreActionUnit unit) {
        Button b = new Button(getContext());
        b.setText(unit.getTitle());
        b.setOnClickListener(v -> {
            morePanel.setVisibility(GONE);
            unit.getOnClickListener().onClick(v);
        });
        morePanel.addView(b);
    }

    public void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    public void setChatInputHandler(ChatInputHandler handler) {
        chatInputHandler = handler;
    }

    public EditText getInputText() {
        return input;
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
