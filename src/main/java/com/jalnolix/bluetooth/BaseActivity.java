/*
 * Base activity that keeps one Bluetooth device and one manager in static fields shared by every
 * subclass, together with the device mode and a 12-slot state array. It registers for connection,
 * discovery, custom-command, hotplug and global UI events; most of these callbacks are empty for
 * subclasses to override, and the discovery ones only print. sendCommand forwards to the manager
 * or, when there is none, shows the connect dialog at most once. releaseManager and releaseDevice
 * tear the shared objects down; the rest is toast and transition helpers.
 */
package com.jalnolix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.jalnolix.bluetooth.dialog.ConnectDialog;
import com.jalnolix.bluetooth.dialog.NoteDialog;

public class BaseActivity extends FragmentActivity implements IBluzDevice.OnConnectionListener, IBluzDevice.OnDiscoveryListener, BluzManagerData.OnCustomCommandListener, BluzManagerData.OnHotplugChangedListener, BluzManagerData.OnGlobalUIChangedListener {

    /**
     * Static, so every activity shares one manager; sendCommand treats null as not connected and
     * shows the connect dialog.
     */
    public static BluzManager mBluzManager;
    /**
     * -1 means no mode known; releaseManager puts both modes back to -1.
     */
    public static int mMode = -1;
    public static int mMode2 = -1;
    /**
     * Replaced by a fresh zeroed array of 12 when the manager is released.
     */
    public static int[] states = new int[12];
    public static IBluzDevice iBluzDevice;
    ConnectDialog connectDialog;
    private NoteDialog noteDialog;
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device is created once per process; later activities reuse the existing instance.
        if (iBluzDevice == null) {
            iBluzDevice = BluzDeviceFactory.getDevice(this);
        }
        connectDialog = new ConnectDialog(this);
        noteDialog = new NoteDialog(this);
    }

    /**
     * Listeners are removed before release so no callbacks reach this activity during teardown;
     * then mode and state fields go back to their defaults. Does nothing when there is no manager.
     */
    public static void releaseManager() {
        if (mBluzManager != null) {
            mBluzManager.setOnHotplugChangedListener(null);
            mBluzManager.setOnGlobalUIChangedListener(null);
            mBluzManager.release();
            mBluzManager = null;
            mMode = -1;
            mMode2 = -1;
            states = new int[12];
        }
    }

    /**
     * Any exception from release is printed and swallowed; if release throws, the static reference
     * is not cleared.
     */
    public void releaseDevice() {
        try {
            if (iBluzDevice != null) {
                iBluzDevice.setOnConnectionListener(null);
                iBluzDevice.release();
                iBluzDevice = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty on purpose; subclasses override the events they need.
     */
    @Override
    public void onCardChanged(boolean isInsert) {
    }

    @Override
    public void onUhostChanged(boolean isInsert) {
    }

    @Override
    public void onLineinChanged(boolean isConnected) {
    }

    @Override
    public void onVolumeChanged(int volume, boolean mute) {
    }

    @Override
    public void onBatteryChanged(int key, boolean isCharging) {
    }

    @Override
    public void onModeChanged(int mode) {
    }

    @Override
    public void onEQChanged(int key) {
    }

    @Override
    public void onConnectionStateChanged(BluetoothDevice device, int state) {
    }

    @Override
    public void onDiscoveryFinished() {
        System.out.println("onDiscoveryFinished");
    }

    @Override
    public void onDiscoveryStarted() {
        System.out.println("onDiscoveryStarted");
    }

    @Override
    public void onFound(BluetoothDevice device) {
        System.out.println("onFound");
    }

    @Override
    public void onConnected(BluetoothDevice device) {
    }

    @Override
    public void onDisconnected(BluetoothDevice device) {
    }

    @Override
    public void onReady(int key, int arg1, int arg2, byte[] data) {
        // The byte array is printed with the default array toString, so its contents are not
        // logged.
        LogI("接收数据key=" + key + " -参数1=" + arg1 + " -参数2=" + arg2 + " -data=" + data);
    }

    /**
     * Without a manager the command is dropped and the connect dialog is shown instead.
     */
    public void sendCommand(int key, int arg1, int arg2, byte[] data) {
        LogI("send= " + key + " - " + arg1 + " - " + arg2);
        if (mBluzManager != null) {
            mBluzManager.sendCustomCommand(key, arg1, arg2, data);
        } else {
            showConnectDialog();
        }
    }

    public void setMode(int mode) {
        if (mBluzManager != null) {
            mBluzManager.setMode(mode);
        }
    }

    public void showNoteDialog() {
        noteDialog.show(getSupportFragmentManager(), "NOTE");
    }

    /**
     * Guards against stacking two connect dialogs. In this class it is reset only when show
     * throws.
     */
    public boolean isShow = false;

    public void showConnectDialog() {
        if (!isShow) {
            try {
                connectDialog.show(getSupportFragmentManager(), "CONNECT");
                isShow = true;
            } catch (Exception e) {
                e.printStackTrace();
                isShow = false;
            }
        }
    }

    public static void LogI(String msg) {
        Log.i("xing", msg);
    }


    /**
     * Cancels the previous toast so that quick repeated calls replace the message instead of
     * queuing behind it.
     */
    public void show(int resID) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, resID, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void show(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left, R.anim.right);
    }

    /**
     * Alternate animation pair; like any overridePendingTransition call, it only takes effect
     * right after startActivity or finish.
     */
    public void overridePendingTransition() {
        overridePendingTransition(R.anim.left1, R.anim.right1);
    }
}
