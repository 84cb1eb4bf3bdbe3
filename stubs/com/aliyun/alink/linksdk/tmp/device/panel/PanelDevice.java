// Stand-in for the IoT SDK's PanelDevice (not served here): one cloud device by iotId. Properties and event
// subscriptions go to the cloud stand-in, standin.Cloud.
package com.aliyun.alink.linksdk.tmp.device.panel;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;

import standin.Cloud;

public class PanelDevice {
    private final String iotId;
    private IPanelEventCallback eventCallback;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setProperties(String json, IPanelCallback callback) {
        Cloud.setProperties(iotId, json, callback);
    }

    public void subAllEvents(IPanelEventCallback eventCallback, IPanelCallback callback) {
        this.eventCallback = eventCallback;
        Cloud.subscribe(iotId, eventCallback);
        callback.onComplete(true, null);
    }

    public void uninit() {
        if (eventCallback != null)
            Cloud.unsubscribe(eventCallback);
        eventCallback = null;
    }
}
