// Stand-in for the IoT SDK's BundleManager (not served here). It hands the app the page configuration the app
// ships; this app ships none, so the callback gets null and nothing is registered.
package com.aliyun.iot.aep.sdk.framework.bundle;

import android.app.Application;

public class BundleManager {
    public interface InitCallback {
        void onInit(Application application, PageConfigure pageConfigure);
    }

    public static void init(Application application, InitCallback callback) {
        callback.onInit(application, null);
    }
}
