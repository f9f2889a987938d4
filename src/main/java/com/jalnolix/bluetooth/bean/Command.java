/*
 * Defines the integer command keys used to query and change device settings over the Bluetooth
 * link. Each key comes from BluzManager.buildKey with a first argument of 3 for GET_ keys or 4 for
 * SET_ keys, plus a code byte.
 */
package com.jalnolix.bluetooth.bean;

import com.actions.ibluz.manager.BluzManager;

public class Command {
    /**
     * Each GET_ key shares its code byte with the matching SET_ key where one exists. For example,
     * GET_C_COLOR and SET_C_COLOR both use 0x90 and differ only in the first argument.
     */
    public static final int GET_ID = BluzManager.buildKey(3 , 0x9a);
    public static final int GET_INFO = BluzManager.buildKey(3 , 0x97);
    public static final int GET_B_STATE = BluzManager.buildKey(3 , 0x94);
    public static final int GET_C_STATE = BluzManager.buildKey(3 , 0x91);
    public static final int GET_B_LIGHT = BluzManager.buildKey(3 , 0x93);
    public static final int GET_C_COLOR = BluzManager.buildKey(3 , 0x90);
    public static final int GET_C_MODE  = BluzManager.buildKey(3 , 0x92);
    public static final int GET_C_LIGHT  = BluzManager.buildKey(3 , 0x98);
    public static final int GET_TWS  = BluzManager.buildKey(3 , 0x9b);
    public static final int GET_QJ  = BluzManager.buildKey(3 , 0x9c);
    public static final int GET_YY  = BluzManager.buildKey(3 , 0x9d);
    public static final int GET_SW  = BluzManager.buildKey(3 , 0x9e);

    /**
     * Getters GET_ID, GET_INFO and GET_QJ have no setter here, and SET_NAME (0x80) has no getter.
     */
    public static final int SET_YY  = BluzManager.buildKey(4 , 0x9d);
    public static final int SET_C_COLOR = BluzManager.buildKey(4, 0x90);
    public static final int SET_B_STATE = BluzManager.buildKey(4, 0x94);
    public static final int SET_B_LIGHT = BluzManager.buildKey(4 , 0x93);
    public static final int SET_C_STATE = BluzManager.buildKey(4, 0x91);
    public static final int SET_C_MODE = BluzManager.buildKey(4, 0x92);
    public static final int SET_C_LIGHT = BluzManager.buildKey(4, 0x98);
    public static final int SET_TWS =BluzManager.buildKey(4, 0x9b);
    public static final int SET_NAME = BluzManager.buildKey(4, 0x80);
    public static final int SET_SW = BluzManager.buildKey(4, 0x9e);
}
