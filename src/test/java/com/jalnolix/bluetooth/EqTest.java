/*
 * Exercises the equalizer tab through its pager, its arrow buttons and its frequency bars,
 * checking what the StandInSpeaker receives and where the bars are drawn. openEq starts
 * MainActivity, connects if asked, switches to the tab tagged three and returns its view. levels
 * reads each bar's drawn thumb back as decibels through private fields, and touch sends raw touch
 * events to a bar. The eight presets run from 0 to 7, with 7 the user curve: preset bars are
 * disabled and dimmed, while the user curve can be edited and goes to the speaker when the finger
 * is lifted.
 */
package com.jalnolix.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.actions.ibluz.manager.StandInSpeaker;
import com.jalnolix.bluetooth.bean.Prefs;
import com.jalnolix.bluetooth.view.VerticalView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 12: EQ presets by the arrows and the pager, the user curve edited, sent, saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class EqTest {
    /**
     * The seven bars in frequency order, which is also the order of getEqParam and of the expected
     * curves.
     */
    private static final int[] BARS = {R.id.frequency80HzBar, R.id.frequency200HzBar,
            R.id.frequency500HzBar, R.id.frequency1KHzBar, R.id.frequency4KHzBar,
            R.id.frequency8KHzBar, R.id.frequency16KHzBar};
    /**
     * Expected levels for preset 6 (ROCK) and preset 1 (JAZZ), in the order of BARS.
     */
    private static final int[] ROCK = {5, 3, -1, -2, 1, 3, 5};
    private static final int[] JAZZ = {3, 2, 1, 2, -1, 2, 3};

    private StandInSpeaker speaker;
    /**
     * Set by openEq for tests that switch tabs afterwards.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        speaker = Host.prepare();
    }

    private View openEq(boolean connected) {
        main = Host.startMain();
        if (connected) {
            Host.connect(main);
        }
        main.findViewById(R.id.bt_eq).performClick();
        Host.idle(0);
        // Returns the root view of the tab tagged three after idling, so the tab is shown.
        return main.getSupportFragmentManager().findFragmentByTag("three").getView();
    }

    private static void click(View eq, int id) {
        eq.findViewById(id).performClick();
        Host.idle(0);
    }

    /** The levels (dB) where the bars' thumbs are drawn: the top of the track is +12, its bottom -12. */
    private static int[] levels(View eq) {
        int[] levels = new int[BARS.length];
        for (int i = 0; i < BARS.length; i++) {
            View bar = eq.findViewById(BARS[i]);
            // Reads the thumb position and the track geometry from the bar's private point, t_h
            // and centreY fields; renaming those fields breaks this helper.
            int y = ((Point) ReflectionHelpers.getField(bar, "point")).y;
            int half = (Integer) ReflectionHelpers.getField(bar, "t_h");
            int top = (Integer) ReflectionHelpers.getField(bar, "centreY") - half;
            // top maps to +12, centreY to 0 and centreY + half to -12; for example, half 100 with
            // y 50 below top gives 12 - round(6.0) = 6.
            levels[i] = 12 - Math.round((y - top) * 12f / half);
        }
        return levels;
    }

    private static void touch(View eq, int bar, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 10, so only y chooses the level; a y beyond the track, such as 0 or 10000
        // below, is expected to end at the top or bottom.
        eq.findViewById(bar).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void pagerAndArrowsStepThroughTheEightPresetsEndlesslyAndSendEach() {
        View eq = openEq(true);
        assertArrayEquals(new int[7], levels(eq));

        ViewPager pager = (ViewPager) eq.findViewById(R.id.eqviewpager);
        assertTrue(pager.beginFakeDrag());
        // A drag to the left by 70 % of the width moves forward one page, from preset 0 to 1.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        // Lets the pager settle and the page change reach the speaker.
        Host.idle(300);
        assertEquals(1, speaker.getEqMode());
        assertArrayEquals(JAZZ, levels(eq));
        // Presets cannot be edited: the bars are disabled and the settings dimmed to half alpha.
        assertFalse(eq.findViewById(R.id.frequency80HzBar).isEnabled());
        assertEquals(0.5f, eq.findViewById(R.id.eqSettingLayout).getAlpha(), 0f);

        click(eq, R.id.iv_left);
        assertEquals(0, speaker.getEqMode());
        click(eq, R.id.iv_left); // endless: before "normal" comes "user"
        assertEquals(7, speaker.getEqMode());
        assertTrue(eq.findViewById(R.id.frequency80HzBar).isEnabled());
        assertEquals(1f, eq.findViewById(R.id.eqSettingLayout).getAlpha(), 0f);
        // Choosing the user curve sends it, all zero until it is edited.
        assertArrayEquals(new int[7], speaker.getEqParam());

        click(eq, R.id.iv_right); // and after "user" comes "normal"
        assertEquals(0, speaker.getEqMode());
        assertArrayEquals(new int[7], levels(eq));
    }

    @Test
    public void userCurveGoesOutOnReleaseAndIsReadBackOnReturnToTheTab() {
        View eq = openEq(true);
        click(eq, R.id.iv_left);
        touch(eq, R.id.frequency80HzBar, MotionEvent.ACTION_DOWN, 0); // to the top
        // Moving the thumb sends nothing; the curve goes out only on ACTION_UP.
        assertArrayEquals(new int[7], speaker.getEqParam());
        touch(eq, R.id.frequency80HzBar, MotionEvent.ACTION_UP, 0);
        touch(eq, R.id.frequency16KHzBar, MotionEvent.ACTION_DOWN, 10000); // to the bottom
        touch(eq, R.id.frequency16KHzBar, MotionEvent.ACTION_UP, 10000);
        int[] curve = {12, 0, 0, 0, 0, 0, -12};
        assertArrayEquals(curve, speaker.getEqParam());

        // Leaving the tab and coming back must read the curve back in mode 7 rather than reset it.
        main.findViewById(R.id.bt_more).performClick();
        Host.idle(0);
        main.findViewById(R.id.bt_eq).performClick();
        Host.idle(0);
        assertArrayEquals(curve, levels(eq));
        assertTrue(eq.findViewById(R.id.frequency80HzBar).isEnabled());
        assertEquals(7, speaker.getEqMode());
    }

    @Test
    public void withoutSpeakerTheSavedPresetShowsArrowsStepAndPresetBarsRefuseTouches() {
        // Without a speaker, the tab starts on the saved type, 6.
        Prefs.getInstance(RuntimeEnvironment.getApplication()).saveInt("linein_equalizer_type", 6);
        View eq = openEq(false);
        assertArrayEquals(ROCK, levels(eq)); // the preset of the last run
        // The touch to the top is refused, so the levels stay at ROCK.
        touch(eq, R.id.frequency80HzBar, MotionEvent.ACTION_DOWN, 0);
        touch(eq, R.id.frequency80HzBar, MotionEvent.ACTION_UP, 0);
        assertArrayEquals(ROCK, levels(eq));

        // From 6 the right arrow gives 7, the editable user curve; a second press wraps round to 0
        // with flat bars.
        click(eq, R.id.iv_right);
        assertTrue(eq.findViewById(R.id.frequency80HzBar).isEnabled());
        click(eq, R.id.iv_right);
        assertArrayEquals(new int[7], levels(eq));
    }
}
