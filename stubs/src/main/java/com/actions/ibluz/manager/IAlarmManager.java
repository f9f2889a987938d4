// Stand-in for the speaker maker's Bluetooth SDK (not served by any registry): only the members
// this app calls.
package com.actions.ibluz.manager;

import java.util.List;

/** The alarms the speaker keeps and rings. */
public interface IAlarmManager {

    /** Copies of the alarms the speaker holds. */
    List<BluzManagerData.AlarmEntry> getList();

    /** Adds the alarm, or replaces the one with the same index. */
    void set(BluzManagerData.AlarmEntry entry);

    void remove(BluzManagerData.AlarmEntry entry);

    List<BluzManagerData.RingEntry> getRingList();

    List<BluzManagerData.FolderEntry> getRingFolderList();

    void snooze();

    void off();

    void setOnAlarmUIChangedListener(BluzManagerData.OnAlarmUIChangedListener listener);
}
