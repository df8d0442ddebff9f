// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.List;

/** The login user's conversations, kept current by ConversationManagerKit once initDefault ran. */
public class ConversationLayout extends LinearLayout {
    private final ConversationListLayout list;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        list = new ConversationListLayout(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initDefault() {
        ConversationManagerKit.getInstance().loadConversation(new IUIKitCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object data) {
                list.setData((List<ConversationInfo>) data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
    }

    public ConversationListLayout getConversationList() {
        return list;
    }
}
