/*
 * Drives the device list screen and the connection life cycle against the StandInSpeaker that
 * setUp resets through Host.prepare. Each test starts MainActivity with Host.startMain and opens
 * ActivityBlueConnect by clicking a view, then builds that activity from the intent the click
 * started. Bluetooth broadcasts and taps are fed in through the helpers here. Dialogs are found as
 * tagged DialogFragments after the main looper is drained, and rows are read by asking the list's
 * adapter for a fresh view. Results are checked on the screens, on BaseActivity's static device,
 * manager and states, on the speaker, and on logs, toasts and broadcasts.
 */
package com.jalnolix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.manager.StandInSpeaker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the device list, connecting, the states read, the genuine check, hot-plug. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Returned by Host.prepare; tests preset or change its values, plugs and reachability before
     * or during a run.
     */
    private StandInSpeaker speaker;

    @Before
    public void setUp() {
        speaker = Host.prepare();
    }

    /** Clicks the view and builds the ActivityBlueConnect it starts. */
    private static ActivityBlueConnect open(BaseActivity from, View button) {
        // The click only records a start request; Robolectric does not launch the activity, so it
        // is built here from that intent.
        button.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once if the view started some other screen.
        assertEquals(ActivityBlueConnect.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityBlueConnect.class, next).setup().get();
    }

    private static Dialog dialog(BaseActivity activity, String tag) {
        // Drains the looper first, so DialogFragments that were shown or dismissed have committed.
        Host.idle(0);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment still held by the manager but no longer added counts as closed, so callers
        // can assert null after a dismiss.
        return fragment == null || !fragment.isAdded() ? null : fragment.getDialog();
    }

    private static void broadcast(String action, BluetoothDevice device) {
        // Sent through the application, so every registered receiver gets it; the discovery start
        // and finish broadcasts pass a null device because they need none.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        Host.idle(0);
    }

    private static String row(ActivityBlueConnect connect, int position, int id) {
        ListView list = connect.findViewById(R.id.bluetooth_listview);
        // Builds a fresh row from the adapter instead of reading the list's children, so it
        // reflects the adapter's current data even when the list was never laid out.
        View row = list.getAdapter().getView(position, null, list);
        // For iv_state the view's visibility constant is returned as text, and for any other id
        // the TextView's text, so one String compare serves both.
        return id == R.id.iv_state ? String.valueOf(row.findViewById(id).getVisibility())
                : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tapRow(ActivityBlueConnect connect, int position) {
        ListView list = connect.findViewById(R.id.bluetooth_listview);
        // Clicks through the list's item listener, with the position also used as the id, then
        // gives the connection callbacks 100 ms of looper time.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle(100);
    }

    private static View shown(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    @Test
    public void menuOpensDiscoveryListingNamedDevicesOnceAndTapConnects() {
        MainActivity main = Host.startMain();
        ActivityBlueConnect connect = open(main, main.findViewById(R.id.iv_menu));
        View scanBar = connect.findViewById(R.id.lin_sacn);
        // Ends the discovery begun when the screen opened, so isDiscovering can show the start
        // made by the search button itself.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery(); // the scan begun on opening ended
        connect.findViewById(R.id.iv_search).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // The scan bar follows the broadcasts, not the adapter call: it is shown on discovery
        // start and hidden on finish.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        assertEquals(View.VISIBLE, scanBar.getVisibility());
        broadcast(BluetoothDevice.ACTION_FOUND, Host.speakerDevice());
        // The speaker found twice and a device with no name set must leave a single row.
        broadcast(BluetoothDevice.ACTION_FOUND, Host.speakerDevice());
        broadcast(BluetoothDevice.ACTION_FOUND, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals(View.GONE, scanBar.getVisibility());
        assertEquals(1, ((ListView) connect.findViewById(R.id.bluetooth_listview)).getCount());
        assertEquals("Speaker", row(connect, 0, R.id.tv_name));
        assertEquals("Disconnected", row(connect, 0, R.id.tv_state));

        // The tap connects, marks the row Connected with its state icon shown, sets the manager
        // and closes the list screen.
        tapRow(connect, 0);
        assertEquals("Connected", row(connect, 0, R.id.tv_state));
        assertEquals(String.valueOf(View.VISIBLE), row(connect, 0, R.id.iv_state));
        assertNotNull(BaseActivity.mBluzManager);
        assertTrue(connect.isFinishing());
    }

    @Test
    public void unreachableSpeakerIsRetriedFiveTimesThenSettingsAreOffered() {
        // Every connection attempt to the speaker fails from here on.
        speaker.setReachable(false);
        MainActivity main = Host.startMain();
        ActivityBlueConnect connect = open(main, main.findViewById(R.id.iv_menu));
        broadcast(BluetoothDevice.ACTION_FOUND, Host.speakerDevice());
        // Clears earlier logs, so only the retry lines from this tap are counted.
        ShadowLog.clear();
        tapRow(connect, 0);
        // Counts the messages under tag xing that start with retry:; five retries come before the
        // failure toast and the offer of the settings.
        long retries = ShadowLog.getLogsForTag("xing").stream().filter(l -> l.msg.startsWith("retry:")).count();
        assertEquals(5, retries);
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
        assertEquals(connect.getString(R.string.dialog_show_setting_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Disconnected", row(connect, 0, R.id.tv_state));
        // No manager is left set after the failed attempts.
        assertNull(BaseActivity.mBluzManager);
    }

    @Test
    public void tapWhileConnectedOffersDisconnectWhoseOkDisconnectsAndRebuildsTheTabs() {
        MainActivity main = Host.startMain();
        // Connects before the list opens, so the speaker's row starts as Connected.
        Host.connect(main);
        // Kept to prove that the first tab is replaced by a new fragment after the disconnect.
        Fragment music = main.getSupportFragmentManager().findFragmentByTag("one");
        ActivityBlueConnect connect = open(main, main.findViewById(R.id.iv_menu));
        assertEquals("Connected", row(connect, 0, R.id.tv_state));
        tapRow(connect, 0);
        // Tapping a connected row shows the dialog tagged dis; its OK button disconnects.
        dialog(connect, "dis").findViewById(R.id.btn_ok).performClick();
        Host.idle(0);
        assertNull(BaseActivity.iBluzDevice.getConnectedDevice());
        assertEquals("Disconnected", row(connect, 0, R.id.tv_state));
        assertNull(BaseActivity.mBluzManager);
        Fragment rebuilt = main.getSupportFragmentManager().findFragmentByTag("one");
        assertNotSame(music, rebuilt);
        assertTrue(rebuilt.isVisible());
    }

    @Test
    public void commandWithoutSpeakerOffersConnectDialogAgainAfterItClosed() {
        MainActivity main = Host.startMain();
        // Opens the lamp tab, whose colour buttons need a speaker.
        main.findViewById(R.id.bt_smart).performClick();
        Host.idle(0);
        main.findViewById(R.id.iv_red).performClick();
        // Without a connection the colour button shows the CONNECT dialog; cancel closes it.
        dialog(main, "CONNECT").findViewById(R.id.bt_cancel).performClick();
        assertNull(dialog(main, "CONNECT"));
        // A second press after the close must show the dialog again, not be blocked by the earlier
        // one.
        main.findViewById(R.id.iv_red).performClick();
        // The dialog's connect button opens the device list and closes the dialog.
        ActivityBlueConnect connect = open(main, dialog(main, "CONNECT").findViewById(R.id.bt_connect));
        assertNull(dialog(main, "CONNECT"));
        connect.findViewById(R.id.iv_back).performClick();
        assertTrue(connect.isFinishing());
    }

    @Test
    public void connectNoteAndDisconnectDialogsComeBackWhenTheirScreenIsRecreated() {
        MainActivity main = Host.startMain();
        main.findViewById(R.id.bt_smart).performClick();
        Host.idle(0);
        main.findViewById(R.id.iv_red).performClick();
        // After recreation the old reference is a destroyed activity; the new one is reached
        // through the owner of the dialog that came back.
        main.recreate();
        Host.idle(0);
        main = (MainActivity) ShadowDialog.getLatestDialog().getOwnerActivity();
        open(main, dialog(main, "CONNECT").findViewById(R.id.bt_connect));

        Host.connect(main);
        // Idling past the 3 s check after connecting brings up the NOTE dialog, which must survive
        // the recreation that follows.
        Host.idle(3000);
        main.recreate();
        Host.idle(0);
        main = (MainActivity) ShadowDialog.getLatestDialog().getOwnerActivity();
        ((AlertDialog) dialog(main, "NOTE")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(dialog(main, "NOTE"));

        // Connects again, so the row reads Connected and the tap below shows dis, which must also
        // come back after the list screen is recreated.
        Host.connect(main);
        ActivityBlueConnect connect = open(main, main.findViewById(R.id.iv_menu));
        tapRow(connect, 0);
        connect.recreate();
        Host.idle(0);
        connect = (ActivityBlueConnect) ShadowDialog.getLatestDialog().getOwnerActivity();
        dialog(connect, "dis").findViewById(R.id.btn_ok).performClick();
        Host.idle(0);
        assertNull(BaseActivity.iBluzDevice.getConnectedDevice());
    }

    @Test
    public void connectingSetsTheTimeAndLampReadsFillStatesThenTheNotGenuineSpeakerIsDropped() {
        // Parallel arrays: codes[i] is set on the speaker to values[i], and once the lamp tab has
        // read it, that value must land in BaseActivity.states[slots[i]].
        int[] codes = {0x94, 0x91, 0x93, 0x98, 0x90, 0x9e, 0x92, 0x9c};
        int[] slots = {0, 1, 2, 3, 4, 11, 5, 8};
        int[] values = {1, 0, 9, 12, 0x80, 4500, 3, 1};
        for (int i = 0; i < codes.length; i++) {
            speaker.setCustomValue(codes[i], values[i]);
        }
        MainActivity main = Host.startMain();
        main.findViewById(R.id.bt_smart).performClick();
        Host.connect(main); // the speaker's mode report (0) switches to the music tab
        // Connecting sends the phone's time to the speaker, so the speaker's system time is no
        // longer 0.
        assertTrue(speaker.getSystemTime() > 0);
        // Opening the lamp tab makes the app read the lamp values into states.
        main.findViewById(R.id.bt_smart).performClick();
        Host.idle(0);
        for (int i = 0; i < slots.length; i++) {
            // Entry 4 holds the colour with full alpha, so the 0x80 that was read becomes
            // 0xFF000080; every other slot keeps the raw value, for example 4500 at slot 11.
            assertEquals("states[" + slots[i] + "]", i == 4 ? 0xFF000080 : values[i], BaseActivity.states[slots[i]]);
        }

        // Past the 3 s check the speaker, as reset, fails it: the NOTE dialog shows, and both the
        // connection and the manager are dropped.
        Host.idle(3000);
        assertNotNull(dialog(main, "NOTE"));
        assertNull(BaseActivity.iBluzDevice.getConnectedDevice());
        assertNull(BaseActivity.mBluzManager);
    }

    @Test
    public void speakerHotplugShowsEntriesModeChangesOpenPagesVolumeIsBroadcast() {
        // Set before connecting, so the first report already includes FM.
        speaker.setFmSupported(true);
        MainActivity main = Host.startMain();
        Host.connect(main);
        FragmentManager pages = main.getSupportFragmentManager().findFragmentByTag("one").getChildFragmentManager();
        Fragment feature = pages.findFragmentByTag("feature");
        // The entries follow what the speaker reports: FM is shown, and the card entry stays
        // hidden while no card is in.
        assertEquals(View.VISIBLE, shown(feature, R.id.re_fm).getVisibility());
        assertEquals(View.GONE, shown(feature, R.id.re_sd).getVisibility());
        speaker.setCardInserted(true);
        speaker.setUhostPlugged(true);
        speaker.setLineInPlugged(true);
        // Lets the plug reports reach the feature page before its entries are checked.
        Host.idle(0);
        assertEquals(View.VISIBLE, shown(feature, R.id.re_sd).getVisibility());
        assertEquals(View.VISIBLE, shown(feature, R.id.re_up).getVisibility());
        assertEquals(View.VISIBLE, shown(feature, R.id.re_aux).getVisibility());

        shown(feature, R.id.re_aux).performClick();
        Host.idle(0);
        assertTrue(pages.findFragmentByTag("aux").isVisible());
        speaker.setLineInPlugged(false); // the speaker leaves line-in for mode 0
        Host.idle(0);
        assertEquals(View.GONE, shown(feature, R.id.re_aux).getVisibility());
        assertTrue(pages.findFragmentByTag("musicLocal").isVisible());
        assertNull(pages.findFragmentByTag("aux"));  // the line-in page goes with the plug

        // A volume report from the speaker is passed on as an app broadcast, the latest one sent.
        speaker.setVolume(20);
        Host.idle(0);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent volume = sent.get(sent.size() - 1);
        assertEquals("onVolumeChanged", volume.getAction());
        assertEquals(20, volume.getIntExtra("volume", -1));
    }

    @Test
    public void withoutBluetoothMainShowsTheNoticeAndCloses() {
        // Makes the platform report that Bluetooth is unsupported before the splash runs.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        // Passes the splash delay, so ActivityStart has asked for MainActivity.
        Host.idle(1100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // MainActivity finishes itself at once and gives the reason in a toast.
        assertTrue(main.isFinishing());
        assertEquals("This phone does not support Bluetooth", ShadowToast.getTextOfLatestToast());
    }
}
