// Stand-in for the speaker maker's Bluetooth SDK (not served by any registry): only the members
// this app calls.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BluzDeviceFactory {

    private BluzDeviceFactory() {
    }

    /** A device on the phone's Bluetooth adapter, or null when the phone has none. */
    public static IBluzDevice getDevice(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : new BluzDevice(context, adapter);
    }
}
