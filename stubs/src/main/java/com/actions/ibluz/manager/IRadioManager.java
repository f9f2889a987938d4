// Stand-in for the speaker maker's Bluetooth SDK (not served by any registry): only the members
// this app calls.
package com.actions.ibluz.manager;

/** The FM tuner. Channels are in kHz; bands 0 China/USA, 1 Japan, 2 Europe. */
public interface IRadioManager {

    int getCurrentChannel();

    void select(int channel);

    void setBand(int band);

    void scan(BluzManagerData.OnScanCompletionListener listener);

    void cancelScan();

    void switchMute();

    void setOnRadioUIChangedListener(BluzManagerData.OnRadioUIChangedListener listener);
}
