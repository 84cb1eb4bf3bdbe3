// Stand-in for BluetoothKit's BluetoothContext (library not served here): keeps the application context.
package com.inuker.bluetooth.library;

import android.content.Context;

public class BluetoothContext {
    private static Context context;

    public static void set(Context c) {
        context = c;
    }

    public static Context get() {
        return context;
    }
}
