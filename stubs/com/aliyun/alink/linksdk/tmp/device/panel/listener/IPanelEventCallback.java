// Stand-in for the IoT SDK's panel event callback (not served here): (iotId, topic, JSON text).
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelEventCallback {
    void onNotify(String iotId, String topic, Object data);
}
