// Stand-in for the IoT SDK's ScanPageInitHelper (not served here). The SDK's scan page is not part of this app,
// so there is no route to set up.
package com.aliyun.iot.ilop.page.scan;

public class ScanPageInitHelper {
    public static void initPageScanRouterConfig() {
    }
}
