/*
 * Drives four pages of the More tab under Robolectric: the theme swatches, renaming a connected
 * speaker, About, and the crash log. Every test starts in openMore, which starts the main screen,
 * connects if asked, clicks the More button and then a menu entry, and looks the page up by its
 * child-fragment tag. The speaker object from Host.prepare keeps whatever name the app sends it,
 * and the rename tests read it back. The crash test throws on a new thread and then checks three
 * things: the process was killed, a dated log was written, and CrashActivity shows that log.
 */
package com.jalnolix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actions.ibluz.manager.StandInSpeaker;
import com.jalnolix.bluetooth.bean.Prefs;
import com.jalnolix.bluetooth.util.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Jobs 14 and 15: theme colour, renaming the speaker, About, and the crash log. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Filled by Host.prepare for each test; the rename tests read back through getName the name
     * the app sent.
     */
    private StandInSpeaker speaker;
    /**
     * Set by openMore and read by page, so page can only be called after openMore.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        speaker = Host.prepare();
    }

    @After
    public void tearDown() {
        // JalnolixApp.onCreate installs its handler JVM-wide; before it there is none.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Opens a page of the More tab from its menu entry and returns the page's view. */
    private View openMore(boolean connected, int entry, String tag) {
        // Each click is followed by Host.idle(0), so the fragment change the click starts has run
        // before the next lookup by tag.
        main = Host.startMain();
        if (connected) {
            Host.connect(main);
        }
        main.findViewById(R.id.bt_more).performClick();
        Host.idle(0);
        page("moreChild").findViewById(entry).performClick();
        Host.idle(0);
        // Gives null if the chosen page did not become visible, because page hides pages that are
        // not visible.
        return page(tag);
    }

    private View page(String tag) {
        // The More tab is the top-level fragment tagged four, and its pages live in its child
        // fragment manager, so tags are looked up there and not in the activity's manager.
        Fragment more = main.getSupportFragmentManager().findFragmentByTag("four");
        Fragment page = more.getChildFragmentManager().findFragmentByTag(tag);
        // A page that exists but is hidden gives null, and tests use this with assertNull to show
        // a page was left; a tag that was never added would throw on isVisible.
        return page.isVisible() ? page.getView() : null;
    }

    private int colour(View view) {
        // Works only while the background is a plain ColorDrawable; any other drawable throws
        // ClassCastException here.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void swatchesColourTheBarsAndThePageAndAreSavedAsZt() {
        View zt = openMore(false, R.id.re_subject_color, "zt");
        // The expected colour is taken from the bar2 colour resource, so the check follows that
        // resource rather than a fixed value.
        int bar2 = main.getResources().getColor(R.color.bar2);
        zt.findViewById(R.id.iv_bar2).performClick();
        // One swatch click must give the same colour to the bottom tool bar, linearLayout2 and the
        // theme page's own lin_zt.
        assertEquals(bar2, colour(main.findViewById(R.id.main_buttom_tool_bar)));
        assertEquals(bar2, colour(main.findViewById(R.id.linearLayout2)));
        assertEquals(bar2, colour(zt.findViewById(R.id.lin_zt)));
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        // The chosen colour is saved under key zt; the default 0 would only come back if nothing
        // had been saved.
        assertEquals(bar2, prefs.getInt("zt", 0));

        zt.findViewById(R.id.iv_bar5).performClick(); // a random colour on every click
        int random = colour(main.findViewById(R.id.main_buttom_tool_bar));
        zt.findViewById(R.id.iv_bar5).performClick();
        assertNotEquals(random, colour(main.findViewById(R.id.main_buttom_tool_bar)));
        // What is saved must follow the last random pick, which is read back from the page
        // background.
        assertEquals(colour(zt.findViewById(R.id.lin_zt)), prefs.getInt("zt", 0));
    }

    @Test
    public void okSendsTheNameToTheSpeakerAndReturnsToTheMenu() {
        // Renaming needs a connected speaker, so openMore is asked to connect first.
        View rename = openMore(true, R.id.re_update_name, "updateName");
        ((EditText) rename.findViewById(R.id.et_name)).setText("  Kitchen ");
        // The text set just above, "  Kitchen ", must reach the speaker with its outer spaces
        // trimmed, as "Kitchen".
        rename.findViewById(R.id.iv_ok).performClick();
        Host.idle(0);
        assertEquals("Kitchen", speaker.getName());
        // After OK the menu is shown again and the rename page is hidden, so page gives null for
        // it.
        assertTrue(page("moreChild").isShown());
        assertNull(page("updateName"));
    }

    @Test
    public void blankNameSendsNothingAndLongNameIsCutTo56Bytes() {
        View rename = openMore(true, R.id.re_update_name, "updateName");
        EditText name = (EditText) rename.findViewById(R.id.et_name);
        // A name of only spaces counts as blank: nothing reaches the speaker and the rename page
        // stays open.
        name.setText("   ");
        rename.findViewById(R.id.iv_ok).performClick();
        Host.idle(0);
        assertNull(speaker.getName());
        assertTrue(rename.isShown());

        // Sixty ASCII characters take sixty bytes, so the speaker must receive only the first 56.
        String sixty = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWX";
        name.setText(sixty);
        // The keyboard's Done action must submit the name just as the OK button does.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle(0);
        assertEquals(sixty.substring(0, 56), speaker.getName());
        assertTrue(page("moreChild").isShown());
    }

    @Test
    public void aboutShowsTheVersionAndBackReturnsToTheMenu() {
        View about = openMore(false, R.id.re_about, "about");
        // The version text shown on the About page is expected to be 1.0 in the test build.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_ver)).getText().toString());
        about.findViewById(R.id.iv_back).performClick();
        Host.idle(0);
        assertTrue(page("moreChild").isShown());
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheDatedLogWhichCrashActivityShows() throws Exception {
        Host.startMain();
        // An exception thrown on a new thread reaches the default uncaught-exception handler; join
        // waits until that handler has run.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("lamp exploded");
        });
        thread.start();
        thread.join();
        // The handler ends by killing its own process; Robolectric's ShadowProcess records the
        // kill instead of doing it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The log name is rebuilt here from today's date in yyyy-MM-dd form, inside the app's disk
        // cache directory.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        File log = new File(Utils.getDiskCacheDir(RuntimeEnvironment.getApplication()), "bluex(" + date + ").log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The log must begin with the exception's toString, which is its class name and message;
        // if it doesn't, the whole text becomes the failure message.
        assertTrue(text, text.startsWith("java.lang.IllegalStateException: lamp exploded"));

        // CrashActivity gets the log text in the extra str and must show it unchanged in
        // textView1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashActivity.class).putExtra("str", text);
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
        assertEquals(text, ((TextView) crash.findViewById(R.id.textView1)).getText().toString());
    }
}
