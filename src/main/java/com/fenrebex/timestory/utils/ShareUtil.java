/*
 * Shares one link, built from title, detail, url and an optional image address, to the system
 * chooser, QQ, Qzone, WeChat chat or WeChat Moments. Each getInstance call returns a new builder.
 * Callers chain the setters and call share(), which picks the route from shareType. QQ results are
 * reported through the static UI_LISTENER toasts, which ShareAppUtil reuses.
 */
package com.fenrebex.timestory.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.base.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享动态链接：系统分享、QQ、QQ空间、微信好友、微信朋友圈
 */
public class ShareUtil {
    public static final int SHARE = 0;              // 系统分享
    public static final int SHARE_QQ = 1;           // QQ好友
    public static final int SHARE_QQ_ZONE = 2;      // QQ空间
    public static final int SHARE_WX_FRIEND = 3;    // 微信好友
    public static final int SHARE_WX_CIRCLE = 4;    // 微信朋友圈

    private Activity activity;
    private String title;
    private String detail;
    private String url;
    private String firstJpg;
    /**
     * Defaults to 0, which is SHARE, so a builder with no type set goes to the system chooser; any
     * unknown value goes there too, through default.
     */
    private int shareType;

    /** QQ 分享结果的提示，ShareAppUtil 也用它 */
    static final IUiListener UI_LISTENER = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            ToastUtil.toastShortMessage("分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.toastShortMessage("分享失败" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            ToastUtil.toastShortMessage("取消分享");
        }
    };

    private ShareUtil(Activity activity) {
        this.activity = activity;
    }

    public static ShareUtil getInstance(Activity activity) {
        // Keeps no shared state: each call gives an independent builder, unlike ShareAppUtil,
        // which keeps its latest instance.
        return new ShareUtil(activity);
    }

    public ShareUtil setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareUtil setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public ShareUtil setUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareUtil setFirstJpg(String firstJpg) {
        this.firstJpg = firstJpg;
        return this;
    }

    public ShareUtil setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public void share() {
        // QQ and Qzone share one path, and shareToQQ tells them apart again by shareType.
        switch (shareType) {
            case SHARE_QQ:
            case SHARE_QQ_ZONE:
                shareToQQ();
                break;
            case SHARE_WX_FRIEND:
                shareToWX(SendMessageToWX.Req.WXSceneSession);
                break;
            case SHARE_WX_CIRCLE:
                shareToWX(SendMessageToWX.Req.WXSceneTimeline);
                break;
            default:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                // The text is title, a full-width colon, detail, a newline and url. For example,
                // title "A", detail "B" and url "u" give "A：B\nu", and a null part prints as
                // "null".
                intent.putExtra(Intent.EXTRA_TEXT, title + "：" + detail + "\n" + url);
                // createChooser shows the picker every time instead of reusing a default app.
                activity.startActivity(Intent.createChooser(intent, "分享到"));
                break;
        }
    }

    private void shareToQQ() {
        Tencent tencent = Tencent.createInstance(Constants.QQAPP_ID, activity);
        if (!tencent.isQQInstalled(activity)) {
            ToastUtil.toastShortMessage("您的设备未安装QQ客户端");
            return;
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, detail);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        // The image is added only when it is non-null and non-empty, so a missing picture does not
        // send a blank image address.
        if (firstJpg != null && !firstJpg.isEmpty()) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, firstJpg);
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.my_app_name));
        // For Qzone, the same default share bundle gets the flag that opens the Qzone dialog
        // automatically.
        if (shareType == SHARE_QQ_ZONE) {
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }
        tencent.shareToQQ(activity, params, UI_LISTENER);
    }

    private void shareToWX(int scene) {
        IWXAPI api = BaseApplication.getWXApi(activity);
        if (!api.isWXAppInstalled()) {
            ToastUtil.toastShortMessage("您的设备未安装微信客户端");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        // WeChat gets a webpage object, so the link is sent with the title and description set on
        // the message rather than as plain text.
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = detail;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix plus the current time gives a transaction tag that is distinct per
        // millisecond.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
