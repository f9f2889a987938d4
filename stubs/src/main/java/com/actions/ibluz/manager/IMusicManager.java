// Stand-in for the speaker maker's Bluetooth SDK (not served by any registry): only the members
// this app calls.
package com.actions.ibluz.manager;

/** The play list of the current source (card, USB, recordings or a folder); indexes from 1. */
public interface IMusicManager {

    int getPListSize();

    /** Hands back up to count entries from start through the listener, asynchronously. */
    void getPList(int start, int count, BluzManagerData.OnPListEntryReadyListener listener);

    void select(int index);

    void play();

    void pause();

    void next();

    void previous();

    /** 0 all, 1 single, 3 shuffle. */
    void setLoopMode(int loop);

    /** Milliseconds. */
    int getCurrentPosition();

    /** Milliseconds. */
    int getDuration();

    void getLyric(BluzManagerData.OnLyricEntryReadyListener listener);

    void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener);

    void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener);
}
