/*
 * Stand-in for the phone's light control, which MicroEmulator lacks: it only keeps the level asked
 * for, as the emulated phone has no lights.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    private static int level;

    public static void setLights(int num, int level) {
        DeviceControl.level = level;
    }
}
