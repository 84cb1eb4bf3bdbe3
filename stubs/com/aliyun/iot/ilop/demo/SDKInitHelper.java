// Stand-in for the IoT SDK demo's SDKInitHelper (not served here): starts the SDK stand-in.
package com.aliyun.iot.ilop.demo;

import android.app.Application;

import com.aliyun.iot.aep.sdk.IoTSmart;

public class SDKInitHelper {
    public static void init(Application application) {
        IoTSmart.init(application);
    }
}
