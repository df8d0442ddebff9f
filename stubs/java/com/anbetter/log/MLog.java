// Stand-in for MLog (com.anbetter.log): logs to android.util.Log.
package com.anbetter.log;

import android.util.Log;

public class MLog {
    public static void i(String msg) {
        Log.i("MLog", msg);
    }
}
