/*
 * Device families of a memory model; only the first switches frames to word addresses.
 */
package i2cBootloaderModel;

public enum DeviceArchitecture {
    PIC16, PIC18, PIC32, AVRMCU8
}
