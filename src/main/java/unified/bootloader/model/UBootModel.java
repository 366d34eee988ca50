package unified.bootloader.model;

import I2CSettings.model.I2CSettingsPojo;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import observers.ALoraObserver;

import portSettings.model.PortSettingsPojo;

/**
 * This is the base Model class that is the one class Instance where data
 * common to all windows are stored.
 *
 */
public class UBootModel implements IDeviceModel {

    public boolean updateValueFlag = true;

    List<ALoraObserver> modelObserver = new ArrayList<>();
    List<ALoraObserver> consoleObserver = new ArrayList<>();

    private String deviceName = null;
    private String version = null;
    private List<String> console = new ArrayList<>();

    private InputStream communicationsInputStream = null;
    private OutputStream communicationsOutputStream = null;
    private I2CSoftwareLibraryCommunicationsInterface communicationsI2C = null;
    /**
     * Field initializers run in textual order, so the observer and console lists above already
     * exist when these objects receive this model.
     */
    public PortSettingsPojo dfuPojo = new PortSettingsPojo(this);
    public I2CSettingsPojo i2cPojo = new I2CSettingsPojo(this);
    public UBootPoJo ubootPojo = new UBootPoJo(this);

    private static final Logger LOGGER = Logger.getLogger(UBootModel.class.getName());

    /**
     * Sets an InputStream Object to the model.
     * <br>
     * In the model you will want to store the communication InputStream if it
     * is possible.
     * <br>
     * This Object should be cast to the appropriate object such as a FileInput
     * Stream, or other Stream object.
     *
     * @param stream This will set the InputStream
     */
    @Override
    public void setInputStream(InputStream stream) {
        this.communicationsInputStream = stream;
    }

    /**
     * If you stored the Communications InputStream
     *
     * @return the Communication InputStream
     */
    @Override
    public InputStream getInputStream() {
        // An unset stream or interface is logged as severe and returned as null, so callers must
        // check for null.
        if (communicationsInputStream == null) {
            LOGGER.log(Level.SEVERE, "InputStream is not Initialized");
            return null;
        } else {
            return communicationsInputStream;
        }
    }

    /**
     * Sets an OutputStream Object to the model.
     * <br>
     * In the model you will want to store the communication OutputStream if it
     * is possible.
     * <br>
     * This Object should be cast to the appropriate object such as a FileOutput
     * Stream, or other Stream object.
     *
     * @param stream This will set the OutputStream
     */
    @Override
    public void setOutputStream(OutputStream stream) {
        this.communicationsOutputStream = stream;
    }

    /**
     * If you stored the Communications OutputStream
     *
     * @return the Communication OutputStream
     */
    @Override
    public OutputStream getOutputStream() {
        if (communicationsOutputStream == null) {
            LOGGER.log(Level.SEVERE, "OutputStream is not Initialized");
            return null;
        } else {
            return communicationsOutputStream;
        }
    }

    /**
     * This will give the model an I2C Communications object
     *
     * @param myI2CComms the I2C communications interface
     */
    @Override
    public void injectI2CCommunicationInterface(I2CSoftwareLibraryCommunicationsInterface myI2CComms) {
        this.communicationsI2C = myI2CComms;
    }

    /**
     * To access the Communications I2C Interface Object it can be received
     * using the get method.
     *
     * @return the Communications Interface
     */
    @Override
    public I2CSoftwareLibraryCommunicationsInterface getI2CCommunicationInterface() {
        if (communicationsI2C == null) {
            LOGGER.log(Level.SEVERE, "I2C Interface is not Initialized");
            return null;
        } else {
            return communicationsI2C;
        }
    }

    /**
     * This will set the name of the device driver. Added to show in the Log.
     *
     * @param deviceName This will set the name of the device driver.
     */
    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * This will return the name of the device driver. Added to show in the Log.
     *
     * @return deviceName the name of the device driver.
     */
    @Override
    public String getDeviceName() {
        // The same null rule applies here. getVersion, by contrast, returns null without logging.
        if (deviceName != null) {
            return deviceName;
        } else {
            LOGGER.log(Level.SEVERE, "Unnamed device");
            return null;
        }
    }

    /**
     * This will set the version of the bootloader we are currently using
     *
     * @param version the bootloader version
     *
     */
    @Override
    public void setVersion(String version) {
        // Every version change, including a change to null, sends a Property event to the model
        // observers.
        this.version = version;
        callObservers();
    }

    /**
     * This will get the version of the bootloader we are currently using
     *
     * @return version the bootloader version
     */
    @Override
    public String getVersion() {
        return this.version;
    }

    /**
     * Adds a value to the console
     *
     * @param text The value added to the console.
     */
    @Override
    public synchronized void setConsoleText(String text) {
        // Each added line sends one Console event, so an observer can take exactly one entry per
        // event. Observers run on the calling thread while this lock is held.
        console.add(text);
        callConsoleObservers();
    }

    /**
     * Notifies the console observers of a progress update
     */
    public synchronized void setProgress(String text) {
        // The console list is left unchanged; console observers only get a Progress event.
        callProgressObservers();
    }

    /**
     * Removes and returns the oldest console entry.
     *
     * @return the console text
     */
    @Override
    public synchronized String getConsoleText() {
        // First in, first out: the oldest line is removed and returned. On an empty console, next
        // throws NoSuchElementException, so read only on Console events, not Progress ones. The
        // method is synchronized with setConsoleText so adds and removals do not interleave.
        Iterator<String> iterate = console.iterator();
        String text = iterate.next();
        iterate.remove();
        return text;
    }

    /**
     * Adds the object to the Object PropertyChangeListener. That way the object
     * can send messages to the object. Keeps track of the different objects
     * that are observing the Model (this) Class. If an action is taken for a
     * specific setter, the implemented update method will receive a message
     * where it can take appropriate action.
     *
     * @param listener the object listening to changes in the Property
     */
    @Override
    public void addPropertyChangeListener(ALoraObserver listener) {
        // Duplicates are kept, so a listener added twice is notified twice. No method removes a
        // listener.
        modelObserver.add(listener);
    }

    /**
     * Adds the object to the Object Property for console changes.
     *
     * @param listener the object being add to the listener.
     */
    @Override
    public void addConsolePropertyChangeListener(ALoraObserver listener) {
        consoleObserver.add(listener);
    }

    /**
     * Notifies the model Observer objects that a property has changed.
     */
    @Override
    public void callObservers() {
        for (ALoraObserver observer : modelObserver) {
            // Observers tell events apart by this string. Property and WriteBlockSize go to model
            // observers, Console and Progress to console observers. Renaming a string breaks any
            // observer that matches on it.
            observer.handleEvent(this, "Property");
        }
    }

    /**
     * Notifies the model Observer objects that the write block size has changed.
     */
    public void callWriteBlockSizeObservers() {
        for (ALoraObserver observer : modelObserver) {
            observer.handleEvent(this, "WriteBlockSize");
        }
    }

    /**
     * Notifies the console Observer objects that console text was added.
     */
    @Override
    public void callConsoleObservers() {
        for (ALoraObserver observer : consoleObserver) {
            observer.handleEvent(this, "Console");
        }
    }

    /**
     * Goes to the same console observers as callConsoleObservers, but adds no line to read.
     */
    public void callProgressObservers() {
        for (ALoraObserver observer : consoleObserver) {
            observer.handleEvent(this, "Progress");
        }
    }
}
