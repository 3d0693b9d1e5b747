package com.alririx.wey.common.constant;

/**
 * Values the screens share.
 */
public class Constant {
    /**
     * The phone's folder for the firmware file on its way to the dash cam; UpgradeActivity sets it.
     */
    public static String BIN_DIR;
}
