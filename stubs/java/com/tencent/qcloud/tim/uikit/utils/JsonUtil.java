// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.utils;

import org.json.JSONObject;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

public class JsonUtil {
    /** A JSON request body in UTF-8; the content type is passed with the request. */
    public static HttpEntity Json2Entity(JSONObject json) {
        return new StringEntity(json.toString(), "UTF-8");
    }
}
