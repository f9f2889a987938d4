// Stand-in for the speaker maker's Bluetooth SDK (not served by any registry): only the members
// this app calls. Entries are Serializable so the app can cache them in its preferences.
package com.actions.ibluz.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/** The entries the speaker hands out and the listeners it reports to. */
public class BluzManagerData {

    private BluzManagerData() {
    }

    /** One track of the play list of the current source; index counts from 1. */
    public static class PListEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        public int index;
        public String name;
        public String artist;
    }

    /** The track the speaker is on; lyric tells whether the speaker holds lyrics for it. */
    public static class MusicEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        public int index;
        public String name;
        public String title;
        public String artist;
        public boolean lyric;
    }

    /** A music folder (value is the mode that plays it) or an alarm ring folder. */
    public static class FolderEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public int value;
    }

    /** A station found by a scan, in kHz. */
    public static class RadioEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        public int channel;
    }

    /** An alarm ring: source 0 USB, 1 card, 2 FM, 3 built-in, 4 to 7 ring folders. */
    public static class RingEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        public int source;
        public int id;
        public String name;
    }

    /** An alarm; repeat runs Sunday to Saturday, state is on/off. */
    public static class AlarmEntry implements Parcelable, Serializable {
        private static final long serialVersionUID = 1L;
        public int index;
        public String title;
        public int hour;
        public int minute;
        public boolean[] repeat = new boolean[7];
        public boolean state;
        public int ringType;
        public int ringId;

        public AlarmEntry() {
        }

        AlarmEntry(AlarmEntry other) {
            index = other.index;
            title = other.title;
            hour = other.hour;
            minute = other.minute;
            repeat = other.repeat == null ? null : other.repeat.clone();
            state = other.state;
            ringType = other.ringType;
            ringId = other.ringId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeString(title);
            dest.writeInt(hour);
            dest.writeInt(minute);
            dest.writeBooleanArray(repeat);
            dest.writeInt(state ? 1 : 0);
            dest.writeInt(ringType);
            dest.writeInt(ringId);
        }

        public static final Creator<AlarmEntry> CREATOR = new Creator<AlarmEntry>() {
            @Override
            public AlarmEntry createFromParcel(Parcel in) {
                AlarmEntry entry = new AlarmEntry();
                entry.index = in.readInt();
                entry.title = in.readString();
                entry.hour = in.readInt();
                entry.minute = in.readInt();
                entry.repeat = in.createBooleanArray();
                entry.state = in.readInt() == 1;
                entry.ringType = in.readInt();
                entry.ringId = in.readInt();
                return entry;
            }

            @Override
            public AlarmEntry[] newArray(int size) {
                return new AlarmEntry[size];
            }
        };
    }

    public interface OnManagerReadyListener {
        void onReady();
    }

    /** Answers to custom commands: what is the code read, value what the speaker holds. */
    public interface OnCustomCommandListener {
        void onReady(int key, int what, int value, byte[] data);
    }

    public interface OnHotplugChangedListener {
        void onCardChanged(boolean inserted);

        void onUhostChanged(boolean plugged);

        void onLineinChanged(boolean plugged);
    }

    public interface OnGlobalUIChangedListener {
        void onVolumeChanged(int volume, boolean mute);

        void onBatteryChanged(int level, boolean charging);

        void onModeChanged(int mode);

        void onEQChanged(int eq);
    }

    /** Play state 1 is playing, 2 paused; loop 0 all, 1 single, 3 shuffle. */
    public interface OnMusicUIChangedListener {
        void onLoopChanged(int loop);

        void onStateChanged(int state);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> entries);
    }

    public interface OnLyricEntryReadyListener {
        void onReady(byte[] buffer);
    }

    /** Radio state 1 is playing, 2 muted, 3 scanning. */
    public interface OnRadioUIChangedListener {
        void onBandChanged(int band);

        void onChannelChanged(int channel);

        void onStateChanged(int state);
    }

    public interface OnScanCompletionListener {
        void onCompletion(List<RadioEntry> channels);
    }

    /** Alarm state 1 is ringing, 2 snoozing, 0 off. */
    public interface OnAlarmUIChangedListener {
        void onStateChanged(int state);
    }
}
