package com.smart.rolleronlyble;

import com.inuker.bluetooth.library.BluetoothClient;

/**
 * Holds the one BluetoothClient of the application, made on the first call.
 */
public class ClientManager {
    private static BluetoothClient mClient;

    public static BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient(DemoApplication.getInstance());
        }
        return mClient;
    }
}
