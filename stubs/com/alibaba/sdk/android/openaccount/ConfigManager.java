// Stand-in for the account SDK's ConfigManager (not served here): keeps the bundle name.
package com.alibaba.sdk.android.openaccount;

public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private String bundleName;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }
}
