// Stand-in for BluetoothKit's BleConnectOptions (library not served here). The stand-in link is made at once,
// so the retry and timeout values have nothing to drive and are not kept.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    public static class Builder {
        public Builder setConnectRetry(int retry) {
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions();
        }
    }
}
