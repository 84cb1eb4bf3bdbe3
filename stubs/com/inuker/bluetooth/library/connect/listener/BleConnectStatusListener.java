// Stand-in for BluetoothKit's BleConnectStatusListener (library not served here): status 16 connected, 32 disconnected.
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
