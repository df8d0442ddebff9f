// Stand-in for Umeng's Xiaomi push channel (org.android.agoo.xiaomi): enrols the device with the vendor channel. The vendor only carries messages while the app is not running; a running app - always the case here - gets them through the Umeng channel, so enrolling is logged and nothing more.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "Xiaomi push channel registered for " + context.getPackageName());
    }
}
