// Stand-in for the Umeng common SDK (com.umeng.commonsdk): set-up call; the in-process push service needs no app key.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /** Statistics are not collected here and push needs no key, so there is nothing to set up. */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
