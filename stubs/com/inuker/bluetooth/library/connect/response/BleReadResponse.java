// Stand-in for BluetoothKit's BleReadResponse (library not served here).
package com.inuker.bluetooth.library.connect.response;

public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
