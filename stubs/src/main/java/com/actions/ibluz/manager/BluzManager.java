// Stand-in for the speaker maker's Bluetooth SDK (not served by any registry): only the members
// this app calls. It works against StandInSpeaker, the stand-in for the speaker itself.
package com.actions.ibluz.manager;

import android.content.Context;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.OnAlarmUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnCustomCommandListener;
import com.actions.ibluz.manager.BluzManagerData.OnGlobalUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnHotplugChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnLyricEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnManagerReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicEntryChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnPListEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRadioUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnScanCompletionListener;
import com.actions.ibluz.manager.BluzManagerData.RingEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager of one connection. Every answer and report arrives later on the main looper, as
 * with a real speaker. Listeners that are set get the speaker's current state reported once.
 */
public class BluzManager implements IBluzManager, IGlobalManager {

    final StandInSpeaker speaker;
    OnCustomCommandListener customListener;
    OnHotplugChangedListener hotplugListener;
    OnGlobalUIChangedListener globalListener;
    final List<Music> musicManagers = new ArrayList<>();
    final List<Radio> radioManagers = new ArrayList<>();
    final List<Alarm> alarmManagers = new ArrayList<>();

    public BluzManager(Context context, IBluzDevice device, OnManagerReadyListener listener) {
        // This stub ignores context and device and always binds to the single StandInSpeaker,
        // whereas the SDK talks to the speaker over the given device's connection.
        speaker = StandInSpeaker.get();
        speaker.attach(this);
        ready(listener);
    }

    /** type 3 reads a custom code, type 4 writes it. */
    public static int buildKey(int type, int code) { return (type << 8) | (code & 0xff); }

    private void ready(final OnManagerReadyListener listener) {
        if (listener != null) {
            speaker.post(listener::onReady);
        }
    }

    @Override
    public IMusicManager getMusicManager(OnManagerReadyListener listener) {
        Music music = new Music(speaker);
        musicManagers.add(music);
        ready(listener);
        return music;
    }

    @Override
    public IRadioManager getRadioManager(OnManagerReadyListener listener) {
        Radio radio = new Radio(speaker);
        radioManagers.add(radio);
        ready(listener);
        return radio;
    }

    @Override
    public IAlarmManager getAlarmManager(OnManagerReadyListener listener) {
        Alarm alarm = new Alarm(speaker);
        alarmManagers.add(alarm);
        ready(listener);
        return alarm;
    }

    @Override
    public void sendCustomCommand(int key, int arg1, int arg2, byte[] data) {
        // This stub drops arg2, while the SDK sends it to the speaker along with arg1 and data.
        speaker.command(key, arg1, data);
    }

    @Override
    public void setOnCustomCommandListener(OnCustomCommandListener listener) {
        customListener = listener;
    }

    @Override public void setForeground(boolean foreground) { speaker.setForeground(foreground); }

    /** Detaches from the speaker; no listener of this manager hears from it again. */
    @Override
    public void release() {
        speaker.detach(this);
        customListener = null;
        hotplugListener = null;
        globalListener = null;
        musicManagers.clear();
        radioManagers.clear();
        alarmManagers.clear();
    }

    @Override public void setMode(int mode) { speaker.changeMode(mode); }
    @Override public void setVolume(int volume) { speaker.setVolume(volume); }
    @Override public void setEQMode(int mode) { speaker.changeEqMode(mode); }
    @Override public void setEQParam(int[] bandLevels) { speaker.changeEqParam(bandLevels); }
    @Override public void setSystemTime() { speaker.changeSystemTime(System.currentTimeMillis()); }

    @Override
    public boolean isFeatureSupport(int feature) {
        return feature == StandInSpeaker.FEATURE_FM && speaker.isFmSupported();
    }

    @Override public List<FolderEntry> getMusicFolderList() { return speaker.musicFolders(); }
    @Override public boolean isContentChanged() { return speaker.takeContentChanged(); }


    @Override
    public void setOnGlobalUIChangedListener(OnGlobalUIChangedListener listener) {
        globalListener = listener;
        if (listener != null) {
            speaker.greetGlobal(this, listener);
        }
    }

    @Override
    public void setOnHotplugChangedListener(OnHotplugChangedListener listener) {
        hotplugListener = listener;
        if (listener != null) {
            speaker.greetHotplug(this, listener);
        }
    }

    static final class Music implements IMusicManager {
        private final StandInSpeaker speaker;
        OnMusicEntryChangedListener entryListener;
        OnMusicUIChangedListener uiListener;

        Music(StandInSpeaker speaker) {
            this.speaker = speaker;
        }

        @Override public int getPListSize() { return speaker.playListSize(); }

        @Override
        public void getPList(int start, int count, OnPListEntryReadyListener listener) {
            speaker.sendPList(start, count, listener);
        }

        @Override public void select(int index) { speaker.select(index); }
        @Override public void play() { speaker.play(); }
        @Override public void pause() { speaker.pause(); }
        @Override public void next() { speaker.next(); }
        @Override public void previous() { speaker.previous(); }
        @Override public void setLoopMode(int loop) { speaker.changeLoopMode(loop); }
        @Override public int getCurrentPosition() { return speaker.currentPosition(); }
        @Override public int getDuration() { return speaker.duration(); }

        @Override
        public void getLyric(OnLyricEntryReadyListener listener) {
            speaker.sendLyric(listener);
        }

        @Override
        public void setOnMusicEntryChangedListener(OnMusicEntryChangedListener listener) {
            entryListener = listener;
            if (listener != null) {
                speaker.greetMusicEntry(this, listener);
            }
        }

        @Override
        public void setOnMusicUIChangedListener(OnMusicUIChangedListener listener) {
            uiListener = listener;
            if (listener != null) {
                speaker.greetMusicUi(this, listener);
            }
        }
    }

    static final class Radio implements IRadioManager {
        private final StandInSpeaker speaker;
        OnRadioUIChangedListener uiListener;

        Radio(StandInSpeaker speaker) {
            this.speaker = speaker;
        }

        @Override public int getCurrentChannel() { return speaker.getChannel(); }
        @Override public void select(int channel) { speaker.tune(channel); }
        @Override public void setBand(int band) { speaker.changeBand(band); }
        @Override public void scan(OnScanCompletionListener listener) { speaker.scan(listener); }
        @Override public void cancelScan() { speaker.cancelScan(); }
        @Override public void switchMute() { speaker.switchMute(); }


        @Override
        public void setOnRadioUIChangedListener(OnRadioUIChangedListener listener) {
            uiListener = listener;
            if (listener != null) {
                speaker.greetRadio(this, listener);
            }
        }
    }

    static final class Alarm implements IAlarmManager {
        private final StandInSpeaker speaker;
        OnAlarmUIChangedListener uiListener;

        Alarm(StandInSpeaker speaker) {
            this.speaker = speaker;
        }

        @Override public List<AlarmEntry> getList() { return speaker.getAlarms(); }
        @Override public void set(AlarmEntry entry) { speaker.storeAlarm(entry); }
        @Override public void remove(AlarmEntry entry) { speaker.deleteAlarm(entry); }
        @Override public List<RingEntry> getRingList() { return speaker.rings(); }
        @Override public List<FolderEntry> getRingFolderList() { return speaker.ringFolders(); }
        @Override public void snooze() { speaker.snooze(); }
        @Override public void off() { speaker.alarmOff(); }


        @Override
        public void setOnAlarmUIChangedListener(OnAlarmUIChangedListener listener) {
            uiListener = listener;
            if (listener != null) {
                speaker.greetAlarm(this, listener);
            }
        }
    }
}
