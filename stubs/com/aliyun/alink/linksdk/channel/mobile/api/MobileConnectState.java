// Stand-in for the IoT SDK's channel states (not served here).
package com.aliyun.alink.linksdk.channel.mobile.api;

public enum MobileConnectState {
    CONNECTED
}
