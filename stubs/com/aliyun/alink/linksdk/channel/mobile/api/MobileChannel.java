// Stand-in for the IoT SDK's mobile channel (not served here). The cloud stand-in (standin.Cloud) pushes its
// downstream messages here; they go to every listener that wants the topic, on the thread that pushes them.
// The channel is in-process, so it is always connected.
package com.aliyun.alink.linksdk.channel.mobile.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileChannel {
    private static MobileChannel instance = new MobileChannel();
    private final List<IMobileDownstreamListener> downstreamListeners = new CopyOnWriteArrayList<>();

    public static MobileChannel getInstance() {
        return instance;
    }

    // A new app process: no listeners yet.
    public static void reset() {
        instance = new MobileChannel();
    }

    public void registerDownstreamListener(boolean flag, IMobileDownstreamListener listener) {
        downstreamListeners.add(listener);
    }

    public void registerConnectListener(boolean flag, IMobileConnectListener listener) {
        listener.onConnectStateChange(MobileConnectState.CONNECTED);
    }

    public void push(String topic, String msg) {
        for (IMobileDownstreamListener listener : downstreamListeners) {
            if (listener.shouldHandle(topic))
                listener.onCommand(topic, msg);
        }
    }
}
