/*
 * Builds a poster bitmap from the user's head picture with the user id drawn below it as an invite
 * code, then shares it as an image to QQ, Qzone, WeChat chat or WeChat Moments according to
 * shareType. Callers get a fresh instance with getInstance(activity), set the head, id and type
 * through the chained setters, then call share(). The static field keeps that latest instance so
 * the no-argument getInstance() can later hand over its uiListener.
 */
package com.fenrebex.timestory.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.base.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享 App：用户头像加邀请码做成图片，分享到 QQ、QQ空间、微信好友、微信朋友圈。
 * QQ 的分享结果由 MainActivity.onActivityResult 交给 uiListener
 */
public class ShareAppUtil {
    private static ShareAppUtil shareAppUtil;

    private Activity activity;
    private Bitmap userHead;
    private String userId;
    /**
     * Compared with ShareUtil's constants. Any value other than the four share targets, including
     * the default 0, makes share() build the poster and send nothing.
     */
    private int shareType;

    /**
     * Starts as the shared listener from ShareUtil, so QQ results show the same success, failure
     * and cancel toasts as link sharing.
     */
    public IUiListener uiListener = ShareUtil.UI_LISTENER;

    private ShareAppUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return 最近一次分享用的实例，还没分享过时为 null
     */
    public static ShareAppUtil getInstance() {
        return shareAppUtil;
    }

    public static ShareAppUtil getInstance(Activity activity) {
        // Replaces the stored instance on each call, so the no-argument getInstance() returns the
        // most recent one.
        shareAppUtil = new ShareAppUtil(activity);
        return shareAppUtil;
    }

    public ShareAppUtil setUserHead(Bitmap userHead) {
        this.userHead = userHead;
        return this;
    }

    public ShareAppUtil setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ShareAppUtil setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public void share() {
        // userHead must be set before share(), because the poster is built from its size and
        // pixels first.
        Bitmap poster = makePoster();
        if (shareType == ShareUtil.SHARE_QQ || shareType == ShareUtil.SHARE_QQ_ZONE) {
            shareToQQ(poster);
        } else if (shareType == ShareUtil.SHARE_WX_FRIEND) {
            shareToWX(poster, SendMessageToWX.Req.WXSceneSession);
        } else if (shareType == ShareUtil.SHARE_WX_CIRCLE) {
            shareToWX(poster, SendMessageToWX.Req.WXSceneTimeline);
        }
    }

    /**
     * 头像在上，邀请码在下
     */
    private Bitmap makePoster() {
        // The canvas is 80 pixels taller than the head. For a 300×300 head the poster is 300×380,
        // and the text baseline at 380 − 28 = 352 sits in that white strip, centred at x 150.
        Bitmap poster = Bitmap.createBitmap(userHead.getWidth(), userHead.getHeight() + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(userHead, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("邀请码：" + userId, poster.getWidth() / 2f, poster.getHeight() - 28, paint);
        return poster;
    }

    private void shareToQQ(Bitmap poster) {
        Tencent tencent = Tencent.createInstance(Constants.QQAPP_ID, activity);
        if (!tencent.isQQInstalled(activity)) {
            ToastUtil.toastShortMessage("您的设备未安装QQ客户端");
            return;
        }
        // QQ 读取本地图片文件，先存到外部缓存目录
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        // The file name is fixed, so each share overwrites the previous poster file.
        File file = new File(dir, "share_app.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            poster.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toastShortMessage("分享失败");
            return;
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, file.getAbsolutePath());
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.my_app_name));
        if (shareType == ShareUtil.SHARE_QQ_ZONE) {
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }
        // The result comes back through the public uiListener field, so a caller can replace it
        // before sharing.
        tencent.shareToQQ(activity, params, uiListener);
    }

    private void shareToWX(Bitmap poster, int scene) {
        IWXAPI api = BaseApplication.getWXApi(activity);
        if (!api.isWXAppInstalled()) {
            ToastUtil.toastShortMessage("您的设备未安装微信客户端");
            return;
        }
        // The bitmap itself goes into the message, so no file is written for WeChat, unlike QQ.
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(poster));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction tag distinct per millisecond.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
