package unified.bootloader.model;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import java.io.InputStream;
import java.io.OutputStream;

import observers.ALoraObserver;

/**
 * This interface is the base interface for Model classes. All model classes must
 * implement this interface so they can be adapted into the application
 * framework.
 *
 */
public interface IDeviceModel {

    /**
     * This will set the name of the device driver. Added to show in the Log.
     *
     * @param deviceName This will set the name of the device driver.
     */
    void setDeviceName(String deviceName);

    /**
     * This will return the name of the device driver. Added to show in the Log.
     *
     * @return deviceName the name of the device driver.
     */
    String getDeviceName();

    /**
     * This will set the version of the bootloader we are currently using
     *
     * @param version the bootloader version
     *
     */
    void setVersion(String version);

    /**
     * This will get the version of the bootloader we are currently using
     *
     * @return version the bootloader version
     */
    String getVersion();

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
    void setInputStream(InputStream stream);

    /**
     * If you stored the Communications InputStream
     *
     * @return the Communication InputStream
     */
    InputStream getInputStream();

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
    void setOutputStream(OutputStream stream);

    /**
     * If you stored the Communications OutputStream
     *
     * @return the Communication OutputStream
     */
    OutputStream getOutputStream();

    /**
     * This will give the model an I2C Communications interface
     *
     * @param myI2CComms the I2C communications interface
     */
    void injectI2CCommunicationInterface(I2CSoftwareLibraryCommunicationsInterface myI2CComms);

    /**
     * To access the Communications I2C Interface Object it can be received
     * using the get method.
     *
     * @return the Communications Interface
     */
    I2CSoftwareLibraryCommunicationsInterface getI2CCommunicationInterface();

    /**
     * Adds the object to the Object PropertyChangeListener. That way the object
     * can send messages to the object.
     *
     * @param listener the object listening to changes in the Property
     */
    void addPropertyChangeListener(ALoraObserver listener);

    /**
     * Calls the Observers when the Property objects are changed
     */
    void callObservers();

    /**
     * Adds the object to the Object PropertyChangeListener. That way the object
     * can send messages to the object.
     *
     * @param listener the object listening to changes in the Property
     */
    void addConsolePropertyChangeListener(ALoraObserver listener);

    /**
     * Calls the Observers when the Console objects are changed
     */
    void callConsoleObservers();

    /**
     * Adds a line of text to the console
     *
     * @param text the text added to the console
     */
    void setConsoleText(String text);

    /**
     * Retrieves the next line of console text.
     *
     * @return the console text
     */
    String getConsoleText();
}
