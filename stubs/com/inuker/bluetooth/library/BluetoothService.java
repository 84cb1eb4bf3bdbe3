// Stand-in for BluetoothKit's BluetoothService (library not served here): hands out the context given to BluetoothContext.
package com.inuker.bluetooth.library;

import android.content.Context;

public class BluetoothService {
    public static Context getContext() {
        return BluetoothContext.get();
    }
}
