// Stand-in for the IoT SDK's channel connect listener interface (not served here).
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileConnectListener {
    void onConnectStateChange(MobileConnectState state);
}
