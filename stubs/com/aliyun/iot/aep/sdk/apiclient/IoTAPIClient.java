// Stand-in for the IoT SDK's API client (not served here): the cloud stand-in answers each request on a
// background thread, as the SDK does.
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import standin.Cloud;

public class IoTAPIClient {
    public void send(IoTRequest request, IoTCallback callback) {
        new Thread(() -> callback.onResponse(request, Cloud.answer(request)), "IoTAPIClient").start();
    }
}
