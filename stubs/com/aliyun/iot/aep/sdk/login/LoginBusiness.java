// Stand-in for the IoT SDK's sign-in (not served here): signed out until login(), which succeeds; logout() signs
// out. Both report on the main thread.
package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;

public class LoginBusiness {
    private static volatile boolean login;

    public static boolean isLogin() {
        return login;
    }

    public static void login(ILoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            login = true;
            callback.onLoginSuccess();
        });
    }

    public static void logout(ILogoutCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            login = false;
            callback.onLogoutSuccess();
        });
    }

    // A new app process: signed out.
    public static void reset() {
        login = false;
    }
}
