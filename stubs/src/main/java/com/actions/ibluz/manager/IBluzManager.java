// Stand-in for the speaker maker's Bluetooth SDK (not served by any registry): only the members
// this app calls.
package com.actions.ibluz.manager;

/** The connection-wide part of the manager: custom commands and the per-feature managers. */
public interface IBluzManager {

    IMusicManager getMusicManager(BluzManagerData.OnManagerReadyListener listener);

    IRadioManager getRadioManager(BluzManagerData.OnManagerReadyListener listener);

    IAlarmManager getAlarmManager(BluzManagerData.OnManagerReadyListener listener);

    /** key from BluzManager.buildKey: type 3 reads the code, type 4 writes arg1 to it. */
    void sendCustomCommand(int key, int arg1, int arg2, byte[] data);

    void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener);

    void setForeground(boolean foreground);

    void release();
}
