/*
 * Drives the lamp tab against a connected StandInSpeaker. The type the speaker announces picks
 * which of three lamp pages shows, and each button, bar and picker is checked by the custom value
 * it leaves on the speaker. connected sets the held values after connecting and then announces the
 * type, so the app reads them. gesture turns a list of x positions into a down, any moves and an
 * up, and res and image read back which drawable resource a view shows. Later tests add the shake
 * sensor and pictures from the camera or the album, feeding activity results and files so the
 * photo page can report the colour under a touch.
 */
package com.jalnolix.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.actions.ibluz.manager.StandInSpeaker;
import com.jalnolix.bluetooth.view.ColorPickerView;
import com.jalnolix.bluetooth.view.CusColorView;
import com.jalnolix.bluetooth.view.CusColorView1;
import com.jalnolix.bluetooth.view.CusSeekView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSensor;

/** Job 11: the lamp's three pages, MainActivity's colour buttons, shake, colour from a photo. */
@RunWith(RobolectricTestRunner.class)
public class LampTest {
    // Custom codes: white on, colour on, white and colour brightness, colour, scene, colour
    // temperature, scene light, speaker type.
    private static final int B_STATE = 0x94, C_STATE = 0x91, B_LIGHT = 0x93, C_LIGHT = 0x98,
            C_COLOR = 0x90, C_MODE = 0x92, SW = 0x9e, QJ = 0x9c, TYPE = 0x97;
    /**
     * Reset by Host.prepare before each test.
     */
    private StandInSpeaker speaker;

    @Before
    public void setUp() {
        speaker = Host.prepare();
    }

    /** Connects; the speaker holds the values given (code, value pairs) and reports its type. */
    private MainActivity connected(int type, int... held) {
        MainActivity main = Host.startMain();
        Host.connect(main);
        // held is read as code, value pairs, so it must hold an even count of numbers.
        for (int i = 0; i < held.length; i += 2) {
            speaker.setCustomValue(held[i], held[i + 1]);
        }
        // Announcing the type after the values makes the app pick its page and read what the
        // speaker holds.
        speaker.announceCustomValue(TYPE, type);
        Host.idle(10);
        return main;
    }

    private static void openLamp(MainActivity main) {
        main.findViewById(R.id.bt_smart).performClick();
        Host.idle(10);
    }

    /** A finger down at the first x, moved through the middle ones, lifted at the last. */
    private static void gesture(View v, float y, float... xs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // One x gives only a down, two give a down and an up; all events share the down time
            // t.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs[i], y, 0));
        }
        // 60 ms lets the sends that follow a gesture reach the speaker.
        Host.idle(60);
    }

    private static int res(Drawable drawable) {
        // The resource id the drawable was made from, so tests can compare it with R.drawable
        // constants.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int image(MainActivity main, int id) {
        return res(((ImageView) main.findViewById(id)).getDrawable());
    }

    @Test
    public void colourButtonWithNoSpeakerOffersTheConnectDialog() {
        MainActivity main = Host.startMain();
        openLamp(main);
        main.findViewById(R.id.iv_red).performClick();
        Host.idle(10);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("CONNECT"));
        // No colour was sent.
        assertEquals(0, speaker.getCustomValue(C_COLOR));
    }

    @Test
    public void page1ShowsTheReportedLampAndSendsSwitchesBrightnessScenesWheelAndColours() {
        // Type 1 shows page 1, with colour on, brightness 9, colour red, scene 3 and scene light
        // on.
        MainActivity main = connected(1, C_STATE, 1, C_LIGHT, 9, C_COLOR, 0xFF0000, C_MODE, 3, QJ, 1);
        openLamp(main);
        // The colour switch shows pressed because colour is on.
        assertEquals(R.drawable.s_switch1_press, res(main.findViewById(R.id.bt_cai).getBackground()));
        CusSeekView brightness = main.findViewById(R.id.cusSeekView1);
        assertEquals(9, brightness.getProgress());
        assertEquals(R.drawable.s_sj_press, image(main, R.id.iv_sj));
        assertTrue(main.findViewById(R.id.ck_qj).isShown());

        // Switching white on also sends full brightness, 15.
        main.findViewById(R.id.bt_bai).performClick();
        assertEquals(1, speaker.getCustomValue(B_STATE));
        assertEquals(15, speaker.getCustomValue(B_LIGHT));
        // A tap at x 0 puts the slider at its low end, which sends 0.
        gesture(brightness, 5, 0, 0);
        assertEquals(0, speaker.getCustomValue(B_LIGHT));

        // The colour scene button turns colour on with scene 2; the off button then sends colour
        // off and scene 1.
        main.findViewById(R.id.bt_ys).performClick();
        assertEquals(1, speaker.getCustomValue(C_STATE));
        assertEquals(2, speaker.getCustomValue(C_MODE));
        assertEquals(R.drawable.s_lamp_press, image(main, R.id.iv_ys));
        main.findViewById(R.id.bt_off).performClick();
        assertEquals(0, speaker.getCustomValue(C_STATE));
        assertEquals(1, speaker.getCustomValue(C_MODE));
        assertEquals(R.drawable.s_switch2_press, res(main.findViewById(R.id.bt_off).getBackground()));

        View wheel = main.findViewById(R.id.cusColorView1);
        // Touching the wheel's right edge at mid height sends that pixel's colour, 0xFF7F00, and
        // turns colour on.
        gesture(wheel, wheel.getHeight() / 2f, wheel.getWidth() - 1, wheel.getWidth() - 1);
        assertEquals(1, speaker.getCustomValue(C_STATE));
        assertEquals(0xFF7F00, speaker.getCustomValue(C_COLOR));
        main.findViewById(R.id.iv_deep_blue).performClick();
        Host.idle(10);
        assertEquals(0x0000FF, speaker.getCustomValue(C_COLOR));
    }

    @Test
    public void type7SwitchesTheOpenLampToPage2ForLightingReadingAndColourTemperature() {
        MainActivity main = connected(1);
        openLamp(main);
        // These values, held before the type 7 report, are what page 2 reads.
        speaker.setCustomValue(B_STATE, 1);
        speaker.setCustomValue(B_LIGHT, 6);
        speaker.setCustomValue(SW, 4500);
        speaker.announceCustomValue(TYPE, 7);
        Host.idle(10);
        CheckBox lighting = main.findViewById(R.id.ck_zm);
        SeekBar brightness = main.findViewById(R.id.seekBar1);
        SeekBar temperature = main.findViewById(R.id.seekBar2);
        assertTrue(lighting.isShown());
        assertTrue(lighting.isChecked());
        assertEquals(6, brightness.getProgress());
        // The reported 4500 shows as progress 1500, and the far end of the bar, dragged to below,
        // sends 6000.
        assertEquals(1500, temperature.getProgress());

        // Reading mode sends brightness 0, unchecks lighting and disables the temperature bar.
        main.findViewById(R.id.ck_yd).performClick();
        assertEquals(0, speaker.getCustomValue(B_LIGHT));
        assertFalse(lighting.isChecked());
        assertFalse(temperature.isEnabled());
        lighting.performClick();
        assertEquals(15, speaker.getCustomValue(B_LIGHT));
        // Starting at the middle and ending at the full width moves the bar to its end.
        gesture(temperature, 5, temperature.getWidth() / 2f, temperature.getWidth(), temperature.getWidth());
        assertEquals(6000, speaker.getCustomValue(SW));
        // A second click on lighting turns white off.
        lighting.performClick();
        assertEquals(0, speaker.getCustomValue(B_STATE));
    }

    @Test
    public void type8OpensPage3WithOnOffButtonsBrightnessScenesAndColourButtons() {
        // Type 8 opens page 3, with colour on and scene 2.
        MainActivity main = connected(8, C_STATE, 1, C_MODE, 2);
        openLamp(main);
        RadioButton colourOn = main.findViewById(R.id.rb_c_on);
        SeekBar brightness = main.findViewById(R.id.seekBar3);
        assertTrue(colourOn.isShown());
        assertTrue(colourOn.isChecked());
        // The white brightness bar is disabled while only colour is on; switching white on below
        // lets the drag change it.
        assertFalse(brightness.isEnabled());
        assertEquals(R.drawable.s_lamp_press, image(main, R.id.iv_ys));

        main.findViewById(R.id.rb_w_on).performClick();
        assertEquals(1, speaker.getCustomValue(B_STATE));
        assertEquals(15, speaker.getCustomValue(B_LIGHT));
        // White and colour exclude each other here: white on checks colour off.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_c_off)).isChecked());
        gesture(brightness, 5, brightness.getWidth() / 2f, 0, 0);
        assertEquals(0, speaker.getCustomValue(B_LIGHT));

        // bt_hx turns colour on with scene 4.
        main.findViewById(R.id.bt_hx).performClick();
        assertEquals(1, speaker.getCustomValue(C_STATE));
        assertEquals(4, speaker.getCustomValue(C_MODE));
        main.findViewById(R.id.iv_green).performClick();
        Host.idle(10);
        assertEquals(0x00FF00, speaker.getCustomValue(C_COLOR));
        main.findViewById(R.id.rb_c_off).performClick();
        assertEquals(0, speaker.getCustomValue(C_STATE));
    }

    @Test
    public void shakeWithBothLightsOffPlaysARandomSongElseSetsARandomColour() throws Exception {
        MainActivity main = connected(1);
        // With two tracks on the card, a random pick has only one other song to choose, so the
        // result is certain.
        speaker.setCardInserted(true);
        speaker.addTrack(1, "One", "A", 60000);
        speaker.addTrack(1, "Two", "B", 60000);
        Host.idle(10);
        main.findViewById(R.id.re_sd).performClick();
        Host.idle(200);
        // Opening the card entry plays the first track, index 1.
        assertEquals(1, speaker.getPlayingIndex());
        openLamp(main);
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // Added so that the shake switch has an accelerometer to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Turning shake on saves yyy as true and shows the pressed icon.
        main.findViewById(R.id.ck_yyy).performClick();
        assertTrue(main.prefs.getBoolean("yyy", false));
        assertEquals(R.drawable.smart_yyy_press, image(main, R.id.iv_yyy));

        // Both lights are off, so a shake plays a random other song.
        shake(sensors, accelerometer);
        assertEquals(2, speaker.getPlayingIndex());

        // With colour on, a shake sends scene 1 and the colour kept in states[4] without its alpha
        // instead, and leaves the song alone.
        main.findViewById(R.id.bt_cai).performClick();
        shake(sensors, accelerometer);
        assertEquals(1, speaker.getCustomValue(C_MODE));
        assertEquals(BaseActivity.states[4] & 0xFFFFFF, speaker.getCustomValue(C_COLOR));
        assertEquals(2, speaker.getPlayingIndex());

        main.findViewById(R.id.ck_yyy).performClick();
        assertFalse(main.prefs.getBoolean("yyy", true));
        // Turning shake off unregisters the listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        main.findViewById(R.id.bt_my_music).performClick();
        openLamp(main);                         // shown again, the switch still off
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    private static void shake(SensorManager sensors, Sensor accelerometer) throws InterruptedException {
        Thread.sleep(110); // ShakeListener spaces shakes by the wall clock
        // 20 along one axis is enough of a jolt to count as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0, 20, 0}).build());
        // Gives the shake's sends time to reach the speaker.
        Host.idle(150);
    }

    private static void picture(File file, int width, int height, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // Creates the folder that the camera or media store path points into.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 keeps the pixels exact, so the colour read back is the colour
            // written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps iv_qj and picks item (0 camera, 1 album) from the offer; returns the request. */
    private static Intent offer(MainActivity main, int item) {
        main.findViewById(R.id.iv_qj).performClick();
        // The offer is an item list dialog; clicking an item starts the camera or album request
        // for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static View photo(MainActivity main) {
        Fragment lamp = main.getSupportFragmentManager().findFragmentByTag("two");
        Fragment photo = lamp.getChildFragmentManager().findFragmentByTag("photo");
        // null when the page was never added or is hidden, as it is after its back button.
        return photo == null || photo.isHidden() ? null : photo.getView();
    }

    /** Touches the middle of the picture and returns the colour that reached the lamp. */
    private int touchPhoto(MainActivity main) {
        View view = photo(main).findViewById(R.id.cusColorView1);
        gesture(view, view.getHeight() / 2f, view.getWidth() / 2f, view.getWidth() / 2f);
        return speaker.getCustomValue(C_COLOR);
    }

    @Test
    public void pictureFromCameraOrAlbumOpensThePhotoPageAndTheTouchedColourGoesToTheLamp() throws Exception {
        MainActivity main = connected(1, QJ, 1);
        openLamp(main);
        Intent camera = offer(main, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera leaves the photo page closed.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        Host.idle(10);
        assertNull(photo(main));

        // The app named the file the camera should write; the test writes the picture there
        // itself.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture(shot, 40, 40, 0xFFFF0000);
        // A 40 by 40 picture opens the page, whose view then gives the size for the pictures that
        // follow.
        shadowOf(main).receiveResult(offer(main, 0), Activity.RESULT_OK, null);
        Host.idle(10);
        // The page scales the picture to its view less the 40 px marker; Robolectric's graphics
        // keep pixels only when no scaling is needed, so the pictures below come in that size.
        View view = photo(main).findViewById(R.id.cusColorView1);
        int width = view.getWidth() - 40, height = view.getHeight() - 40;
        // Back returns to the lamp page, with the picture button shown again.
        photo(main).findViewById(R.id.iv_back).performClick();
        Host.idle(10);
        assertTrue(main.findViewById(R.id.iv_qj).isShown());
        picture(shot, width, height, 0xFFFF0000);
        shadowOf(main).receiveResult(offer(main, 0), Activity.RESULT_OK, null);
        Host.idle(10);
        assertEquals(0xFF0000, touchPhoto(main));
        // A colour taken from the picture also turns colour on.
        assertEquals(1, speaker.getCustomValue(C_STATE));

        photo(main).findViewById(R.id.iv_back).performClick();
        Host.idle(10);
        Intent album = offer(main, 1);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "green.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // A media store row supplies a DATA path where the green picture is written, and its URI
        // goes back as the picked data.
        Uri row = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = main.getContentResolver().query(row, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            picture(new File(cursor.getString(0)), width, height, 0xFF00FF00);
        }
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(row));
        Host.idle(10);
        assertEquals(0x00FF00, touchPhoto(main));

        // A picked file that is no picture leaves the last one on the page.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "notes.png");
        row = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(main).receiveResult(offer(main, 1), Activity.RESULT_OK, new Intent().setData(row));
        Host.idle(10);
        // Cleared, so the 0x00FF00 seen next must come from a fresh send.
        speaker.setCustomValue(C_COLOR, 0);
        assertEquals(0x00FF00, touchPhoto(main));
        Rgb rgb = new Rgb();
        ((CusColorView) photo(main).findViewById(R.id.cusColorView1)).setColorChangedListener(rgb);
        // The listener set just above receives the colour as separate channels.
        touchPhoto(main);
        assertArrayEquals(new int[] {0, 255, 0}, rgb.rgb);
    }

    /** Keeps the last colour a picker reported, as red, green, blue. */
    private static class Rgb implements CusColorView.onColorChangedListener, CusColorView1.onColorChangedListener {
        /**
         * null until the first colorChanged.
         */
        int[] rgb;

        /**
         * Only the colour report is kept; start, stop and degree reports are ignored.
         */
        @Override public void colorChanged(int r, int g, int b) { rgb = new int[] {r, g, b}; }
        @Override public void colorStart() { }
        @Override public void colorStop() { }
        @Override public void degreeColor(int color) { }
    }

    @Test
    public void wheelReportsTheTouchedRingPixelAsRedGreenBlue() {
        MainActivity main = connected(1);
        openLamp(main);
        ColorPickerView wheel = main.findViewById(R.id.cusColorView1);
        // A square bitmap of the wheel's width, filled with one colour, so any ring pixel touched
        // has known channels.
        Bitmap ring = Bitmap.createBitmap(wheel.getWidth(), wheel.getWidth(), Bitmap.Config.ARGB_8888);
        ring.eraseColor(0xFF204080);
        wheel.setBitMap(ring);
        Rgb rgb = new Rgb();
        wheel.setColorChangedListener(rgb);
        // The right edge at mid height lies on the ring; 0xFF204080 is reported as 0x20, 0x40 and
        // 0x80, with the alpha dropped.
        gesture(wheel, wheel.getHeight() / 2f, wheel.getWidth() - 1, wheel.getWidth() - 1);
        assertArrayEquals(new int[] {0x20, 0x40, 0x80}, rgb.rgb);
    }
}
