package unified.bootloader.model32bit;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Holds one 32-bit device's memory layout and UI port settings. Every accessor is synchronized on
 * this instance, so observers notified from a setter run while this lock is held.
 */
public class UBootPoJo32bit {

    /**
     * Back-reference used only to notify observers; the setters that notify require it to be
     * non-null.
     */
    UBootModel32bit model;

    public UBootPoJo32bit(UBootModel32bit model) {
        this.model = model;
    }
    /**
     * Contains feature set to determine the capabilities
     */
    private String programMemorySize = "0x4000";
    private String bootloaderOffset = "0x400";
    private String byteAlignedEraseRowSize = "0x40";
    private String setbyteAlignedeepromSize = "0x40";
    private String byteAlignedeepromMemoryOffset = "0x1E000";
    private String byteAlignedConfigMemoryOffset = "0x30000";
    private String setbyteAlignedConfigSize = "0x0E";
    private String writeBlockSize = "0x20";
    /**
     * No setter exists, so the architecture stays "PIC32" for the object's lifetime.
     */
    private String deviceArchitecture = "PIC32";
    /**
     * A text flag starting as "Disabled", not a boolean, so callers compare the string.
     */
    private String programEEData = "Disabled";
    private String programConfigurationWords = "Disabled";
    /**
     * Stays null until setFileName is called.
     */
    private String fileName = null;
    /**
     * The same property objects are returned by the getters, so UI bindings see every later
     * change.
     */
    private final SimpleStringProperty communicationProtocol = new SimpleStringProperty();
    private final SimpleBooleanProperty configurationState = new SimpleBooleanProperty(false);
    private final SimpleBooleanProperty consoleState = new SimpleBooleanProperty(false);

    private String configurationChanged; //Specific for Configuration Management
    //UI Ports 
    private String uartComPort; //Specific for UART - PIC 32 bit
    private String usbDevice; //Specific for USB - PIC
    private String uartBaudRate; //Specific for 32 bit UART
    private String uartDataBits; //Specific for 32 bit UART
    private String uartStopBits;  //Specific for 32 bit UART
    private String uartParity;  //Specific for 32 bit UART

    /**
     * Should EE data be included in image
     *
     * @param programEEData
     */
    public synchronized void setProgramEEData(String programEEData) {
        this.programEEData = programEEData;
    }

    /**
     * Should Configuration Words be included in image
     *
     * @param programConfigurationWords
     */
    public synchronized void setProgramConfigurationWords(String programConfigurationWords) {
        this.programConfigurationWords = programConfigurationWords;
    }

    /**
     * @param writeBlockSize Hex string of the write block size; notifies the
     * write block size observers
     */
    public synchronized void setWriteBlockSize(String writeBlockSize) {

        // Assigned before notifying, so an observer that reads getWriteBlockSize gets the new
        // value.
        this.writeBlockSize = writeBlockSize;
        // Sends a "WriteBlockSize" event rather than the general one, so only observers that look
        // for it react.
        model.callWriteBlockSizeObservers();
    }

    /**
     * @param byteAlignedConfigMemoryOffset Base address of the config memory
     */
    public synchronized void setByteAlignedConfigMemoryOffset(String byteAlignedConfigMemoryOffset) {
        this.byteAlignedConfigMemoryOffset = byteAlignedConfigMemoryOffset;

    }

    /**
     * @param setbyteAlignedConfigSize Config size
     */
    public synchronized void setSetbyteAlignedConfigSize(String setbyteAlignedConfigSize) {
        this.setbyteAlignedConfigSize = setbyteAlignedConfigSize;
    }

    /**
     * @param byteAlignedEraseRowSize Erase row size
     */
    public synchronized void setByteAlignedEraseRowSize(String byteAlignedEraseRowSize) {
        this.byteAlignedEraseRowSize = byteAlignedEraseRowSize;
    }

    /**
     * @param setbyteAlignedeepromSize Set byte aligned EEPROM size
     */
    public synchronized void setSetbyteAlignedeepromSize(String setbyteAlignedeepromSize) {
        this.setbyteAlignedeepromSize = setbyteAlignedeepromSize;
    }

    /**
     * @param byteAlignedeepromMemoryOffset Set Byte aligned EEPROM address offset
     */
    public synchronized void setByteAlignedeepromMemoryOffset(String byteAlignedeepromMemoryOffset) {
        this.byteAlignedeepromMemoryOffset = byteAlignedeepromMemoryOffset;
    }

    /**
     * @return String - whether the EE data should be included in the hex file
     * to be programmed
     */
    public synchronized String getProgramEEData() {
        return programEEData;
    }

    /**
     * @return String - whether the Config data should be included in the hex
     * file to be programmed
     */
    public synchronized String getProgramConfigurationWords() {
        return programConfigurationWords;
    }

    /**
     * @return String - String representing hex value of write block size
     */
    public synchronized String getWriteBlockSize() {
        return writeBlockSize;
    }

    /**
     * @return String - String representing the base address of the config
     * memory
     */
    public synchronized String getByteAlignedConfigMemoryOffset() {
        return byteAlignedConfigMemoryOffset;
    }

    /**
     * @return String - String representing the config size
     */
    public synchronized String getSetbyteAlignedConfigSize() {
        return setbyteAlignedConfigSize;
    }

    /**
     * @return String - String representing hex value of erase row size
     */
    public synchronized String getByteAlignedEraseRowSize() {
        return byteAlignedEraseRowSize;
    }

    /**
     * @return String - String representing hex value of eeprom size
     */
    public synchronized String getSetbyteAlignedeepromSize() {
        return setbyteAlignedeepromSize;
    }

    /**
     * @return String - String representing the base address of the EE memory
     */
    public synchronized String getByteAlignedeepromMemoryOffset() {
        return byteAlignedeepromMemoryOffset;
    }

    /**
     * @return String - String representing the architecture of this device's MCU
     */
    public synchronized String getDeviceArchitecture() {
        return deviceArchitecture;
    }

    /**
     * @return String - String representing hex value of the memory size
     */
    public synchronized String getProgramMemorySize() {
        return programMemorySize;
    }

    /**
     * @return String - String representing the boot loaders memory offset
     */
    public synchronized String getBootloaderOffset() {
        return bootloaderOffset;
    }

    public synchronized void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public synchronized String getFileName() {
        return fileName;
    }

    /**
     * @param protocolType Sets the communication protocol type
     */
    public synchronized void setProtocolType(String protocolType) {
        // Writes to the instance held in model.ubootPojo32Bit, which is this object only when this
        // is the instance stored there.
        model.ubootPojo32Bit.communicationProtocol.set(protocolType);
        // Fires after the new value is set, so observers reading it see the update.
        model.callObservers();
    }

    /**
     * @return SimpleStringProperty - property holding the communication protocol type
     */
    public synchronized SimpleStringProperty getProtocolType() {
        return communicationProtocol;
    }
    
    public synchronized void setConfigurationChangedState(boolean state){
       // JavaFX notifies listeners only when the value actually changes; they run on the calling
       // thread.
       configurationState.setValue(state);
    }
    
    /**
     * Returns the live property for binding, not a copy of the flag.
     */
    public synchronized SimpleBooleanProperty getConfigurationChangedState(){
        return configurationState;
    }
    
     /**
      * A separate string field with no link to the boolean configurationState above.
      */
     public synchronized void setConfigurationChanged(String state){
       this.configurationChanged = state;
    }
    
    public synchronized String getConfigurationChanged(){
        return configurationChanged;
    }
    
     /**
     * @param comPort -set com port
     */
    public synchronized void setComPort(String comPort) {
        // Same pattern as setProtocolType: the value is written through the model's pojo, then the
        // "Property" observers are notified.
        model.ubootPojo32Bit.uartComPort = comPort;
        model.callObservers();
    }
    
    /**
     * @return String - com port
     */
    public synchronized String getComPort() {
        return uartComPort;
    }
    
    /**
     * @param device -set usb device
     */
    public synchronized void setUsbDevice(String device) {
        model.ubootPojo32Bit.usbDevice = device;
        model.callObservers();
    }
    
    /**
     * @return String - usb device
     */
    public synchronized String getUsbDevice() {
        return usbDevice;
    }
    
    /**
     * @param bitPerSec -set baudrate
     */
    public synchronized void setBaudRate(String bitPerSec) {
        model.ubootPojo32Bit.uartBaudRate = bitPerSec;
        model.callObservers();
    }
    
    /**
     * @return String -return baudrate
     */
    public synchronized String getBaudRate() {
        return uartBaudRate;
    }
    
     /**
     * @param dataBits -set databits
     */
    public synchronized void setDataBits(String dataBits) {
        model.ubootPojo32Bit.uartDataBits = dataBits;
        model.callObservers();
    }
    
    /**
     * @return String - data bits
     */
    public synchronized String getDataBits() {
        return uartDataBits;
    }
    
    /**
     * @param stopBits -set stopbits
     */
    public synchronized void setStopBits(String stopBits) {
        model.ubootPojo32Bit.uartStopBits = stopBits;
        model.callObservers();
    }
    
    /**
     * @return String - stop bits
     */
    public synchronized String getStopBits() {
        return uartStopBits;
    }
    
    /**
     * @param parity -set parity
     */
    public synchronized void setParity(String parity) {
        model.ubootPojo32Bit.uartParity = parity;
        model.callObservers();
    }
    
    /**
     * @return String - parity
     */
    public synchronized String getParity() {
        return uartParity;
    }
     /**
      * Starts false; as with configurationState, listeners fire only on a real change.
      */
     public synchronized void setConsoleState(boolean state){
       consoleState.setValue(state);
    }
    
    public synchronized SimpleBooleanProperty getConsoleState(){
        return consoleState;
    }
    
}
