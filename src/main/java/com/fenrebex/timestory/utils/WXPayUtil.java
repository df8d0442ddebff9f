/*
 * Sends a WeChat Pay request built from the server's order parameters through the app's WeChat API
 * handle, or shows a toast and returns when WeChat is not installed.
 */
package com.fenrebex.timestory.utils;

import android.content.Context;

import com.fenrebex.timestory.base.BaseApplication;
import com.fenrebex.timestory.base.Constants;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

/**
 * 微信支付：用服务端下单返回的参数调起微信，支付结果由微信回调
 */
public class WXPayUtil {

    public static void wechatPay(Context context, String partnerId, String prepayId, String nonceStr, String timestamp, String sign) {
        IWXAPI api = BaseApplication.getWXApi(context);
        if (!api.isWXAppInstalled()) {
            ToastUtil.toastShortMessage("您的设备未安装微信客户端");
            return;
        }
        PayReq req = new PayReq();
        req.appId = Constants.WXAPP_ID;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        // A fixed package value; only the other fields come from the caller.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timestamp;
        req.sign = sign;
        // Only hands the request over; the outcome does not come back here.
        api.sendReq(req);
    }
}
