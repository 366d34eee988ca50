package com.microchip.scf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A link to a device: a serial port, a USB HID device or a UDP peer.
 */
public interface CommunicationsInterface {

    void setTimeOut(int timeout);

    String[] getAttachedDevices();

    void setDeviceName(String deviceName);

    String getDeviceName();

    boolean connect() throws IOException;

    void disconnect() throws IOException;

    InputStream getInputStream();

    OutputStream getOutputStream();
}
