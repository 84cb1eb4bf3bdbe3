// Stand-in for the IoT SDK's ALog (not served here): writes to android.util.Log.
package com.aliyun.iot.aep.sdk.log;

import android.util.Log;

public class ALog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
