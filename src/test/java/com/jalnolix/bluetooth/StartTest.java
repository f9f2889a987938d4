/*
 * Robolectric tests of startup, each run after Host.prepare. The first test stores a theme colour,
 * launches through Host, checks the toolbar colour, switches through every tab and presses Back.
 * The second builds MainActivity directly and refuses its Bluetooth enable request.
 */
package com.jalnolix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.jalnolix.bluetooth.bean.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the splash opens MainActivity; Bluetooth enable request; four tabs; Back twice quits. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void splashOpensMainWithFourTabsInTheSavedThemeColour() {
        // The colour is saved before launch so that it is already stored when MainActivity sets
        // up; 0xFF336699 is an opaque ARGB value.
        Prefs.getInstance(RuntimeEnvironment.getApplication()).saveInt("zt", 0xFF336699);
        MainActivity main = Host.startMain();
        // This cast needs the toolbar background to be a plain ColorDrawable, or it throws
        // ClassCastException.
        assertEquals(0xFF336699, ((ColorDrawable) main.findViewById(R.id.main_buttom_tool_bar).getBackground()).getColor());
        assertTrue(main.findViewById(R.id.re_local_music).isShown());

        // The two arrays pair up by position: clicking tabs[i] must show the fragment tagged
        // tags[i], so bt_my_music maps to "one".
        int[] tabs = {R.id.bt_smart, R.id.bt_eq, R.id.bt_more, R.id.bt_my_music};
        String[] tags = {"two", "three", "four", "one"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Host.idle(0);
            // findFragmentByTag gives null for an unknown tag, which fails here with a
            // NullPointerException rather than an assertion; tags[i] labels which tab failed.
            assertTrue(tags[i], main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
        }

        // The two presses come back to back with nothing run in between, so only the second one
        // may finish the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusingBluetoothClosesMain() {
        // setup() runs create, start, postCreate, resume and visible in order.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This returns null when no activity was started for a result, and it removes the entry it
        // returns.
        Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // This hands RESULT_CANCELED back for that intent, just as a user refusing the dialog
        // would.
        shadowOf(main).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
