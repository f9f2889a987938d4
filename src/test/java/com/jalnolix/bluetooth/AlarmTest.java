/*
 * Robolectric tests that drive the alarm screen of MainActivity against the speaker object from
 * Host. Each test opens the life assistant page with alarms already on the speaker, acts through
 * clicks, taps, swipes and item clicks, and runs the main looper with Host.idle. It then checks
 * both the rows shown and the alarms the speaker ends up holding. Views are found only among those
 * shown, so a null result means that page is not on screen, and describe turns an alarm into one
 * string so it can be compared whole.
 */
package com.jalnolix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.actions.ibluz.manager.StandInSpeaker;
import com.jalnolix.bluetooth.bean.Prefs;
import com.jalnolix.bluetooth.view.SwitcherView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 13: alarms on the life assistant page (More, mode 8). A tall screen shows every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class AlarmTest {
    /**
     * Toast text expected when a section cannot take another alarm.
     */
    private static final String HINT = "No more timers of this kind can be added";
    private StandInSpeaker speaker;
    private MainActivity main;

    @Before
    public void setUp() {
        // A new speaker for each test, so alarms and rings do not carry over.
        speaker = Host.prepare();
    }

    @Test
    public void lifeAssistantAsksForMode8AndListsTheSpeakersAlarmsInFiveSections() {
        // Types 8 and 3 land under Lamp on timer and Alarm; the other sections show only their
        // titles.
        open(alarm(2, 8, 7, 5, "0111110"), alarm(1, 3, 21, 30, "0000000"));
        assertEquals(8, speaker.getMode());
        assertEquals(Arrays.asList("Music on timer", "Music off timer", "Lamp on timer", "07:05",
                "Lamp off timer", "Alarm", "21:30"), rows());
        // An alarm with no repeat days shows as Once.
        assertEquals("Once", text(row("21:30").findViewById(R.id.tv_repeat)));
        assertEquals(View.GONE, row("07:05").findViewById(R.id.tv_r7).getVisibility());
        assertEquals(View.VISIBLE, row("07:05").findViewById(R.id.tv_r1).getVisibility());
    }

    @Test
    public void addMakesAnAlarmNowForEveryDayThatTheEditorSetsAndOkSends() {
        speaker.addRing(3, 1, "Bell");
        speaker.addRingFolder("Nature", 4);
        speaker.addRing(4, 7, "Birds");
        speaker.addRing(1, 2, "Card song");
        speaker.addRing(0, 3, "USB song");
        // With a channel saved, FM radio is offered as a kind.
        Prefs.getInstance(RuntimeEnvironment.getApplication()).saveString("bd0_channel_", "101700-87500");
        open(alarm(1, 3, 6, 0, "1111111"), alarm(3, 8, 7, 0, "1111111"));
        click(row("Alarm").findViewById(R.id.iv_clock_kd_add));
        assertEquals("Alarm", text(on(R.id.tv_title)));
        TimePicker picker = on(R.id.timePicker1);
        // A new alarm starts from the current hour.
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), (int) picker.getHour());
        assertEquals("Sun  Mon  Tue  Wed  Thu  Fri  Sat", text(on(R.id.tv_day)));
        picker.setHour(6);
        picker.setMinute(45);
        click(on(R.id.re_repeat));
        // A tap near the left end turns a day switch off and one near x 90 turns it on.
        tap(on(R.id.sw_sun), 5);
        click(on(R.id.iv_sub));
        assertEquals("Mon  Tue  Wed  Thu  Fri  Sat", text(on(R.id.tv_day)));
        click(on(R.id.re_type));
        Spinner spinner = on(R.id.spinner1);
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            kinds.add((String) spinner.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList("Ring tone", "Nature", "Card songs", "USB drive songs", "FM radio"), kinds);
        spinner.setSelection(kinds.indexOf("Nature"));
        // Lets the selection callback fill the ring list for the chosen kind.
        Host.idle(0);
        ListView rings = on(R.id.music_listview);
        assertEquals("Birds", text(rings.getChildAt(0).findViewById(R.id.tv_name)));
        rings.performItemClick(rings.getChildAt(0), 0, 0);
        click(on(R.id.iv_choose));
        assertEquals("Birds", text(on(R.id.tv_music)));
        click(on(R.id.iv_ok));
        Host.idle(600);
        assertTrue(rows().contains("06:45"));
        // The new alarm takes index 2, the gap between 1 and 3, with Nature's folder 4 and Birds'
        // id 7, and Sunday off.
        assertEquals("2 06:45 ring 4/7 on [false, true, true, true, true, true, true]",
                describe(speaker.getAlarms().get(1)));
    }

    @Test
    public void fmRadioChosenWithOneRingFolderMakesAnFmAlarm() {
        speaker.addRingFolder("Nature", 4);
        speaker.addRing(4, 7, "Birds");
        Prefs.getInstance(RuntimeEnvironment.getApplication()).saveString("bd0_channel_", "101700-87500");
        open();
        click(row("Alarm").findViewById(R.id.iv_clock_kd_add));
        click(on(R.id.re_type));
        Spinner spinner = on(R.id.spinner1);
        // FM radio stays the last kind even with only one ring folder.
        assertEquals("FM radio", spinner.getItemAtPosition(spinner.getCount() - 1));
        spinner.setSelection(spinner.getCount() - 1);
        Host.idle(0);
        ListView rings = on(R.id.music_listview);
        rings.performItemClick(rings.getChildAt(0), 0, 0);
        click(on(R.id.iv_choose));
        click(on(R.id.iv_ok));
        Host.idle(600);
        // The ring id expected is the number after the dash in the value saved under bd0_channel_.
        assertTrue(describe(speaker.getAlarms().get(0)).contains(" ring 2/87500 "));
    }

    @Test
    public void ringOfAFolderTheSpeakerNoLongerReportsOpensOnTheFirstKind() {
        speaker.addRing(3, 1, "Bell");
        // Ring type 5 matches no folder the speaker reported.
        open(alarm(1, 5, 7, 0, "1111111"));
        ListView list = on(R.id.listView2);
        list.performItemClick(row("07:00"), rows().indexOf("07:00"), 0);
        Host.idle(0);
        click(on(R.id.re_type));
        assertEquals("Ring tone", ((Spinner) on(R.id.spinner1)).getSelectedItem());
    }

    @Test
    public void fullSectionShowsTheHintInsteadOfTheEditor() {
        // Both adds end in the hint toast, two toasts in all, and no time picker opens.
        open(alarm(1, 10, 7, 0, "1111111"), alarm(2, 3, 6, 0, "1111111"), alarm(3, 5, 6, 30, "1111111"));
        click(row("Music on timer").findViewById(R.id.iv_clock_kd_add));
        assertEquals(HINT, ShadowToast.getTextOfLatestToast());
        click(row("Alarm").findViewById(R.id.iv_clock_kd_add));
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(on(R.id.timePicker1));
    }

    @Test
    public void switchTurnsOffAndSwipeDeletesButNotAHeader() {
        open(alarm(1, 3, 6, 0, "1111111"), alarm(2, 9, 23, 0, "1111111"));
        // A tap at x 5 on the row's switch turns the alarm off on the speaker.
        tap(row("06:00").findViewById(R.id.switcherview), 5);
        Host.idle(600);
        assertFalse(speaker.getAlarms().get(0).state);
        // A title row does not move, while an alarm row slides right.
        assertEquals(0f, swipe("Alarm").getTranslationX(), 0);
        assertTrue(swipe("23:00").getTranslationX() > 0);
        // Long enough for the slide, the collapse and the speaker's update.
        Host.idle(1000);
        assertEquals(1, speaker.getAlarms().size());
        assertEquals(1, speaker.getAlarms().get(0).index);
        assertFalse(rows().contains("23:00"));
    }

    @Test
    public void daySwitchDrawsTheOnImageWhenOnAndTheOffImageWhenOffWithItsOwnOrGivenImages() {
        open();
        click(row("Alarm").findViewById(R.id.iv_clock_kd_add));
        click(on(R.id.re_repeat));
        SwitcherView sunday = on(R.id.sw_sun);
        // The canvas description names each bitmap drawn by its resource.
        assertTrue(drawn(sunday).contains("/m_switch_on "));
        tap(sunday, 5);
        assertTrue(drawn(sunday).contains("/m_switch_off "));
        // Images given here replace the switch's own on and off images.
        sunday.setImageResource(R.drawable.s_switch1_press, R.drawable.s_switch2_press);
        tap(sunday, 90);
        assertTrue(drawn(sunday).contains("/s_switch1_press "));
        tap(sunday, 5);
        assertTrue(drawn(sunday).contains("/s_switch2_press "));
    }

    /** The bitmaps a view draws. */
    private static String drawn(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    @Test
    public void tapEditsTheAlarmFromItsOwnTimeAndDays() {
        open(alarm(2, 8, 7, 5, "0100010"));
        ListView list = on(R.id.listView2);
        list.performItemClick(row("07:05"), rows().indexOf("07:05"), 0);
        Host.idle(0);
        assertEquals("Lamp on timer", text(on(R.id.tv_title)));
        // A lamp alarm's editor has no ring type row.
        assertNull(on(R.id.re_type));
        TimePicker picker = on(R.id.timePicker1);
        assertEquals(7, (int) picker.getHour());
        // Every day but Saturday is followed by two spaces, so Monday and Friday give "Mon  Fri
        // ".
        assertEquals("Mon  Fri  ", text(on(R.id.tv_day)));
        picker.setHour(8);
        click(on(R.id.re_repeat));
        tap(on(R.id.sw_sat), 90);
        click(on(R.id.iv_sub));
        assertEquals("Mon  Fri  Sat", text(on(R.id.tv_day)));
        click(on(R.id.iv_ok));
        Host.idle(600);
        assertEquals(1, speaker.getAlarms().size());
        // Hour and Saturday change; index, type 8 and ring id 0 stay as they were.
        assertEquals("2 08:05 ring 8/0 on [false, true, false, false, false, true, true]",
                describe(speaker.getAlarms().get(0)));
        assertTrue(rows().contains("08:05"));
    }

    @Test
    public void editorRecreatedWithTheScreenKeepsTheAlarmItEdits() {
        open(alarm(2, 8, 7, 5, "0100010"));
        ((ListView) on(R.id.listView2)).performItemClick(row("07:05"), rows().indexOf("07:05"), 0);
        Host.idle(0);
        // Robolectric's shadow holds the controller that started the activity; recreate builds a
        // new instance.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        main = (MainActivity) screen.recreate().get();
        Host.idle(0);
        click(on(R.id.re_repeat));
        click(on(R.id.iv_sub));                 // the days taken as the repeat page shows them
        assertEquals("Mon  Fri  ", text(on(R.id.tv_day)));
        click(on(R.id.iv_ok));
        Host.idle(600);
        // The recreated editor must keep the original time and days.
        assertEquals("2 07:05 ring 8/0 on [false, true, false, false, false, true, false]",
                describe(speaker.getAlarms().get(0)));
    }

    @Test
    public void ringingOpensTheDialogWhoseSnoozeOffAndBackReachTheSpeaker() {
        main = Host.startMain();
        Host.connect(main);
        speaker.ringAlarm();
        Host.idle(100);
        assertNotNull(on(R.id.listView2));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // The positive button snoozes (state 2); the negative button and Back both end in state 0.
        assertEquals(2, speaker.getAlarmState());
        assertEquals("Alarm snoozed", ShadowToast.getTextOfLatestToast());
        speaker.ringAlarm();
        Host.idle(100);
        // The same dialog is shown again on the next ring.
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        assertEquals(0, speaker.getAlarmState());
        speaker.ringAlarm();
        Host.idle(100);
        dialog.onBackPressed();
        Host.idle(100);
        assertEquals(0, speaker.getAlarmState());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backReturnsFromEachEditorPageAndFromTheListToTheMoreMenu() {
        speaker.addRing(3, 1, "Bell");
        open();
        click(row("Alarm").findViewById(R.id.iv_clock_kd_add));
        click(on(R.id.re_repeat));
        tap(on(R.id.sw_sun), 5);
        click(on(R.id.iv_back));
        assertEquals("Sun  Mon  Tue  Wed  Thu  Fri  Sat", text(on(R.id.tv_day)));
        click(on(R.id.re_type));
        assertNotNull(on(R.id.spinner1));
        click(on(R.id.iv_back));
        assertNotNull(on(R.id.timePicker1));
        click(on(R.id.iv_back));
        assertNotNull(on(R.id.listView2));
        click(on(R.id.iv_back));
        assertNotNull(on(R.id.re_life_assistant));
        // Backing out of the editor never adds an alarm.
        assertTrue(speaker.getAlarms().isEmpty());
    }

    // ---- helpers ----

    /** Connected, the speaker holding these alarms: More, life assistant. */
    private void open(AlarmEntry... alarms) {
        main = Host.startMain();
        Host.connect(main);
        // Set after connecting and before the page opens, so they are there when it loads.
        for (AlarmEntry entry : alarms) {
            BaseActivity.mBluzManager.getAlarmManager(null).set(entry);
        }
        click(main.findViewById(R.id.bt_more));
        main.findViewById(R.id.re_life_assistant).performClick();
        // Lets the page's request to the speaker and the list update run.
        Host.idle(100);
    }

    /** An alarm that is on; days from Sunday, '1' repeats. */
    private static AlarmEntry alarm(int index, int type, int hour, int minute, String days) {
        AlarmEntry entry = new AlarmEntry();
        entry.index = index;
        entry.ringType = type;
        entry.hour = hour;
        entry.minute = minute;
        entry.state = true;
        // Index 0 is Sunday; days must have at least seven characters.
        for (int i = 0; i < 7; i++) {
            entry.repeat[i] = days.charAt(i) == '1';
        }
        return entry;
    }

    private static String describe(AlarmEntry e) {
        // For example "2 06:45 ring 4/7 on [false, true, ...]": index, time, ring type/id, state,
        // repeat days.
        return String.format("%d %02d:%02d ring %d/%d %s %s", e.index, e.hour, e.minute, e.ringType,
                e.ringId, e.state ? "on" : "off", Arrays.toString(e.repeat));
    }

    private static void click(View view) {
        view.performClick();
        // Runs whatever the click posted before the next step.
        Host.idle(0);
    }

    /** The shown view with this id, or null. */
    @SuppressWarnings("unchecked")
    private <T extends View> T on(int id) {
        return (T) find(main.getWindow().getDecorView(), id);
    }

    private static View find(View view, int id) {
        // Depth first; isShown skips views on hidden pages, so the first visible match wins.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The alarm list's rows as shown: section titles and alarm times. */
    private List<String> rows() {
        ListView list = on(R.id.listView2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.tv_title);
            // Title rows carry tv_title and alarm rows tv_time.
            rows.add(text(title != null ? title : list.getChildAt(i).findViewById(R.id.tv_time)));
        }
        return rows;
    }

    private View row(String text) {
        // Counts only rows laid out on screen, which is why the class asks for a tall screen; an
        // unknown text gives index -1 and so null.
        return ((ListView) on(R.id.listView2)).getChildAt(rows().indexOf(text));
    }

    /** A finger across the row shown with this text, left to right; returns the row. */
    private View swipe(String text) {
        ListView list = on(R.id.listView2);
        View row = row(text);
        float y = row.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        // Down at 10, moves to 100 and 250, up at 250: a 240 px drag with no speed left at the
        // end.
        float[] xs = {10, 100, 250, 250};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, actions[i], xs[i], y, 0));
        }
        return row;
    }

    /** A finger down and up at x on a view. */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // y 5 lies inside the view; both events share the down time, 50 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
