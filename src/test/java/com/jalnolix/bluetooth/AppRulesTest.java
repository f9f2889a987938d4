/*
 * Checks rules that the other tests and the app rely on, each test starting from the state
 * Host.prepare resets. LrcProcess is driven through readLyrics, which waits for the reading to end
 * and drains the main looper, so the handler's reports have arrived before the lines are checked.
 * Prefs round-trips a play list by key. MainActivity is recreated through Robolectric's controller
 * and its fragment managers are counted. The compiled R constants are compared with the numbers in
 * the R.java that the build generates.
 */
package com.jalnolix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.actions.ibluz.manager.BluzManagerData.PListEntry;
import com.jalnolix.bluetooth.bean.LrcProcess;
import com.jalnolix.bluetooth.bean.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Rules the jobs rest on: lyrics files, cached play lists, pages kept over recreation, pinned resource numbers. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    @Before
    public void setUp() {
        // Resets the app's static state and binds MusicService, so no test sees another test's
        // connection, lists or player.
        Host.prepare();
    }

    /** Runs LrcProcess on a song path and returns the lines read; the handler's reports go to what. */
    private static List<LrcProcess.LrcContent> readLyrics(String songPath, final List<Integer> what) throws Exception {
        // The handler runs on the main looper, so messages sent to it wait until Host.idle drains
        // that looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what.add(msg.what);
            }
        };
        LrcProcess process = new LrcProcess(songPath, handler);
        // Blocks until the reading is done, so getLrcList below sees the whole file.
        process.join();
        // Delivers the posted reports into what; without this the list would still be empty when
        // it is checked.
        Host.idle(0);
        return process.getLrcList();
    }

    @Test
    public void lyricsAreReadFromTheLrcBesideTheSong() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "song.lrc"))) {
            // Times are minutes:seconds.hundredths turned into milliseconds: 00:01.50 gives 1500
            // and 01:02.03 gives 60000 + 2000 + 30 = 62030; the [ti:] tag line is not counted as a
            // lyric.
            out.write("[ti:Song]\n[00:01.50]First line\n[01:02.03]Second line\n".getBytes(StandardCharsets.US_ASCII));
        }
        List<Integer> what = new ArrayList<>();
        // The song path ends in .mp3 while the file written ends in .lrc, so the lyrics are found
        // under the song's name with the other extension.
        List<LrcProcess.LrcContent> lines = readLyrics(new File(dir, "song.mp3").getPath(), what);
        assertEquals(2, lines.size());
        assertEquals("First line", lines.get(0).getContent());
        assertEquals(1500, lines.get(0).getTime());
        assertEquals(62030, lines.get(1).getTime());
        // A successful read sends exactly one report, 100.
        assertEquals(List.of(100), what);

        what.clear();
        // No none.lrc exists, so the list is empty and the report is 101, never 100.
        assertTrue(readLyrics(new File(dir, "none.mp3").getPath(), what).isEmpty());
        assertTrue(what.contains(101));
        assertFalse(what.contains(100));
    }

    @Test
    public void aLyricLineWithSeveralTimesIsShownAtEachInTimeOrder() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Files.write(new File(dir, "chorus.lrc").toPath(),
                "[00:01.00][00:20.00]Chorus\n[00:10.00]Verse\n".getBytes(StandardCharsets.US_ASCII));
        // A line with two stamps becomes two entries, and all entries are sorted by time, so Verse
        // at 10000 sits between the two Chorus entries.
        List<LrcProcess.LrcContent> lines = readLyrics(new File(dir, "chorus.mp3").getPath(), new ArrayList<Integer>());
        StringBuilder read = new StringBuilder();
        for (LrcProcess.LrcContent line : lines) {
            read.append(line.getTime()).append(' ').append(line.getContent()).append('|');
        }
        assertEquals("1000 Chorus|10000 Verse|20000 Chorus|", read.toString());
    }

    @Test
    public void playListIsKeptPerSource() {
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        ArrayList<PListEntry> card = new ArrayList<>();
        PListEntry entry = new PListEntry();
        entry.index = 3;
        entry.name = "track.mp3";
        entry.artist = "Artist";
        card.add(entry);
        // Stores the list under "music_plist"; each source is stored under a key of its own.
        prefs.storeComplexDataInPreference("music_plist", card);

        @SuppressWarnings("unchecked")
        List<PListEntry> back = (List<PListEntry>) prefs.getComplexDataInPreference("music_plist");
        assertEquals(1, back.size());
        assertEquals(3, back.get(0).index);
        assertEquals("track.mp3", back.get(0).name);
        // Nothing was stored under the other source's key, so reading it yields null rather than
        // the card's list.
        assertNull(prefs.getComplexDataInPreference("uhost_plist"));
    }

    @Test
    public void recreationKeepsTheTabAndItsPagesWithoutDuplicates() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Switches to the tab tagged four before recreating, so the restore of a tab other than
        // the first is what gets checked.
        controller.get().findViewById(R.id.bt_more).performClick();
        Host.idle(0);
        MainActivity again = controller.recreate().get();
        Host.idle(0);
        // Two top-level fragments, the first tab and the one shown; pages re-added on top of the
        // restored ones would raise this count.
        assertEquals(2, again.getSupportFragmentManager().getFragments().size());
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("four").isVisible());
        FeatureFragment feature = (FeatureFragment) again.getSupportFragmentManager().findFragmentByTag("one");
        // The first tab holds exactly one child page after the restore.
        assertEquals(1, feature.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void everyPinnedResourceKeepsItsNumberInR() throws Exception {
        // Reads the R.java that aapt wrote into target/aapt-r; if the file is absent the read
        // throws and the test fails.
        String generated = new String(Files.readAllBytes(Paths.get("target/aapt-r/R.java")), StandardCharsets.UTF_8);
        // Group 1 matches a nested class header such as class id {, and groups 2 and 3 a field
        // with its hex value; fields with decimal values and int[] arrays do not match and are
        // skipped.
        Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+)=(0x[0-9a-f]+);").matcher(generated);
        String type = null;
        int checked = 0;
        while (m.find()) {
            // A class header sets the type for the fields that follow it, up to the next header.
            if (m.group(1) != null) {
                type = m.group(1);
                continue;
            }
            // Looks up the same field in the compiled R$type class by reflection; a missing class
            // or field throws and fails the test.
            Field field = Class.forName("com.jalnolix.bluetooth.R$" + type).getField(m.group(2));
            // Integer.decode accepts the 0x prefix, and the message names type.field, so a number
            // that moved can be found at once.
            assertEquals(type + "." + m.group(2), Integer.decode(m.group(3)).intValue(), field.getInt(null));
            checked++;
        }
        // Guards against a file or pattern that matches little or nothing, which would otherwise
        // pass without checking anything.
        assertTrue(checked > 300);
    }
}
