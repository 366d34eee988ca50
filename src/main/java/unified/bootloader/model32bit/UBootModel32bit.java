/*
 * Central state of the 32-bit host. It stores the injected communication streams and I2C
 * interface, the device name and version, a queue of console messages and four settings objects
 * built with this model. Changes are pushed through two observer lists. Model observers get
 * "Property" when the version is set and "WriteBlockSize" on request, while console observers get
 * "Console" for each queued message and "Progress" for each progress step. Observers run on the
 * calling thread, in the order they were added.
 */
package unified.bootloader.model32bit;

import usbSettings32bit.model.UsbSettingsPojo32bit;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import observers.ALoraObserver;

import portSettings.model.PortSettingsPojo32bit;
import portSettings.model.UdpSettingsPojo32bit;

import unified.bootloader.model.IDeviceModel;

/**
 *
 * This class implements the IDeviceModel Interface.It also have the POJO's of
 * different protocols of the 32-bit host
 *
 */
public class UBootModel32bit implements IDeviceModel {

    public boolean updateValueFlag = true;

    /**
     * Observers receive only this model and an event name; adding the same observer twice makes it
     * run twice per event.
     */
    List<ALoraObserver> modelObserver = new ArrayList<>();
    List<ALoraObserver> consoleObserver = new ArrayList<>();

    private String deviceName = null;
    private String version = null;

    /**
     * Messages wait here in arrival order until getConsoleText takes them, oldest first.
     */
    private List<String> console = new ArrayList<String>();

    /**
     * These are the streams that the bootloader uses in order to communicate.
     * They are injected through the stream setters
     */
    private InputStream communicationsInputStream = null;
    private OutputStream communicationsOutputStream = null;

    private I2CSoftwareLibraryCommunicationsInterface communicationsI2C = null;
    /**
     * Built during field initialization, before the constructor body runs, with this model passed
     * in; PortSettingsPojo32bit only stores the reference.
     */
    public PortSettingsPojo32bit dfuPojo32Bit = new PortSettingsPojo32bit(this);
    public UdpSettingsPojo32bit udpPojo32Bit = new UdpSettingsPojo32bit(this);
    public UsbSettingsPojo32bit usbPojo32Bit = new UsbSettingsPojo32bit(this);
    public UBootPoJo32bit ubootPojo32Bit = new UBootPoJo32bit(this);

    /**
     * Get current class name for logging
     */
    private static final Logger LOGGER = Logger.getLogger(UBootModel32bit.class.getName());

    @Override
    public void setInputStream(InputStream stream) {
        communicationsInputStream = stream;
    }

    @Override
    public InputStream getInputStream() {
        // A missing stream is logged as SEVERE and null is returned, so callers have to check the
        // result before use.
        if (communicationsInputStream == null) {
            LOGGER.log(Level.SEVERE, "InputStream is not Initialized");
            return null;
        }
        return communicationsInputStream;
    }

    @Override
    public void setOutputStream(OutputStream stream) {
        communicationsOutputStream = stream;
    }

    @Override
    public OutputStream getOutputStream() {
        if (communicationsOutputStream == null) {
            LOGGER.log(Level.SEVERE, "OutputStream is not Initialized");
            return null;
        }
        return communicationsOutputStream;
    }

    /**
     * Injects I2CSoftwareLibraryCommunicationsInterface into this model
     *
     * @param myI2CComms I2CSoftwareLibraryCommunicationsInterface
     */
    @Override
    public void injectI2CCommunicationInterface(I2CSoftwareLibraryCommunicationsInterface myI2CComms) {
        this.communicationsI2C = myI2CComms;
    }

    /**
     * Returns I2CSoftwareLibraryCommunicationsInterface stored in this model
     *
     * @return I2CSoftwareLibraryCommunicationsInterface, or null if not injected
     */
    @Override
    public I2CSoftwareLibraryCommunicationsInterface getI2CCommunicationInterface() {
        if (communicationsI2C == null) {
            LOGGER.log(Level.SEVERE, "I2C Interface is not Initialized");
            return null;
        }

        return communicationsI2C;
    }

    /**
     *
     * Set name
     *
     * @param deviceName
     */
    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String getDeviceName() {
        if (deviceName == null) {
            LOGGER.log(Level.SEVERE, "Unnamed device");
            return null;
        }
        return deviceName;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
        // Notifies model observers with "Property"; the main controller then shows a connected
        // status once a configuration is in place.
        callObservers();
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public synchronized void setConsoleText(String text) {
        // The message is queued before observers are told, so an observer that calls
        // getConsoleText in response finds it.
        console.add(text);
        callConsoleObservers();
    }

    public synchronized void setProgress(String text) {
        // Only notifies console observers; in the main controller each "Progress" event advances
        // the progress bar by one step.
        callProgressObservers();
    }

    /**
     * Removes and returns the oldest queued console message
     */
    @Override
    public synchronized String getConsoleText() {
        // The first element is taken and removed through the iterator, so messages come out first
        // in, first out. On an empty queue next() throws NoSuchElementException. Sharing the lock
        // with setConsoleText keeps an add from interleaving with a take.
        Iterator<String> iterate = console.iterator();
        String element = iterate.next();
        iterate.remove();
        return element;
    }

    @Override
    public void addPropertyChangeListener(ALoraObserver listener) {
        modelObserver.add(listener);
    }

    /**
     * @param listener observer notified of console and progress events
     */
    @Override
    public void addConsolePropertyChangeListener(ALoraObserver listener) {
        consoleObserver.add(listener);
    }

    @Override
    public void callObservers() {
        for (ALoraObserver observer : modelObserver) {
            observer.handleEvent(this, "Property");
        }
    }

    /**
     * When the Write block value changes, notify observers
     */
    public void callWriteBlockSizeObservers() {
        // Lets model observers recompute the step count from the memory size, bootloader offset
        // and write block size.
        for (ALoraObserver observer : modelObserver) {
            observer.handleEvent(this, "WriteBlockSize");
        }
    }

    @Override
    public void callConsoleObservers() {
        for (ALoraObserver observer : consoleObserver) {
            observer.handleEvent(this, "Console");
        }

    }

    public void callProgressObservers() {
        for (ALoraObserver observer : consoleObserver) {
            observer.handleEvent(this, "Progress");
        }
    }

}
