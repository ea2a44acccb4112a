/* Stand-in for the phone's Nokia UI API: the vibrator and the lights are the phone's own device,
   so vibrating prints what the phone would do and the lights stay silent. */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("Vibra: " + frequency + "% for " + duration + " ms");
    }

    public static void stopVibra() {
    }

    public static void setLights(int light, int level) {
    }
}
