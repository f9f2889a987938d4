/*
 * Exercises local music end to end under Robolectric. A content provider backed by SQLite is
 * registered under authority media to act as the phone's media store. addSong puts a row there and
 * gives ShadowMediaPlayer a 200 s length for the file's path. Tests drive MainActivity's
 * bottom-bar ViewPager, the list dialog, media-button broadcasts to BluetoothBoxControl and the
 * ActivityPlayMusic screen. They read results from MusicService's static mMediaPlayer, toasts, the
 * resource ids of icons and what views draw. Several tests add songs after the main screen is up
 * and rely on the provider's change notification to refresh the list.
 */
package com.jalnolix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ibluz.manager.StandInSpeaker;
import com.jalnolix.bluetooth.bean.Constant;
import com.jalnolix.bluetooth.bean.Prefs;
import com.jalnolix.bluetooth.dialog.MusicDialog;
import com.jalnolix.bluetooth.dialog.TWSDialog;
import com.jalnolix.bluetooth.service.MusicService;
import com.jalnolix.bluetooth.view.FlingGalleryView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4, 5 and 6: the phone's songs, the bottom bar, the player screen, media buttons, storage. */
@RunWith(RobolectricTestRunner.class)
public class PhoneMusicTest {
    /**
     * The Robolectric application; its content resolver, prefs and broadcasts are used throughout.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records what the app sends to a connected speaker: the volume and custom values, read back
     * by the TWS and volume tests.
     */
    private StandInSpeaker speaker;

    /** The phone's media store (Robolectric has none): one SQLite table of its audio columns. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A database with a null path lives only in memory, so each test starts with an empty
         * audio table.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            // Every column but _id is untyped, so SQLite keeps whatever type each ContentValues
            // holds; addSong never fills duration, album or year.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name, title, duration, artist,"
                    + " album, year, mime_type, _size, _data, album_id)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The URI is ignored: every query reads the one audio table, with no grouping.
            return db.query("audio", columns, where, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            db.insert("audio", null, values);
            // The change notice lets observers of the media URI reload, which matters to tests
            // that add songs after the main screen has started.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }
        @Override public int delete(Uri uri, String where, String[] args) {
            // A delete also notifies, so removing a row reaches the same observers.
            int count = db.delete("audio", where, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
        /**
         * Updates change nothing and report zero rows.
         */
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    @Before
    public void setUp() {
        speaker = Host.prepare();
        // Registers the provider under authority media, the authority of MediaStore's content
        // URIs, so Media.EXTERNAL_CONTENT_URI resolves to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Test
    public void localPageListsSongsOfOneMegabyteAndUpSearchesAndPlaysAndTheBottomBarFollows() {
        // 2 << 20 is 2 MiB and 3 << 20 is 3 MiB, while (1 << 20) - 1 is one byte short of 1 MiB,
        // so ring is left out and the list counts 2.
        addSong("Alpha", 2 << 20);
        addSong("Beta", 3 << 20);
        addSong("ring", (1 << 20) - 1);
        MainActivity main = Host.startMain();
        Host.connect(main);                     // the speaker is in phone mode: the local page opens
        ListView list = main.findViewById(R.id.music_listview);
        assertEquals(2, list.getAdapter().getCount());
        EditText search = main.findViewById(R.id.et_search);
        // The list filters as the text changes: Gamma matches nothing, and Bet matches only Beta.
        search.setText("Gamma");
        assertEquals(0, list.getAdapter().getCount());
        search.setText("Bet");
        // Row 0 of the filtered list is Beta, the second song overall, so the player screen is
        // started and the bar's pager moves to item 1.
        list.performItemClick(null, 0, 0);
        Host.idle(0);
        assertEquals(ActivityPlayMusic.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TextView found = list.getAdapter().getView(0, null, list).findViewById(R.id.music_list_item_name);
        assertEquals(0xffea739e, found.getCurrentTextColor());   // the playing song's row of the search
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // The bottom bar's button shows pause because the clicked song is playing.
        assertIcon(R.drawable.select_ic_pause, main.findViewById(R.id.iv_play_state));

        main.findViewById(R.id.iv_menu_list).performClick();
        Host.idle(0);
        Dialog dialog = ((MusicDialog) main.getSupportFragmentManager().findFragmentByTag("MUSICDIALOG")).getDialog();
        ((ListView) dialog.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        // Picking row 0 in the list dialog moves the bar back to the first song.
        assertEquals(0, pager.getCurrentItem());
        // Each loop click moves to the next mode and shows its name: loop2, loop3, then loop1
        // again, so three clicks come back to the start.
        for (int loop : new int[] {R.string.loop2, R.string.loop3, R.string.loop1}) {
            dialog.findViewById(R.id.iv_loop).performClick();
            assertEquals(app.getString(loop), ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        }
    }

    @Test
    public void aQuitKeepsSongAndPositionAndTheNextStartFindsTheSongByName() throws Exception {
        MainActivity main = Host.startMain();
        addSong("a", 2 << 20);
        addSong("b", 2 << 20);
        Host.idle(0);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);   // swiped to b: it plays
        // These ten seconds of progress are what the restarted player later shows as 00:10.
        Host.idle(10000);
        Thread.sleep(1500);                     // the service's progress timer runs in real time
        Host.idle(0);
        // Two back presses followed by onDestroy end the main screen the way a quit does.
        main.onBackPressed();
        main.onBackPressed();
        system().callActivityOnDestroy(main);
        // Deleting a moves b to index 0, so the saved index no longer points at b and the next
        // start has to find b by its saved name.
        app.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, Media.TITLE + "='a'", null);

        Host.prepare();                         // the next start, with Bluetooth switched off meanwhile
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity again = Host.startMain();
        again.findViewById(R.id.iv_play_state).performClick();
        ActivityPlayMusic screen = openPlayer(again);
        // b.mp3 by b band, with length 03:20, which is the 200 s addSong gives every song.
        assertEquals("b.mp3|b band|03:20", texts(screen));
        assertEquals("00:10", ((TextView) screen.findViewById(R.id.current_Time)).getText().toString());
    }

    @Test
    public void mediaButtonsStepPlayAndSeekAndStorageEjectStopsAndClearsTheList() {
        MainActivity main = Host.startMain();
        for (String name : new String[] {"a", "b", "c"}) {
            addSong(name, 2 << 20);
        }
        Host.idle(0);
        ViewPager pager = main.findViewById(R.id.viewpager);
        ImageView play = main.findViewById(R.id.iv_play_state);
        // The first press starts the first song.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertIcon(R.drawable.select_ic_pause, play);
        system().callActivityOnPause(main);     // a screen opened over the main one, and closed
        system().callActivityOnResume(main);
        // Next and previous step the pager index from 0 to 1 and back to 0.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, pager.getCurrentItem());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, pager.getCurrentItem());
        // Fast-forward seeks 5000 ms ahead from 0, and rewind brings the position back to 0.
        press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(5000, player().getCurrentPosition());
        press(KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(0, player().getCurrentPosition());
        // The headset hook toggles like play/pause, so the playing song pauses.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertIcon(R.drawable.select_ic_play, play);

        // Play again so that the eject finds a song playing.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Ejecting the storage must show the busy toast, stop playback and empty the bar; mounting
        // it again lists all three songs.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard")));
        Host.idle(0);
        assertEquals(app.getString(R.string.music_storge_busy), ShadowToast.getTextOfLatestToast());
        assertIcon(R.drawable.select_ic_play, play);
        assertEquals(0, pager.getChildCount());  // the bar shows no song
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard")));
        Host.idle(0);
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void emptyListStaleSavedIndexAndASongThatFailsThreeTimes() {
        MainActivity main = Host.startMain();
        press(KeyEvent.KEYCODE_MEDIA_NEXT);     // nothing listed yet
        assertEquals(app.getString(R.string.music_info_error), ShadowToast.getTextOfLatestToast());

        Prefs prefs = Prefs.getInstance(app);   // saved at a quit, before songs were removed
        prefs.saveInt("songId", 7);
        prefs.saveString("songName", "gone.mp3");
        prefs.saveInt("currentTime", 90000);
        addSong("a", 2 << 20);
        addSong("b", 2 << 20);
        // c's path is set to throw IOException when loaded; addSong returns the path that the data
        // source is keyed by.
        ShadowMediaPlayer.addException(DataSource.toDataSource(addSong("c", 2 << 20)), new IOException("bad"));
        Host.idle(0);
        int toasts = ShadowToast.shownToastCount();
        // Saved index 7 is past the three songs and gone.mp3 matches none of them, so play starts
        // the first song at 0, not at the saved 90000 ms, and shows no toast.
        main.findViewById(R.id.iv_play_state).performClick();
        assertEquals(0, player().getCurrentPosition());   // the first song, from its start
        assertEquals(toasts, ShadowToast.shownToastCount());

        main.findViewById(R.id.iv_menu_list).performClick();
        Host.idle(0);
        MusicDialog dialog = (MusicDialog) main.getSupportFragmentManager().findFragmentByTag("MUSICDIALOG");
        ((ListView) dialog.getDialog().findViewById(R.id.listView1)).performItemClick(null, 2, 2);
        // Picking c (row 2) gives three toasts, one for each failed try, and then nothing is
        // playing.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertFalse(main.mService.isPlaying());
    }

    @Test
    public void repeatOneStartsTheSongAgainWithNoError() {
        MainActivity main = Host.startMain();
        addSong("a", 2 << 20);
        addSong("b", 2 << 20);
        Host.idle(0);
        main.findViewById(R.id.iv_play_state).performClick();
        main.findViewById(R.id.iv_menu_list).performClick();
        Host.idle(0);
        ((MusicDialog) main.getSupportFragmentManager().findFragmentByTag("MUSICDIALOG")).getDialog()
                .findViewById(R.id.iv_loop).performClick();      // repeat one
        int toasts = ShadowToast.shownToastCount();
        // 201000 ms is past the 200 s length every song has, so the song ends once.
        Host.idle(201000);                      // the song ends
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Under repeat one the bar stays on index 0 and the position is back near the start.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(player().getCurrentPosition() < 5000);
        assertTrue(main.mService.isPlaying());
    }

    @Test
    public void playAfterAnotherAppTookTheAudioKeepsTheSongWithNoError() {
        MainActivity main = Host.startMain();
        addSong("a", 2 << 20);
        addSong("b", 2 << 20);
        Host.idle(0);
        ImageView play = main.findViewById(R.id.iv_play_state);
        play.performClick();
        // The current player is kept here because losing audio focus must release it (state END),
        // so playing again needs a new one.
        MediaPlayer taken = player();
        shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertIcon(R.drawable.select_ic_play, play);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(taken).getState());
        int toasts = ShadowToast.shownToastCount();
        // Playing again must build a new player for the same song with no error toast.
        play.performClick();
        Host.idle(0);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(main.mService.isPlaying());
    }

    @Test
    public void commandActionsWithoutTheExtraToggleAndStepAndTheServiceReleasesThePlayerAtItsEnd() {
        MainActivity main = Host.startMain();
        addSong("a", 2 << 20);
        addSong("b", 2 << 20);
        Host.idle(0);
        // setPackage keeps the broadcast inside the app; with no extra, togglepause starts playing
        // and next steps to index 1.
        app.sendBroadcast(new Intent("com.bluetooth.music.togglepause").setPackage(app.getPackageName()));
        Host.idle(0);
        assertTrue(main.mService.isPlaying());
        app.sendBroadcast(new Intent("com.bluetooth.music.next").setPackage(app.getPackageName()));
        Host.idle(0);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

        MediaPlayer playing = player();
        // Calling onDestroy directly, as the system would, must release the player and leave
        // nothing playing.
        main.mService.onDestroy();              // the system ends the service
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertFalse(main.mService.isPlaying());
    }

    @Test
    public void playerScreenStepsByLoopModeSeeksShowsLyricsArtAndPagesAndAShakePlaysAnotherSong() throws Exception {
        MainActivity main = Host.startMain();
        // A lyric file is written beside a.mp3 under the same base name, with a title tag and two
        // timed lines, Hi and Ho.
        Files.write(Paths.get(addSong("a", 2 << 20).replace(".mp3", ".lrc")), "[ti:a]\n[00:00.50]Hi\n[00:05.00]Ho\n".getBytes());
        addSong("b", 2 << 20);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG is served for the album-art URI of album 1, the album id addSong gives
        // every song.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/audio/albumart/1"), () -> new ByteArrayInputStream(png.toByteArray()));
        ActivityPlayMusic screen = openPlayer(main);
        click(screen, R.id.iv_play_state);
        assertEquals("a.mp3|a band|03:20", texts(screen));
        assertIcon(R.drawable.select_ic_pause, screen.findViewById(R.id.iv_play_state));
        ((Thread) ReflectionHelpers.getField(screen, "lrcProcess")).join();
        // This idle runs after the lrcProcess thread is joined, so the parsed lyrics reach the
        // view before it is drawn.
        Host.idle(0);
        assertTrue(drawn(screen.findViewById(R.id.musicLyricView)).endsWith("|Hi|Ho"));
        // A width of 8 shows the served album-art bitmap was loaded.
        assertEquals(8, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_photo)).getDrawable()).getBitmap().getWidth());

        click(screen, R.id.iv_previous);        // in order: the first song stays, and the last
        assertTrue(texts(screen).startsWith("a.mp3"));
        click(screen, R.id.iv_next);
        click(screen, R.id.iv_next);
        // icons and after are read together: before each loop click the song must match after[i],
        // and the click must show icons[i]. With b last in order, repeat one keeps b, shuffle
        // moves to a, and in order steps on to b.
        int[] icons = {R.drawable.p_m2, R.drawable.p_m3, R.drawable.p_m1};
        String[] after = {"b", "b", "a", "b"};  // in order, repeat one, shuffle, in order
        for (int i = 0; i < icons.length; i++) {
            assertTrue(texts(screen).startsWith(after[i] + ".mp3"));
            click(screen, R.id.iv_loop);
            assertIcon(icons[i], screen.findViewById(R.id.iv_loop));
            click(screen, R.id.iv_next);
        }
        assertTrue(texts(screen).startsWith("b.mp3"));
        SeekBar progress = screen.findViewById(R.id.play_SeekBar);
        // Dropping the finger halfway along a 200000 ms bar seeks past 90000, and the player's
        // position must equal the bar's.
        drag(progress, 0.5f);
        assertTrue(progress.getProgress() > 90000);
        assertEquals(progress.getProgress(), player().getCurrentPosition());

        FlingGalleryView pages = screen.findViewById(R.id.fgv_player_main);   // swiped to the lyrics
        float y = pages.getHeight() / 2f;
        // A drag from near the right edge to the left edge over 100 ms swipes one page forward, to
        // the lyrics page.
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pages.getWidth() - 10, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, pages.getWidth() / 2f, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals(1, pages.getCurrentScreen());
        // The navigation bar must draw the p_hk_w bitmap before the p_hk_h bitmap.
        assertTrue(drawn(screen.findViewById(R.id.navigaBarView1)).matches("(?s).*/p_hk_w at .*/p_hk_h at .*"));

        SensorManager sensors = screen.getSystemService(SensorManager.class);
        // Robolectric has no accelerometer by default, so one is added before the shake switch
        // registers its listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        click(screen, R.id.ck_yyy);
        // The shake choice is saved under key yyy.
        assertTrue(Prefs.getInstance(app).getBoolean("yyy", false));
        // A reading of 20 on x with gravity on z counts as a shake, and the player moves from b to
        // a.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {20, 0, 9.8f}).setTimestamp(1).build());
        Host.idle(0);
        assertTrue(texts(screen).startsWith("a.mp3"));
        click(screen, R.id.iv_play_state);
        assertIcon(R.drawable.select_ic_play, screen.findViewById(R.id.iv_play_state));
    }

    @Test
    public void playerScreenSendsVolumeAndTheTwsChoiceToAConnectedSpeaker() {
        MainActivity main = Host.startMain();
        addSong("a", 2 << 20);
        Host.connect(main);
        ActivityPlayMusic screen = openPlayer(main);
        SeekBar volume = screen.findViewById(R.id.volume_SeekBar);
        // Dragging to the full track sends volume 31, and iv_min then sends 0.
        drag(volume, 1f);
        assertEquals(31, speaker.getVolume());
        click(screen, R.id.iv_min);
        assertEquals(0, speaker.getVolume());
        speaker.setVolume(12);                  // the speaker's own knob
        Host.idle(0);
        // A volume change made on the speaker side must move the bar.
        assertEquals(12, volume.getProgress());
        click(screen, R.id.iv_tws);
        TWSDialog tws = (TWSDialog) screen.getSupportFragmentManager().findFragmentByTag("TWS");
        tws.getDialog().findViewById(R.id.tv_l).performClick();
        // Choosing tv_l sends 2 under custom key 0x9b; tv_r sends 1 in the next test.
        assertEquals(2, speaker.getCustomValue(0x9b));
    }

    @Test
    public void listAndTwsDialogsShownWhileTheirScreenIsRecreatedStillWork() {
        MainActivity main = Host.startMain();
        addSong("a", 2 << 20);
        addSong("b", 2 << 20);
        Host.idle(0);
        main.findViewById(R.id.iv_menu_list).performClick();
        Host.idle(0);
        // The activity is recreated while the list dialog is shown; the dialog comes back owned by
        // the new activity, and its rows must still reach the service.
        main.recreate();
        Host.idle(0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The new MainActivity is taken from the dialog's owner, because main still points at the
        // destroyed one.
        main = (MainActivity) sheet.getOwnerActivity();
        ((ListView) sheet.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        // Row 1 must set the static current index to 1 and start it playing.
        assertEquals(1, Constant.MusicPlayData.CURRENT_PLAY_INDEX);
        assertTrue(main.mService.isPlaying());

        Host.connect(main);
        ActivityPlayMusic screen = openPlayer(main);
        click(screen, R.id.iv_tws);
        // The TWS dialog must also survive recreation of the player screen and still send tv_r's
        // choice.
        screen.recreate();
        Host.idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_r).performClick();
        assertEquals(1, speaker.getCustomValue(0x9b));
    }

    /** A song "name.mp3" of bytes in the phone's music folder and media store; it plays 200 s. */
    private String addSong(String name, long bytes) {
        // Only the path matters, since ShadowMediaPlayer is given the length and no audio bytes
        // are written.
        String path = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), name + ".mp3").getPath();
        ContentValues song = new ContentValues();
        song.put(Media.DISPLAY_NAME, name + ".mp3");
        song.put(Media.TITLE, name);
        song.put(Media.ARTIST, name + " band");
        song.put(Media.MIME_TYPE, "audio/mpeg");
        // This size is what the 1 MiB cutoff of the local list is judged on.
        song.put(Media.SIZE, bytes);
        song.put(Media.DATA, path);
        // Every song gets album id 1, so all of them share one art URI.
        song.put(Media.ALBUM_ID, 1);
        app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, song);
        // 200000 ms makes every song 03:20 long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(200000, 0));
        return path;
    }

    private void press(int key) {
        // A media button reaches BluetoothBoxControl as an explicit broadcast carrying only a
        // key-down event; no key-up is sent.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, BluetoothBoxControl.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        Host.idle(0);
    }

    private static ActivityPlayMusic openPlayer(MainActivity main) {
        Host.idle(0);
        // Clicking the bar's pager starts ActivityPlayMusic, but Robolectric only records the
        // intent, so the screen is built from that intent here.
        main.findViewById(R.id.viewpager).performClick();
        ActivityPlayMusic screen = Robolectric.buildActivity(ActivityPlayMusic.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idle(0);
        return screen;
    }

    private static void click(ActivityPlayMusic screen, int id) {
        screen.findViewById(id).performClick();
        Host.idle(0);
    }

    /** Song name, artist and length as the player screen shows them. */
    private static String texts(ActivityPlayMusic screen) {
        return ((TextView) screen.findViewById(R.id.tv_play_name)).getText() + "|"
                + ((TextView) screen.findViewById(R.id.tv_music_aithor)).getText() + "|"
                + ((TextView) screen.findViewById(R.id.total_Time)).getText();
    }

    /** A finger put down at fraction of the bar's track and lifted there. */
    private static void drag(SeekBar bar, float fraction) {
        // x is the point at fraction along the track between the paddings: 0.5 is its middle and 1
        // its right end.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        Host.idle(0);
    }

    /** What the view draws: its bitmaps, then "|" and each text. */
    private static String drawn(View view) {
        // Draws into an off-screen bitmap of the view's size; a view with zero width or height
        // makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Robolectric's shadow canvas describes the bitmaps drawn by name, and the text it
        // recorded is added after, in drawing order.
        StringBuilder drawn = new StringBuilder(shadowOf(canvas).getDescription());
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            drawn.append('|').append(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return drawn.toString();
    }

    private static void assertIcon(int drawable, ImageView view) {
        // Checks the resource id Robolectric recorded when the drawable was created, so icons are
        // compared by id and not by pixels.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static MediaPlayer player() {
        // Reads MusicService's static mMediaPlayer by reflection, giving whatever player the
        // service holds at that moment, even a released one.
        return ReflectionHelpers.getStaticField(MusicService.class, "mMediaPlayer");
    }

    private static Instrumentation system() {
        // The instrumentation lets tests call lifecycle steps such as pause, resume and destroy
        // directly.
        return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
    }
}
