// Stand-in for the IoT SDK's application base class (the SDK is not served here).
// Each app start is a new process, so the SDK's in-process state starts empty: no channel listeners, signed out.
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

public class AApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MobileChannel.reset();
        LoginBusiness.reset();
    }
}
