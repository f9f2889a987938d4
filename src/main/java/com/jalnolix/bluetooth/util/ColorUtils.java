/*
 * Converts between the app's ARGB ints and the 24-bit lamp values, and makes random opaque
 * colours.
 */
package com.jalnolix.bluetooth.util;

import java.util.Random;

/**
 * The lamp takes and reports its colour as 0xRRGGBB; the app keeps colours as opaque ARGB.
 */
public class ColorUtils {
    private static final Random random = new Random();

    /** The colour value sent with SET_C_COLOR: the RGB of argb without alpha. */
    public static int getColor(int argb) {
        // For example, 0xFF12AB34 gives 0x12AB34.
        return argb & 0xFFFFFF;
    }

    /** The opaque colour of a value read back from the lamp (inverse of getColor). */
    public static int getFColor(int value) {
        // For example, 0x12AB34 gives 0xFF12AB34; any bits above 24 are dropped first.
        return 0xFF000000 | (value & 0xFFFFFF);
    }

    /** A random opaque colour. */
    public static int getRandColorCode() {
        // The bound 0x1000000 covers every 24-bit RGB value.
        return 0xFF000000 | random.nextInt(0x1000000);
    }
}
