// Stand-in for Umeng push (com.umeng.message): an in-process push service - device registration, token files and filecast notifications to this device.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A pushed message, read from its payload: body fields and the extra key/value pairs. */
public class UMessage {
    public String title;
    public String text;
    public String ticker;
    public String after_open;
    public String activity;
    public Map<String, String> extra = new HashMap<>();

    public UMessage(JSONObject payload) throws JSONException {
        JSONObject body = payload.getJSONObject("body");
        title = body.optString("title", null);
        text = body.optString("text", null);
        ticker = body.optString("ticker", null);
        after_open = body.optString("after_open", null);
        activity = body.optString("activity", null);
        JSONObject extras = payload.optJSONObject("extra");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, extras.getString(key));
            }
        }
    }
}
