// Stand-in for the speaker itself, the device the maker's Bluetooth SDK talks to (no registry
// serves the SDK). It keeps what the app sets and answers from that state. What a real speaker
// holds from outside (tracks, folders, stations on air, rings, lyrics) and what a person does to it
// (a card, a USB stick, line-in, the volume knob, an alarm going off) come from the host through
// its public methods: it starts empty.
package com.actions.ibluz.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.MusicEntry;
import com.actions.ibluz.manager.BluzManagerData.OnAlarmUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnCustomCommandListener;
import com.actions.ibluz.manager.BluzManagerData.OnGlobalUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnHotplugChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnLyricEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicEntryChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnPListEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRadioUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnScanCompletionListener;
import com.actions.ibluz.manager.BluzManagerData.PListEntry;
import com.actions.ibluz.manager.BluzManagerData.RadioEntry;
import com.actions.ibluz.manager.BluzManagerData.RingEntry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The one speaker in range; {@link #get()} reaches it. Reports go to the listeners of every
 * attached {@link BluzManager}, posted on the main looper.
 * <p>
 * It is not a genuine speaker of the maker: it does not know the maker's id read (custom code
 * 0x9a) and leaves it unanswered, as such a speaker would. MainActivity's check treats any answer
 * as genuine, so answering at all would defeat it.
 */
public final class StandInSpeaker {

    /** The maker's id read; this speaker has no maker id and never answers it. */
    public static final int ID_CODE = 0x9a;
    /** Written with a marker byte and the NUL-terminated UTF-8 name. */
    public static final int NAME_CODE = 0x80;
    public static final int FEATURE_FM = 5;
    public static final int MAX_VOLUME = 31;
    /** A scan sweeps the band in this time. */
    public static final long SCAN_MILLIS = 1000;
    public static final long SNOOZE_MILLIS = 5 * 60 * 1000;
    /** kHz ranges of bands 0 China/USA, 1 Japan, 2 Europe. */
    private static final int[][] BANDS = {{87500, 108000}, {76000, 90000}, {87500, 108000}};

    private static StandInSpeaker current = new StandInSpeaker();

    public static StandInSpeaker get() { return current; }

    /** Replaces the speaker with a fresh, empty one (for example between tests). */
    public static StandInSpeaker reset() {
        if (current.handler != null) {
            current.handler.removeCallbacksAndMessages(null);
        }
        current = new StandInSpeaker();
        return current;
    }

    private static final class Track {
        String name, title, artist, lyric;
        int duration;
    }

    private Handler handler;
    private final Random random = new Random();
    private final List<BluzManager> managers = new ArrayList<>();

    private boolean reachable = true;
    private boolean dataLinkAvailable = true;
    private String name;
    private final Map<Integer, Integer> custom = new HashMap<>();
    private boolean foreground;
    private long systemTime;

    private int mode = 0;
    private int volume = 16;
    private int eqMode = 0;
    private int[] eqParam;
    private boolean card, uhost, lineIn, fmSupported;

    private final Map<Integer, List<Track>> tracks = new HashMap<>();
    private final List<FolderEntry> musicFolders = new ArrayList<>();
    private final Map<Integer, Integer> lastIndex = new HashMap<>();
    private boolean contentChanged;
    private int index;
    private boolean playing;
    private long position;
    private long startedAt;
    private int loopMode = 0;

    private final List<Integer> stations = new ArrayList<>();
    private int band = 0;
    private int channel = BANDS[0][0];
    private int radioState = 1;
    private long scanStartedAt = -1;
    private OnScanCompletionListener scanListener;

    private final List<AlarmEntry> alarms = new ArrayList<>();
    private final List<RingEntry> rings = new ArrayList<>();
    private final List<FolderEntry> ringFolders = new ArrayList<>();
    private int alarmState = 0;

    private final Runnable trackEnd = this::trackEnded;
    private final Runnable scanEnd = () -> finishScan(BANDS[band][1]);
    private final Runnable ring = this::ringAlarm;

    private StandInSpeaker() {
    }

    // ---- host side: the link ----

    /** false: the speaker is out of reach, connecting fails with state 4. */
    public void setReachable(boolean reachable) { this.reachable = reachable; }
    public boolean isReachable() { return reachable; }

    /** false: audio connects but the data link fails with state 14. */
    public void setDataLinkAvailable(boolean available) { dataLinkAvailable = available; }
    public boolean isDataLinkAvailable() { return dataLinkAvailable; }

    // ---- host side: state the app set ----

    /** The name last written by the app, or null. */
    public String getName() { return name; }

    /** The value held for a custom code (written by the app or the host), 0 if none. */
    public int getCustomValue(int code) {
        Integer value = custom.get(code);
        return value == null ? 0 : value;
    }

    public int getMode() { return mode; }
    public int getVolume() { return volume; }
    public int getEqMode() { return eqMode; }

    /** The user EQ curve last sent, or null. */
    public int[] getEqParam() { return eqParam == null ? null : eqParam.clone(); }

    /** The phone time the app last set (ms), 0 if never. */
    public long getSystemTime() { return systemTime; }
    public boolean isAppInForeground() { return foreground; }
    public int getLoopMode() { return loopMode; }

    /** Index (from 1) of the current track of the current source, 0 if none. */
    public int getPlayingIndex() { return index; }
    public boolean isPlaying() { return playing; }
    public int getBand() { return band; }
    public int getChannel() { return channel; }

    /** 1 playing, 2 muted, 3 scanning. */
    public int getRadioState() { return radioState; }
    public boolean isScanning() { return scanStartedAt >= 0; }

    /** Copies of the alarms the speaker holds. */
    public List<AlarmEntry> getAlarms() {
        List<AlarmEntry> list = new ArrayList<>();
        for (AlarmEntry entry : alarms) {
            list.add(new AlarmEntry(entry));
        }
        return list;
    }

    /** 1 ringing, 2 snoozing, 0 off. */
    public int getAlarmState() { return alarmState; }

    // ---- host side: what the speaker holds and what is done to it ----

    /** Sets what the speaker holds for a custom code, without a report. Not for the id code. */
    public void setCustomValue(int code, int value) {
        if (code != ID_CODE) {
            custom.put(code, value);
        }
    }

    /** The speaker changes a custom value by itself and reports it, as an answer to a read. */
    public void announceCustomValue(final int code, final int value) {
        if (code == ID_CODE) {
            return;
        }
        custom.put(code, value);
        final int key = BluzManager.buildKey(3, code);
        toCustom(l -> l.onReady(key, code, value, null));
    }

    public void setCardInserted(final boolean inserted) {
        if (card != inserted) {
            card = inserted;
            toHotplug(l -> l.onCardChanged(inserted));
            if (!inserted && (mode == 1 || mode == 10)) {
                enterMode(0);
            }
        }
    }

    public void setUhostPlugged(final boolean plugged) {
        if (uhost != plugged) {
            uhost = plugged;
            toHotplug(l -> l.onUhostChanged(plugged));
            if (!plugged && (mode == 2 || mode == 9)) {
                enterMode(0);
            }
        }
    }

    public void setLineInPlugged(final boolean plugged) {
        if (lineIn != plugged) {
            lineIn = plugged;
            toHotplug(l -> l.onLineinChanged(plugged));
            if (!plugged && mode == 3) {
                enterMode(0);
            }
        }
    }

    /** Whether this speaker has an FM tuner (feature 5). */
    public void setFmSupported(boolean supported) { fmSupported = supported; }
    public boolean isFmSupported() { return fmSupported; }

    /** The volume knob (0 to 31); the app's setVolume lands here too. */
    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
        final int v = this.volume;
        toGlobal(l -> l.onVolumeChanged(v, false));
    }

    /**
     * Puts a track on a source: mode 1 card, 2 USB, 9 and 10 recordings, or a music folder's
     * value. lyric is the .lrc text or null. Returns its index (from 1).
     */
    public int addTrack(int mode, String name, String title, String artist, int durationMs,
                        String lyric) {
        Track track = new Track();
        track.name = name;
        track.title = title;
        track.artist = artist;
        track.duration = durationMs;
        track.lyric = lyric;
        List<Track> list = tracks.computeIfAbsent(mode, m -> new ArrayList<>());
        list.add(track);
        contentChanged = true;
        return list.size();
    }

    /** A track without lyrics whose name is its title. */
    public int addTrack(int mode, String title, String artist, int durationMs) {
        return addTrack(mode, title, title, artist, durationMs, null);
    }

    /** A folder the speaker plays as the given mode (FolderEntry.value). */
    public void addMusicFolder(String name, int mode) {
        musicFolders.add(folder(name, mode));
        contentChanged = true;
    }

    /** A station on air, in kHz. */
    public void addStation(int channel) { stations.add(channel); }

    /** A ring: source 0 USB, 1 card, 3 built-in, 4 to 7 ring folders. */
    public void addRing(int source, int id, String name) {
        RingEntry entry = new RingEntry();
        entry.source = source;
        entry.id = id;
        entry.name = name;
        rings.add(entry);
    }

    public void addRingFolder(String name, int value) { ringFolders.add(folder(name, value)); }

    /** An alarm goes off: the speaker switches to the alarm mode (8) and rings. */
    public void ringAlarm() {
        handler().removeCallbacks(ring);
        if (mode != 8) {
            enterMode(8);
        }
        setAlarmState(1);
    }

    // ---- app side, through BluzManager ----

    void post(Runnable runnable) { handler().post(runnable); }

    private Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    void attach(BluzManager manager) { managers.add(manager); }
    void detach(BluzManager manager) { managers.remove(manager); }
    void setForeground(boolean foreground) { this.foreground = foreground; }
    void changeSystemTime(long millis) { systemTime = millis; }

    /** Reads (type 3) answer the held value; writes (type 4) store arg1, or the name. */
    void command(final int key, int arg1, byte[] data) {
        int type = key >> 8;
        final int code = key & 0xff;
        if (code == ID_CODE) {
            return;
        }
        if (type == 3) {
            final int value = getCustomValue(code);
            toCustom(l -> l.onReady(key, code, value, null));
        } else if (type == 4) {
            if (code == NAME_CODE) {
                name = readName(data);
            } else {
                custom.put(code, arg1);
            }
        }
    }

    private static String readName(byte[] data) {
        if (data == null || data.length < 1) {
            return null;
        }

        int end = 1;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 1, end - 1, StandardCharsets.UTF_8);
    }

    void changeMode(int mode) {
        if (mode != this.mode && modeAvailable(mode)) {
            enterMode(mode);
        }
    }

    private boolean modeAvailable(int mode) {
        switch (mode) {
            case 0: case 8: return true;
            case 1: case 10: return card;
            case 2: case 9: return uhost;
            case 3: return lineIn;
            case 4: return fmSupported;
            default: return isFolderMode(mode);
        }
    }

    private boolean isFolderMode(int mode) {
        for (FolderEntry folder : musicFolders) {
            if (folder.value == mode) {
                return true;
            }
        }
        return false;
    }

    private boolean isMusicMode(int mode) {
        return mode == 1 || mode == 2 || mode == 9 || mode == 10 || isFolderMode(mode);
    }

    private void enterMode(final int mode) {
        if (isMusicMode(this.mode)) {
            stopTrack();
        }
        if (isScanning()) {
            cancelScan();
        }
        this.mode = mode;
        index = 0;
        toGlobal(l -> l.onModeChanged(mode));
        List<Track> list = playList();
        if (!list.isEmpty()) {
            Integer last = lastIndex.get(mode);
            startTrack(last == null || last > list.size() ? 1 : last);
        }
    }

    void changeEqMode(final int mode) {
        eqMode = mode;
        toGlobal(l -> l.onEQChanged(mode));
    }

    void changeEqParam(int[] levels) { eqParam = levels == null ? null : levels.clone(); }
    List<FolderEntry> musicFolders() { return copyFolders(musicFolders); }

    boolean takeContentChanged() {
        boolean changed = contentChanged;
        contentChanged = false;
        return changed;
    }

    // ---- music ----

    private List<Track> playList() {
        List<Track> list = isMusicMode(mode) ? tracks.get(mode) : null;
        return list == null ? Collections.<Track>emptyList() : list;
    }

    private Track track() {
        List<Track> list = playList();
        return index >= 1 && index <= list.size() ? list.get(index - 1) : null;
    }

    int playListSize() { return playList().size(); }

    void sendPList(int start, int count, final OnPListEntryReadyListener listener) {
        List<Track> list = playList();
        final List<PListEntry> entries = new ArrayList<>();
        for (int i = Math.max(start, 1); i < start + count && i <= list.size(); i++) {
            PListEntry entry = new PListEntry();
            entry.index = i;
            entry.name = list.get(i - 1).name;
            entry.artist = list.get(i - 1).artist;
            entries.add(entry);
        }
        post(() -> listener.onReady(entries));
    }

    private MusicEntry musicEntry() {
        Track track = track();
        if (track == null) {
            return null;
        }
        MusicEntry entry = new MusicEntry();
        entry.index = index;
        entry.name = track.name;
        entry.title = track.title;
        entry.artist = track.artist;
        entry.lyric = track.lyric != null;
        return entry;
    }

    private void startTrack(int index) {
        handler().removeCallbacks(trackEnd);
        this.index = index;
        lastIndex.put(mode, index);
        position = 0;
        final MusicEntry entry = musicEntry();
        toMusicEntry(l -> l.onChanged(entry));
        boolean was = playing;
        playing = false;
        resume(was);
    }

    private void resume(boolean quiet) {
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        Track track = track();
        if (track.duration > 0) {
            handler().postDelayed(trackEnd, Math.max(0, track.duration - position));
        }
        if (!quiet) {
            toMusicUi(l -> l.onStateChanged(1));
        }
    }

    private void stopTrack() {
        if (playing) {
            position = currentPosition();
            playing = false;
            handler().removeCallbacks(trackEnd);
            toMusicUi(l -> l.onStateChanged(2));
        }
    }

    private void trackEnded() {
        int size = playList().size();
        if (loopMode == 1) {
            startTrack(index);
        } else if (loopMode == 3 && size > 1) {
            int next = index;
            while (next == index) {
                next = random.nextInt(size) + 1;
            }
            startTrack(next);
        } else {
            startTrack(index % size + 1);
        }
    }

    void select(int index) {
        if (index >= 1 && index <= playList().size()) {
            startTrack(index);
        }
    }

    void play() {
        if (!playing && track() != null) {
            resume(false);
        }
    }

    void pause() { stopTrack(); }

    void next() {
        int size = playList().size();
        if (size > 0) {
            startTrack(index % size + 1);
        }
    }

    void previous() {
        int size = playList().size();
        if (size > 0) {
            startTrack(index <= 1 ? size : index - 1);
        }
    }

    void changeLoopMode(final int loop) {
        loopMode = loop;
        toMusicUi(l -> l.onLoopChanged(loop));
    }

    int currentPosition() {
        Track track = track();
        if (track == null) {
            return 0;
        }
        long at = playing ? position + SystemClock.uptimeMillis() - startedAt : position;
        return (int) Math.min(at, track.duration);
    }

    int duration() {
        Track track = track();
        return track == null ? 0 : track.duration;
    }

    void sendLyric(final OnLyricEntryReadyListener listener) {
        Track track = track();
        final byte[] lyric = track == null || track.lyric == null ? null
                : track.lyric.getBytes(StandardCharsets.UTF_8);
        post(() -> listener.onReady(lyric));
    }

    // ---- radio ----

    void tune(final int channel) {
        this.channel = channel;
        toRadio(l -> l.onChannelChanged(channel));
    }

    void changeBand(final int band) {
        this.band = band;
        toRadio(l -> l.onBandChanged(band));
        int clamped = Math.max(BANDS[band][0], Math.min(BANDS[band][1], channel));
        if (clamped != channel) {
            tune(clamped);
        }
    }

    void switchMute() {
        if (!isScanning()) {
            setRadioState(radioState == 1 ? 2 : 1);
        }
    }

    private void setRadioState(final int state) {
        radioState = state;
        toRadio(l -> l.onStateChanged(state));
    }

    /** Sweeps the band over SCAN_MILLIS, then reports the stations found and tunes to the first. */
    void scan(OnScanCompletionListener listener) {
        handler().removeCallbacks(scanEnd);
        scanListener = listener;
        scanStartedAt = SystemClock.uptimeMillis();
        setRadioState(3);
        handler().postDelayed(scanEnd, SCAN_MILLIS);
    }

    /** Stops the sweep where it is and reports what it found so far. */
    void cancelScan() {
        if (isScanning()) {
            handler().removeCallbacks(scanEnd);
            long elapsed = SystemClock.uptimeMillis() - scanStartedAt;
            int[] range = BANDS[band];
            long swept = (range[1] - range[0]) * Math.min(elapsed, SCAN_MILLIS) / SCAN_MILLIS;
            finishScan(range[0] + (int) swept);
        }
    }

    private void finishScan(int reached) {
        final List<RadioEntry> found = new ArrayList<>();
        List<Integer> sorted = new ArrayList<>(stations);
        Collections.sort(sorted);
        for (int station : sorted) {
            if (station >= BANDS[band][0] && station <= reached) {
                RadioEntry entry = new RadioEntry();
                entry.channel = station;
                found.add(entry);
            }
        }
        final OnScanCompletionListener listener = scanListener;
        scanListener = null;
        scanStartedAt = -1;
        if (listener != null) {
            post(() -> listener.onCompletion(found));
        }
        if (!found.isEmpty()) {
            tune(found.get(0).channel);
        }
        setRadioState(1);
    }

    // ---- alarms ----

    void storeAlarm(AlarmEntry entry) {
        deleteAlarm(entry);
        int at = 0;
        while (at < alarms.size() && alarms.get(at).index < entry.index) {
            at++;
        }
        alarms.add(at, new AlarmEntry(entry));
    }

    void deleteAlarm(AlarmEntry entry) {
        for (int i = alarms.size() - 1; i >= 0; i--) {
            if (alarms.get(i).index == entry.index) {
                alarms.remove(i);
            }
        }
    }

    List<RingEntry> rings() {
        List<RingEntry> list = new ArrayList<>();
        for (RingEntry ring : rings) {
            RingEntry copy = new RingEntry();
            copy.source = ring.source;
            copy.id = ring.id;
            copy.name = ring.name;
            list.add(copy);
        }
        return list;
    }

    List<FolderEntry> ringFolders() { return copyFolders(ringFolders); }

    /** Stops ringing and rings again after SNOOZE_MILLIS. */
    void snooze() {
        if (alarmState == 1) {
            setAlarmState(2);
            handler().postDelayed(ring, SNOOZE_MILLIS);
        }
    }

    void alarmOff() {
        handler().removeCallbacks(ring);
        if (alarmState != 0) {
            setAlarmState(0);
        }
    }

    private void setAlarmState(final int state) {
        alarmState = state;
        toAlarm(l -> l.onStateChanged(state));
    }

    // ---- reports ----

    /** The state as it is now, once, to a listener just set (if it is still set when this runs). */
    void greetGlobal(final BluzManager m, final OnGlobalUIChangedListener l) {
        final int volume = this.volume, eqMode = this.eqMode, mode = this.mode;
        post(() -> {
            if (m.globalListener == l) {
                l.onVolumeChanged(volume, false);
                l.onEQChanged(eqMode);
                l.onModeChanged(mode);
            }
        });
    }

    void greetHotplug(final BluzManager m, final OnHotplugChangedListener l) {
        final boolean card = this.card, uhost = this.uhost, lineIn = this.lineIn;
        post(() -> {
            if (m.hotplugListener == l) {
                l.onCardChanged(card);
                l.onUhostChanged(uhost);
                l.onLineinChanged(lineIn);
            }
        });
    }

    void greetMusicEntry(final BluzManager.Music m, final OnMusicEntryChangedListener l) {
        final MusicEntry entry = musicEntry();
        post(() -> {
            if (m.entryListener == l && entry != null) {
                l.onChanged(entry);
            }
        });
    }

    void greetMusicUi(final BluzManager.Music m, final OnMusicUIChangedListener l) {
        final int loop = loopMode, state = playing ? 1 : 2;
        post(() -> {
            if (m.uiListener == l) {
                l.onLoopChanged(loop);
                l.onStateChanged(state);
            }
        });
    }

    void greetRadio(final BluzManager.Radio m, final OnRadioUIChangedListener l) {
        final int band = this.band, channel = this.channel, state = radioState;
        post(() -> {
            if (m.uiListener == l) {
                l.onBandChanged(band);
                l.onChannelChanged(channel);
                l.onStateChanged(state);
            }
        });
    }

    void greetAlarm(final BluzManager.Alarm m, final OnAlarmUIChangedListener l) {
        final int state = alarmState;
        post(() -> {
            if (m.uiListener == l) {
                l.onStateChanged(state);
            }
        });
    }

    private void toCustom(Consumer<OnCustomCommandListener> c) {
        send(m -> one(m.customListener), c);
    }

    private void toHotplug(Consumer<OnHotplugChangedListener> c) {
        send(m -> one(m.hotplugListener), c);
    }

    private void toGlobal(Consumer<OnGlobalUIChangedListener> c) {
        send(m -> one(m.globalListener), c);
    }

    private void toMusicEntry(Consumer<OnMusicEntryChangedListener> c) {
        send(m -> all(m.musicManagers, mm -> mm.entryListener), c);
    }

    private void toMusicUi(Consumer<OnMusicUIChangedListener> c) {
        send(m -> all(m.musicManagers, mm -> mm.uiListener), c);
    }

    private void toRadio(Consumer<OnRadioUIChangedListener> c) {
        send(m -> all(m.radioManagers, rm -> rm.uiListener), c);
    }

    private void toAlarm(Consumer<OnAlarmUIChangedListener> c) {
        send(m -> all(m.alarmManagers, am -> am.uiListener), c);
    }

    /** Delivers to the listeners set when the post runs. */
    private <L> void send(final Function<BluzManager, List<L>> slot, final Consumer<L> c) {
        post(() -> {
            for (BluzManager m : new ArrayList<>(managers)) {
                for (L l : slot.apply(m)) {
                    c.accept(l);
                }
            }
        });
    }

    private static <L> List<L> one(L l) {
        return l == null ? Collections.<L>emptyList() : Collections.singletonList(l);
    }

    private static <S, L> List<L> all(List<S> subs, Function<S, L> slot) {
        List<L> list = new ArrayList<>();
        for (S sub : subs) {
            L l = slot.apply(sub);
            if (l != null) {
                list.add(l);
            }
        }
        return list;
    }

    private static FolderEntry folder(String name, int value) {
        FolderEntry folder = new FolderEntry();
        folder.name = name;
        folder.value = value;
        return folder;
    }

    private static List<FolderEntry> copyFolders(List<FolderEntry> folders) {
        List<FolderEntry> list = new ArrayList<>();
        for (FolderEntry folder : folders) {
            list.add(folder(folder.name, folder.value));
        }
        return list;
    }
}
