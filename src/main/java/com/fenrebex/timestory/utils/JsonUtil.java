package com.fenrebex.timestory.utils;

import org.json.JSONObject;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

/** JSON request bodies for AsyncHttpClient. */
public class JsonUtil {

    /** The object's JSON text as a UTF-8 body. */
    public static HttpEntity Json2Entity(JSONObject json) {
        return new StringEntity(json.toString(), "UTF-8");
    }
}
