package com.jalnolix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.manager.StandInSpeaker;
import com.jalnolix.bluetooth.view.RadioView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job 9: FM radio (mode 4), from the FM entry of the music tab. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private StandInSpeaker speaker;
    private MainActivity main;

    @Before
    public void setUp() {
        speaker = Host.prepare();
        speaker.setFmSupported(true);
        main = Host.startMain();
    }

    private void openRadio() {
        Host.connect(main);
        main.findViewById(R.id.re_fm).performClick();
        Host.idle(0);
        // Checking mode 4 here makes every test that opens the radio fail early if the FM entry
        // did not switch the speaker.
        assertEquals(4, speaker.getMode());
    }

    private Fragment radio() {
        // The fragment is looked up again on each call, so after a recreate this returns the new
        // radio fragment, not the destroyed one.
        return main.getSupportFragmentManager().findFragmentByTag("one")
                .getChildFragmentManager().findFragmentByTag("radio");
    }

    private View view(int id) {
        return radio().getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        Host.idle(0);
    }

    private String frequency() {
        return ((TextView) view(R.id.tv_frequency)).getText().toString();
    }

    private void dial(float x) {
        // A down and an up at the same x make one tap on the dial; y stays at 10 and the tests
        // vary only x.
        view(R.id.radioView1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        view(R.id.radioView1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        Host.idle(0);
    }

    /** The rows of the liked list dialog, which iv_r_list opens. */
    private ListView likedRows() {
        click(R.id.iv_r_list);
        // The dialog fragment sits in the radio fragment's child manager under "LIKE", not in the
        // activity's; the tests also check there that it has gone.
        DialogFragment dialog = (DialogFragment) radio().getChildFragmentManager().findFragmentByTag("LIKE");
        return (ListView) dialog.getDialog().findViewById(R.id.listView1);
    }

    private static String row(ListView rows, int position) {
        // Asks the adapter for a fresh row view instead of reading a laid-out child, so it does
        // not depend on the dialog list having been measured.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void bandsByArrowsAndPagerTuningByStepsAndDialWithinTheBand() {
        openRadio();
        // Band 0 opens on its lowest channel; a left step there stays on 87500, and a right step
        // adds 0.1MHz.
        assertEquals("87.5MHz", frequency());
        click(R.id.iv_left);
        assertEquals(87500, speaker.getChannel());
        click(R.id.iv_right);
        assertEquals("87.6MHz", frequency());

        // In band 1 a tap at x 0 gives its bottom, 76000, and a tap at x 10000, far past the dial,
        // gives 90.0MHz; a right step from there stays on 90000.
        click(R.id.iv_xia);
        assertEquals(1, speaker.getBand());
        dial(0);
        assertEquals(76000, speaker.getChannel());
        dial(10000);
        assertEquals("90.0MHz", frequency());
        click(R.id.iv_right);
        assertEquals(90000, speaker.getChannel());

        // Moving the pager back one page from band 0 lands on band 2; the channel 90000 is kept
        // and a right step adds 0.05MHz, giving 90.05MHz.
        click(R.id.iv_shang);
        assertEquals(0, speaker.getBand());
        ViewPager pager = (ViewPager) view(R.id.eqviewpager);
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        Host.idle(0);
        assertEquals(2, speaker.getBand());
        click(R.id.iv_right);
        assertEquals("90.05MHz", frequency());
    }

    @Test
    public void scanByButtonOrLongPressMergesFoundStationsIntoTheLikedList() {
        speaker.addStation(95000);
        speaker.addStation(88000);
        openRadio();
        // Liking the start channel first puts 87500 in the list, so after the scan the preference
        // reads 87500-88000-95000 in ascending order, and the speaker stays on 88000, the lowest
        // station found.
        click(R.id.iv_r_like);
        click(R.id.iv_search);
        assertTrue(view(R.id.lin_sacn).isShown());
        Host.idle(StandInSpeaker.SCAN_MILLIS);
        assertFalse(view(R.id.lin_sacn).isShown());
        assertEquals(88000, speaker.getChannel());
        assertEquals("87500-88000-95000", main.prefs.getString("bd0_channel_"));

        speaker.addStation(101100);
        speaker.addStation(89000);
        // A long press on play starts a second scan; pressing play halfway through SCAN_MILLIS
        // stops it after 89000 is found but before 101100, so the list has four rows and ascending
        // row 2 is 89.0MHz.
        view(R.id.iv_r_pp).performLongClick();
        Host.idle(StandInSpeaker.SCAN_MILLIS / 2);
        click(R.id.iv_r_pp);
        assertFalse(speaker.isScanning());
        assertFalse(view(R.id.lin_sacn).isShown());
        ListView rows = likedRows();
        assertEquals(4, rows.getCount());
        assertEquals("FM 89.0MHz", row(rows, 2));
    }

    @Test
    public void likedListPerBandDialogPreviousNextAndMute() {
        // The stations are stored out of order, yet next from 87500 gives 88000 and previous from
        // 88000, the lowest, wraps to 101100, so stepping follows ascending frequency.
        main.prefs.saveString("bd0_channel_", "95000-88000-101100");
        openRadio();
        click(R.id.iv_r_next);
        assertEquals(88000, speaker.getChannel());
        click(R.id.iv_r_pre);
        assertEquals(101100, speaker.getChannel());
        click(R.id.iv_r_next);
        assertEquals(88000, speaker.getChannel());
        // Band 1 keeps its own list, which is empty; the dialog is closed with bt_close before
        // returning to band 0.
        click(R.id.iv_xia);
        ListView none = likedRows();
        assertEquals(0, none.getCount());
        none.getRootView().findViewById(R.id.bt_close).performClick();
        click(R.id.iv_shang);

        ListView rows = likedRows();
        // Rows stay in ascending order, so deleting row 0 twice removes 88000 and then 95000,
        // leaving "101100" in the preference.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_del).performClick();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_del).performClick();
        assertEquals("101100", main.prefs.getString("bd0_channel_"));
        // Picking a row tunes to it and also dismisses the dialog.
        rows.performItemClick(null, 0, 0);
        Host.idle(0);
        assertEquals(101100, speaker.getChannel());
        assertNull(radio().getChildFragmentManager().findFragmentByTag("LIKE"));
        // After a right step away from 101100, previous comes back to it because it is the only
        // liked station left.
        click(R.id.iv_right);
        click(R.id.iv_r_pre);
        assertEquals(101100, speaker.getChannel());

        click(R.id.iv_r_pp);
        assertEquals(2, speaker.getRadioState());
    }

    @Test
    public void likedListShownWhileTheScreenIsRecreatedComesBackWithTheRadioPage() {
        openRadio();
        likedRows();
        // recreate builds a new MainActivity, so main is taken from the restored dialog's owner;
        // the old reference would point at the destroyed screen.
        main.recreate();
        Host.idle(0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        main = (MainActivity) sheet.getOwnerActivity();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.bt_close).performClick();
        Host.idle(0);
        assertNull(radio().getChildFragmentManager().findFragmentByTag("LIKE"));
    }

    @Test
    public void dialMadeInCodeLaysOutDrawsAndTakesATouch() {
        // Both constructors are used without an XML attribute set; each dial must measure, lay out
        // and draw, and a down touch at x 0 sets its progress to 75.
        for (RadioView dial : new RadioView[] {new RadioView(main), new RadioView(main, null, 0)}) {
            // The height is UNSPECIFIED so the dial chooses its own measured height, which layout
            // then uses.
            dial.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            dial.layout(0, 0, 800, dial.getMeasuredHeight());
            dial.draw(new Canvas());
            dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
            assertEquals(75f, dial.getProgress(), 0);
        }
    }

    @Test
    public void dialPlayAndScanOnARadioPageRestoredWithoutASpeakerDoNotCrash() {
        // The process ends on the radio page; the new one restores it with no speaker connected.
        openRadio();
        Bundle saved = new Bundle();
        // onSaveInstanceState is protected, so it is called by reflection to fill the bundle as
        // the system would before the process ends.
        ReflectionHelpers.callInstanceMethod(main, "onSaveInstanceState", ClassParameter.from(Bundle.class, saved));
        speaker = Host.prepare();
        main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        Host.idle(0);
        dial(200);
        click(R.id.iv_r_pp);
        click(R.id.iv_search);
        view(R.id.iv_r_pp).performLongClick();
        // The scan bar stays hidden, and the label reads 101.1MHz after the tap at x 200.
        assertFalse(view(R.id.lin_sacn).isShown());
        assertEquals("101.1MHz", frequency());
    }
}
