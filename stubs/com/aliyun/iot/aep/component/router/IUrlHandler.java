// Stand-in for the IoT SDK's router handler interface (not served here).
package com.aliyun.iot.aep.component.router;

import android.content.Context;
import android.os.Bundle;

public interface IUrlHandler {
    void onUrlHandle(Context context, String url, Bundle extras, boolean startActForResult, int reqCode);
}
