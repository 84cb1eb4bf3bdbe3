// Stand-in for the IoT SDK's sign-in callback (not served here).
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String error);
}
