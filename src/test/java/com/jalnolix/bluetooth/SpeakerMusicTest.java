package com.jalnolix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData.PListEntry;
import com.actions.ibluz.manager.StandInSpeaker;
import com.jalnolix.bluetooth.bean.LrcProcess;
import com.jalnolix.bluetooth.util.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Job 8: the speaker's card and USB music; job 10: the line-in page. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerMusicTest {
    private StandInSpeaker speaker;
    private MainActivity main;

    @Before
    public void setUp() {
        speaker = Host.prepare();
        main = Host.startMain();
        Host.connect(main);
    }

    private Fragment page(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag("one")
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    private ListView list() {
        return (ListView) page("remoteMusic").getView().findViewById(R.id.music_listview);
    }

    private String row(int position) {
        // Reads the PListEntry name through the adapter, so the result reflects the search filter
        // as well as what has loaded.
        return ((PListEntry) list().getAdapter().getItem(position)).name;
    }

    private String progress() {
        // Takes the newest dialog shown, which for the music page is its loading ProgressDialog;
        // its message carries the song and loaded counts.
        return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** A tap, then the looper runs on for a frame (the player's album picture turns while music plays). */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Host.idle(20);
    }

    /** The lyric line LrcView shows, once the lyrics reader threads have handed theirs over. */
    private static String lyric(ActivityPlaySDMusic player) throws InterruptedException {
        Host.idle(20);
        // Every live LrcProcess thread is joined, so lyrics read off the main thread are in before
        // drawing; the idles on either side let their hand-over run on the main looper.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof LrcProcess) {
                thread.join();
            }
        }
        Host.idle(20);
        Canvas canvas = new Canvas();
        player.findViewById(R.id.musicLyricView).draw(canvas);
        // The last text drawn on the canvas is taken as the line the view currently shows.
        return shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1).text;
    }

    private static String text(ActivityPlaySDMusic player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void cardListIsFetchedInPagesSearchedAndSelectedAndTheBarFollows() {
        // Twenty-three tracks on source 1, the card, make the list arrive in pages, and the loaded
        // count has to reach 23.
        for (int i = 1; i <= 23; i++) {
            speaker.addTrack(1, "Song " + i, "Artist", 180000);
        }
        speaker.setCardInserted(true);
        Host.idle(0);
        tap(main, R.id.re_sd);
        assertEquals(1, speaker.getMode());
        // The loading dialog is already hidden once the first tap has settled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Songs: 23\nLoaded: 23", progress());
        assertEquals("Song 23", row(22));

        EditText search = (EditText) page("remoteMusic").getView().findViewById(R.id.et_search);
        // The filter keeps "Song 2" and "Song 20" to "Song 23", which is five rows.
        search.setText("Song 2");
        assertEquals(5, list().getCount());
        // Row 1 of the filtered list is Song 20; the speaker's index is 1-based, so it plays 20,
        // while the bar pager is 0-based and shows page 19.
        list().performItemClick(null, 1, 0);
        Host.idle(0);
        assertEquals(20, speaker.getPlayingIndex());
        assertEquals(ActivityPlaySDMusic.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ViewPager bar = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(19, bar.getCurrentItem());
        // A filter with no match empties the list, and clearing the text brings back all 23 rows.
        search.setText("zzz");
        assertEquals(0, list().getCount());
        search.setText("");
        assertEquals(23, list().getCount());

        // The same offset works the other way: bar page 3 plays index 4.
        bar.setCurrentItem(3);
        Host.idle(0);
        assertEquals(4, speaker.getPlayingIndex());
        tap(main, R.id.iv_play_state);
        assertFalse(speaker.isPlaying());
        tap(main, R.id.iv_menu_list);
        // The play-list sheet lives under "REMOMUSIC" in the activity's own manager; its row 0
        // plays index 1 and moves the bar to page 0.
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("REMOMUSIC")).getDialog();
        ((ListView) dialog.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        Host.idle(0);
        assertEquals(1, speaker.getPlayingIndex());
        assertEquals(0, bar.getCurrentItem());
        // iv_loop in the sheet sets the speaker's loop mode just as the player's button does.
        dialog.findViewById(R.id.iv_loop).performClick();
        assertEquals(1, speaker.getLoopMode());
    }

    @Test
    public void pagingCutOffByAPauseGoesOnAtResume() {
        for (int i = 1; i <= 23; i++) {
            speaker.addTrack(1, "Song " + i, "Artist", 180000);
        }
        speaker.setCardInserted(true);
        Host.idle(0);
        main.findViewById(R.id.re_sd).performClick();
        // Runs one task at a time until at least ten rows are in, so the pause lands in the middle
        // of fetching; Host.idle would have run every page first.
        while (page("remoteMusic") == null || list().getCount() < 10) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Instrumentation system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        system.callActivityOnPause(main);       // the screen goes off while the pages come in
        Host.idle(0);
        // After resume, fetching must carry on to all 23 rows and then close the dialog.
        system.callActivityOnResume(main);
        Host.idle(0);
        assertEquals(23, list().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playerControlsShakeLoopVolumeAndLyrics() throws Exception {
        // Source 2 is the USB stick; the first track carries its own lyric text and the second has
        // none.
        speaker.addTrack(2, "One", "One", "A", 180000, "[00:00.00]Sung by the speaker");
        speaker.addTrack(2, "Two", "Two", "B", 180000, null);
        // A phone-side Two.lrc supplies lyrics for the track that gets none from the speaker.
        File lrc = new File(Utils.isLrcExists(main), "Two.lrc");
        Files.write(lrc.toPath(), "[00:00.00]Kept on the phone".getBytes(StandardCharsets.UTF_8));
        speaker.setUhostPlugged(true);
        Host.idle(0);
        tap(main, R.id.re_up);
        list().performItemClick(null, 1, 0);
        Host.idle(0);
        // The album picture turns while music plays: frames run as the clock moves, not at once.
        ShadowChoreographer.setPaused(true);
        ActivityPlaySDMusic player = Robolectric.buildActivity(ActivityPlaySDMusic.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idle(20);
        assertEquals("Two", text(player, R.id.tv_play_name));
        // "Two" has no speaker lyrics, so the line shown comes from the phone file.
        assertEquals("Kept on the phone", lyric(player));

        // Next from the last track wraps to index 1.
        tap(player, R.id.iv_next);
        assertEquals(1, speaker.getPlayingIndex());
        assertEquals("One", text(player, R.id.tv_play_name));
        assertEquals("Sung by the speaker", lyric(player));
        // An accelerometer reading of 20 on x counts as a shake and skips to the next track, index
        // 2.
        ShakeListener.getShake(player).onSensorChanged(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {20, 0, 0}).build());
        Host.idle(20);
        assertEquals(2, speaker.getPlayingIndex());
        tap(player, R.id.iv_previous);
        assertEquals(1, speaker.getPlayingIndex());

        tap(player, R.id.iv_play_state);
        assertFalse(speaker.isPlaying());
        tap(player, R.id.iv_play_state);
        assertTrue(speaker.isPlaying());

        // iv_loop steps the loop mode through 1, then 3, then back to 0.
        for (int loop : new int[] {1, 3, 0}) {
            tap(player, R.id.iv_loop);
            assertEquals(loop, speaker.getLoopMode());
        }
        player.findViewById(R.id.iv_max).performClick();
        // iv_max sets the top volume, 31.
        assertEquals(31, speaker.getVolume());
        // A volume change made on the speaker side must reach the seek bar.
        speaker.setVolume(12);
        Host.idle(20);
        assertEquals(12, ((SeekBar) player.findViewById(R.id.volume_SeekBar)).getProgress());
    }

    @Test
    public void playListSheetShownWhileThePlayerIsRecreatedStillSelects() {
        speaker.addTrack(1, "One", "A", 180000);
        speaker.addTrack(1, "Two", "B", 180000);
        speaker.setCardInserted(true);
        Host.idle(0);
        tap(main, R.id.re_sd);
        list().performItemClick(null, 1, 0);
        Host.idle(0);
        ActivityPlaySDMusic player = Robolectric.buildActivity(ActivityPlaySDMusic.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idle(20);
        // The play-list sheet is opened before the player is recreated; the restored sheet must
        // still select tracks and set the loop mode on the new screen.
        tap(player, R.id.iv_menu_list);
        player.recreate();
        Host.idle(20);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ListView) sheet.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        Host.idle(0);
        assertEquals(1, speaker.getPlayingIndex());
        sheet.findViewById(R.id.iv_loop).performClick();
        assertEquals(1, speaker.getLoopMode());
    }

    @Test
    public void listIsKeptPerSourceReadBackForTheSameSpeakerAndFetchedForAnother() {
        for (int i = 1; i <= 3; i++) {
            speaker.addTrack(1, "Card " + i, "A", 180000);
        }
        speaker.addTrack(2, "Stick 1", "B", 180000);
        speaker.setCardInserted(true);
        speaker.setUhostPlugged(true);
        Host.idle(0);
        // The first visit to the card fetches its list, so the dialog reports the counts.
        tap(main, R.id.re_sd);
        assertEquals("Songs: 3\nLoaded: 3", progress());

        page("remoteMusic").getView().findViewById(R.id.iv_back).performClick();
        // The stick keeps a separate list: one row, with the title set to the up string.
        tap(main, R.id.re_up);
        assertEquals(1, list().getCount());
        assertEquals("Stick 1", row(0));
        assertEquals(main.getString(R.string.up), ((TextView) page("remoteMusic").getView().findViewById(R.id.tv_title)).getText());

        page("remoteMusic").getView().findViewById(R.id.iv_back).performClick();
        tap(main, R.id.re_sd);
        // Returning to the card on the same speaker shows only the preparation message, because
        // the three rows are read back instead of fetched.
        assertEquals(main.getString(R.string.music_preparation_message), progress());
        assertEquals(3, list().getCount());
        assertEquals("Card 3", row(2));

        // Reconnecting to a different device address makes the card list be fetched again, so the
        // count message returns.
        BaseActivity.iBluzDevice.disconnect(BaseActivity.iBluzDevice.getConnectedDevice());
        Host.idle(0);
        BaseActivity.iBluzDevice.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
        Host.idle(0);
        assertEquals("Songs: 3\nLoaded: 3", progress());
        assertEquals(3, list().getCount());
    }

    @Test
    public void lineInPageOpensFromItsEntryAndBackLeavesIt() {
        assertFalse(main.findViewById(R.id.re_aux).isShown());
        speaker.setLineInPlugged(true);
        Host.idle(0);
        tap(main, R.id.re_aux);
        // Line-in is mode 3, and linearLayout2 is hidden while the aux page shows.
        assertEquals(3, speaker.getMode());
        assertTrue(page("aux").isVisible());
        assertFalse(main.findViewById(R.id.linearLayout2).isShown());
        // Back leaves the aux page and shows both the entry and linearLayout2 again.
        page("aux").getView().findViewById(R.id.iv_back).performClick();
        Host.idle(0);
        assertTrue(main.findViewById(R.id.re_aux).isShown());
        assertTrue(main.findViewById(R.id.linearLayout2).isShown());
    }
}
