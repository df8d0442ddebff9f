// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit) as this app used it: plain views and kits over the IM stand-in.
package com.tencent.qcloud.tim.uikit.utils;

import java.io.File;

public class FileUtil {
    /** Makes the folders the kit keeps voice clips in. */
    public static void initPath() {
        new File(TUIKitConstants.RECORD_DIR).mkdirs();
        new File(TUIKitConstants.RECORD_DOWNLOAD_DIR).mkdirs();
    }
}
