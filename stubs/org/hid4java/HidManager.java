// Stands in for hid4java 0.8.0's HidManager (only what Hid4JavaUSBAdapter calls), in the standin build profile.
package org.hid4java;

public class HidManager {
    private static HidServices hidServices;

    public static synchronized HidServices getHidServices() {
        if (hidServices == null) {
            hidServices = new HidServices();
        }
        return hidServices;
    }
}
