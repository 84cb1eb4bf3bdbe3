// Stand-in for the IoT SDK's request scheme (not served here).
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTPS
}
