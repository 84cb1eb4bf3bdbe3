// Stand-in for BluetoothKit's BleMtuResponse (library not served here).
package com.inuker.bluetooth.library.connect.response;

public interface BleMtuResponse {
    void onResponse(int code, Integer data);
}
