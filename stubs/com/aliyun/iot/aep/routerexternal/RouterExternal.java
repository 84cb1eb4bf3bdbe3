// Stand-in for the IoT SDK's router (not served here): keeps the codes, URLs and handlers registered with it.
package com.aliyun.iot.aep.routerexternal;

import com.aliyun.iot.aep.component.router.IUrlHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterExternal {
    private static final RouterExternal instance = new RouterExternal();
    private final Map<String, String> codeUrls = new HashMap<>();
    private final Map<String, IUrlHandler> handlers = new HashMap<>();

    public static RouterExternal getInstance() {
        return instance;
    }

    public void registerNativeCodeUrl(String code, String url) {
        codeUrls.put(code, url);
    }

    public void registerNativePages(List<String> urls, IUrlHandler handler) {
        for (String url : urls)
            handlers.put(url, handler);
    }
}
