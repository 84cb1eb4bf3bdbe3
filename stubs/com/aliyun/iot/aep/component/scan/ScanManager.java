// Stand-in for the IoT SDK's ScanManager (not served here): keeps the scan plugins registered by name.
package com.aliyun.iot.aep.component.scan;

import java.util.HashMap;
import java.util.Map;

public class ScanManager {
    private static final ScanManager instance = new ScanManager();
    private final Map<String, Object> plugins = new HashMap<>();

    public static ScanManager getInstance() {
        return instance;
    }

    public void registerPlugin(String name, Object plugin) {
        plugins.put(name, plugin);
    }
}
