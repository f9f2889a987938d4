// Stand-in for the speaker maker's Bluetooth SDK (not served by any registry): only the members
// this app calls.
package com.actions.ibluz.manager;

import java.util.List;

/** Speaker-wide settings and reports. */
public interface IGlobalManager {

    /** 0 phone music, 1 card, 2 USB, 3 line-in, 4 FM, 8 alarms, 9/10 recordings, or a folder. */
    void setMode(int mode);

    void setVolume(int volume);

    void setEQMode(int mode);

    void setEQParam(int[] bandLevels);

    void setSystemTime();

    /** Feature 5 is FM. */
    boolean isFeatureSupport(int feature);

    List<BluzManagerData.FolderEntry> getMusicFolderList();

    /** Whether the speaker's music changed since it last answered this. */
    boolean isContentChanged();

    void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener);

    void setOnHotplugChangedListener(BluzManagerData.OnHotplugChangedListener listener);
}
