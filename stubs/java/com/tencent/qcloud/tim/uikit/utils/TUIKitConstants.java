// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.utils;

import android.os.Environment;

public class TUIKitConstants {
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/timestory";
    /** Voice clips recorded here. */
    public static final String RECORD_DIR = APP_DIR + "/record/";
    /** Other users' voice clips downloaded here. */
    public static final String RECORD_DOWNLOAD_DIR = APP_DIR + "/record/download/";
}
