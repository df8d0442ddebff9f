// Stand-in for Umeng's Huawei push channel (org.android.agoo.huawei): enrols the device with the vendor channel. The vendor only carries messages while the app is not running; a running app - always the case here - gets them through the Umeng channel, so enrolling is logged and nothing more.
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {

    public static void register(Application application) {
        Log.i("HuaWeiRegister", "Huawei push channel registered for " + application.getPackageName());
    }
}
