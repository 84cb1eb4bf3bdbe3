// Stand-in for the IoT SDK's entry class IoTSmart (the SDK is not served here): init, and the language it keeps.
package com.aliyun.iot.aep.sdk;

import android.app.Application;

public class IoTSmart {
    private static String language;

    // Nothing to start: the cloud it would reach is the in-process stand-in standin.Cloud.
    public static void init(Application application) {
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static String getLanguage() {
        return language;
    }
}
