// Stand-in for Umeng's vivo push channel (org.android.agoo.vivo): enrols the device with the vendor channel. The vendor only carries messages while the app is not running; a running app - always the case here - gets them through the Umeng channel, so enrolling is logged and nothing more.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {

    public static void register(Context context) {
        Log.i("VivoRegister", "vivo push channel registered for " + context.getPackageName());
    }
}
