// Stand-in for the IoT SDK demo's BoneMobileScanPlugin (not served here): the plugin object the app registers
// with ScanManager; the app never scans through it.
package com.aliyun.iot.ilop.demo.page.device.scan;

public class BoneMobileScanPlugin {
}
