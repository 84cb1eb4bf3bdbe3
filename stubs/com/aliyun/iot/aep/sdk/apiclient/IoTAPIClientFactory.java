// Stand-in for the IoT SDK's API client factory (not served here).
package com.aliyun.iot.aep.sdk.apiclient;

public class IoTAPIClientFactory {
    public IoTAPIClient getClient() {
        return new IoTAPIClient();
    }
}
