// Stand-in for the QQ open SDK (com.tencent.tauth): sign-in and share are handed to the QQ app (package com.tencent.mobileqq), whose answer comes back through onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QQ app does the work. login() and shareToQQ() start it for a result (actions
 * "com.tencent.mobileqq.LOGIN" / "com.tencent.mobileqq.SHARE", extras "appid", "scope" or the share
 * parameters; request codes 11101 and 10103). QQ answers RESULT_OK with extra "response" (a JSON
 * text: for sign-in openid, access_token, expires_in), or extra "error_code" (non-zero) with
 * "error_msg" and "error_detail"; any other result code is a cancel. onActivityResultData turns that
 * answer into onComplete(JSONObject), onError(UiError) or onCancel().
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The sign-in lives in the QQ app; this process keeps no session to end. */
    public void logout(Context context) {
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent("com.tencent.mobileqq.LOGIN").setPackage(QQ_PACKAGE)
                .putExtra("appid", appId).putExtra("scope", scope), REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(new Intent("com.tencent.mobileqq.SHARE").setPackage(QQ_PACKAGE)
                .putExtra("appid", appId).putExtras(params), REQUEST_QQ_SHARE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE)) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        int errorCode = data != null ? data.getIntExtra("error_code", 0) : 0;
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra("error_msg"), data.getStringExtra("error_detail")));
            return true;
        }
        String response = data != null ? data.getStringExtra("response") : null;
        try {
            listener.onComplete(response != null ? new JSONObject(response) : new JSONObject());
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "返回数据格式错误", response));
        }
        return true;
    }
}
