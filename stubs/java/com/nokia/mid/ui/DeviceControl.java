/*
 * Stand-in for the phone's light control, which MicroEmulator lacks: the emulated phone has no
 * lights, so asking for a level changes nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}
