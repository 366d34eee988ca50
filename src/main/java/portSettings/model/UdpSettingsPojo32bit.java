/*
 * Holds the address and port text for a UDP link, kept with the 32-bit model they serve, and an
 * observable configured flag. Both strings start empty and are stored as given, with every
 * accessor synchronized on the instance.
 */
package portSettings.model;

import javafx.beans.property.SimpleBooleanProperty;

import unified.bootloader.model32bit.UBootModel32bit;

public class UdpSettingsPojo32bit {

    UBootModel32bit model;

    public UdpSettingsPojo32bit(UBootModel32bit model) {
        this.model = model;
    }
    private String ipAddress = "";
    private String ipPort = "";
    private final SimpleBooleanProperty Configured = new SimpleBooleanProperty(false);

    public synchronized void setIpAddress(String address) {
        ipAddress = address;
    }
    public synchronized String getIpAddress() {
        return ipAddress;
    }

    public synchronized void setIpPort(String port) {
        ipPort = port;
    }
    public synchronized String getIpPort() {
        return ipPort;
    }
    public synchronized void setConfigured(boolean state) {
        Configured.setValue(state);
    }
    public synchronized SimpleBooleanProperty getConfigured() {
        return Configured;
    }
}
