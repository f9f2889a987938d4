/*
 * Global playback state held in static fields of nested holders, so the service and the screens
 * read and write one shared copy without passing it around; nothing here synchronises access.
 */
package com.jalnolix.bluetooth.bean;

import java.util.ArrayList;

/**
 * Playback state of the phone's music, shared by MusicService and the screens that show or
 * change it.
 */
public class Constant {

    public static class MusicPlayData {
        /** The phone's songs as MusicService last listed them. */
        public static ArrayList<MusicData> myMusicList = new ArrayList<MusicData>();
        /**
         * Index into myMusicList of the current song.
         */
        public static int CURRENT_PLAY_INDEX = 0;
        /** Position in the current song, in ms. */
        public static int CURRENT_PLAY_POSITION = 0;
        /** Length of the saved song, in ms. */
        public static int TOTAL_TIME = 0;
        /** True when the next playMusic must load the current song's file again. */
        public static boolean IS_PLAY_NEW = true;
    }

    /**
     * 0 in order and stop after the last song, 1 in order and wrap around, 2 random, 3 repeat the
     * current song.
     */
    public static class MusicPlayMode {
        /**
         * Starts at 0: play in order and stop after the last song.
         */
        public static int CURRENT_PLAY_MODE = 0;
    }

    /** 0 paused or stopped, 1 playing. */
    public static class MusicPlayState {
        /**
         * Starts at 0, which is paused.
         */
        public static int CURRENT_PLAY_STATE = 0;
    }
}
