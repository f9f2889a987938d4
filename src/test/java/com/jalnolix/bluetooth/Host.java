/*
 * Shared set-up for the tests. prepare puts back the state a fresh process would have and binds
 * MusicService. startMain walks the splash into MainActivity and answers its request to switch on
 * Bluetooth, and connect then links that activity to the StandInSpeaker. Calls go in that order
 * because connect uses BaseActivity.iBluzDevice, which prepare clears and the started MainActivity
 * is relied on to set. All timing runs through idle, which advances the clock of Robolectric's
 * main looper.
 */
package com.jalnolix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;

import com.actions.ibluz.manager.StandInSpeaker;
import com.jalnolix.bluetooth.bean.Constant;
import com.jalnolix.bluetooth.service.MusicService;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the tests: fresh process statics, the bound MusicService, the app's start
 * followed into MainActivity, and a connection to the stand-in speaker.
 */
public final class Host {
    /**
     * The speaker's fixed address, used by speakerDevice and by the tests' found broadcasts.
     */
    public static final String SPEAKER_ADDRESS = "00:11:22:33:44:55";

    private Host() {
    }

    /** Clears what a process start would, and binds MusicService the way the system does. */
    public static StandInSpeaker prepare() {
        BaseActivity.iBluzDevice = null;
        BaseActivity.mBluzManager = null;
        BaseActivity.mMode = -1;
        BaseActivity.mMode2 = -1;
        // Twelve entries, so 11 is the highest slot the tests read.
        BaseActivity.states = new int[12];
        MainActivity.isSD = false;
        LifeFragment.mAlarmManager = null;
        RemoteMusicFragment.curEntry = null;
        Constant.MusicPlayData.myMusicList.clear();
        Constant.MusicPlayData.CURRENT_PLAY_INDEX = 0;
        Constant.MusicPlayData.CURRENT_PLAY_POSITION = 0;
        Constant.MusicPlayData.TOTAL_TIME = 0;
        Constant.MusicPlayData.IS_PLAY_NEW = true;
        Constant.MusicPlayMode.CURRENT_PLAY_MODE = 0;
        Constant.MusicPlayState.CURRENT_PLAY_STATE = 0;
        // Private statics are cleared by reflection, so a player or shake listener left by an
        // earlier test is not reused.
        ReflectionHelpers.setStaticField(MusicService.class, "mMediaPlayer", null);
        ReflectionHelpers.setStaticField(ShakeListener.class, "shakeListener", null);
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.setupService(MusicService.class);
        // Makes bindService for MusicService connect to the service set up here, since Robolectric
        // performs no system binding.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        // Resets the speaker and hands it back for the test to configure.
        return StandInSpeaker.reset();
    }

    /** ActivityStart's splash, followed into MainActivity with Bluetooth switched on by the user. */
    public static MainActivity startMain() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        // Passes the splash delay; 1100 ms is enough for ActivityStart to start MainActivity.
        idle(1100);
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity asks to enable Bluetooth; the assert fails if its first request for a
        // result is anything else.
        Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The adapter is switched on before RESULT_OK arrives, as if the user had agreed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        idle(0);
        return main;
    }

    public static BluetoothDevice speakerDevice() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SPEAKER_ADDRESS);
        // A name is needed, because the device list leaves out devices without one.
        shadowOf(device).setName("Speaker");
        return device;
    }

    /** Connects MainActivity to the stand-in speaker; runs stay within the 3 s genuine check. */
    public static void connect(MainActivity main) {
        // Goes through the device object MainActivity holds, so its listeners see the connection.
        BaseActivity.iBluzDevice.connect(speakerDevice());
        // 100 ms lets the callbacks run while staying well before the 3 s check.
        idle(100);
    }

    public static void idle(long millis) {
        // Runs the main looper tasks due within millis and moves the looper clock on by that much;
        // 0 runs only what is already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
