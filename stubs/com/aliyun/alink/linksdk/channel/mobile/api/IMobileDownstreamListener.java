// Stand-in for the IoT SDK's downstream listener interface (not served here).
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileDownstreamListener {
    void onCommand(String topic, String msg);

    boolean shouldHandle(String topic);
}
