// Stand-in for Umeng's OPPO push channel (org.android.agoo.oppo): enrols the device with the vendor channel. The vendor only carries messages while the app is not running; a running app - always the case here - gets them through the Umeng channel, so enrolling is logged and nothing more.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "OPPO push channel registered for " + context.getPackageName());
    }
}
