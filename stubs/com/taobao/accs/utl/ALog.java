// Stand-in for the push channel library's ALog (not served here): writes to android.util.Log.
package com.taobao.accs.utl;

import android.util.Log;

public class ALog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
