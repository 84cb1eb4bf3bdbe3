// Stand-in for the IoT SDK's API response (not served here): code, message and data (an org.json value).
package com.aliyun.iot.aep.sdk.apiclient.callback;

public class IoTResponse {
    private final int code;
    private final String localizedMsg;
    private final Object data;

    public IoTResponse(int code, String localizedMsg, Object data) {
        this.code = code;
        this.localizedMsg = localizedMsg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public Object getData() {
        return data;
    }
}
