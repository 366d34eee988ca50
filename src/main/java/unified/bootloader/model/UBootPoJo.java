/*
 * Holds the bootloader settings as hex-formatted strings with defaults, plus JavaFX properties for
 * the protocol, the configuration-changed flag and the console flag. Every accessor is
 * synchronized on the instance, so threads reading and writing settings see each other's stored
 * values. Most setters only store a value. setWriteBlockSize and setProtocolType also notify
 * observers on the model given to the constructor, so that model must be non-null before either is
 * called.
 */
package unified.bootloader.model;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Pojo = Plain old java object, holds the bootloader settings
 */
public class UBootPoJo {

    /**
     * Used only to fire observer notifications and, in setProtocolType, to reach the model's
     * ubootPojo; a null model makes those two setters throw NullPointerException.
     */
    UBootModel model;

    public UBootPoJo(UBootModel model) {
        this.model = model;
    }

    /**
     * Sizes and offsets are kept as hex text such as "0x3C00", not numbers; nothing here parses or
     * checks them, so any string a setter receives is stored unchanged and readers must parse it
     * themselves.
     */
    private String programMemorySize = "0x3C00";
    private String bootloaderOffset = "0x400";
    private String byteAlignedEraseRowSize = "0x40";
    private String setbyteAlignedeepromSize = "0x40";
    private String byteAlignedeepromMemoryOffset = "0x1E000";
    private String byteAlignedConfigMemoryOffset = "0x30000";
    private String setbyteAlignedConfigSize = "0x0E";
    private String writeBlockSize = "0x20";
    /**
     * Stays null until setFileName is called, so getFileName returns null before then.
     */
    private String fileName = null;
    /**
     * These three have no default and read as null until their setters run.
     */
    private String communicationDriver;
    private String communicationMedium;
    private String deviceArchitecture;
    /**
     * Text flags defaulting to "Disabled"; the setters accept any string.
     */
    private String programEEData = "Disabled";
    private String programConfigurationWords = "Disabled";
    /**
     * Final, so listeners or bindings attached once stay attached; only the held values change.
     * The getters hand out these property objects themselves, and a caller setting one directly
     * skips this class's lock and the observer calls.
     */
    private final SimpleStringProperty communicationProtocol = new SimpleStringProperty();
    private final SimpleBooleanProperty configurationState = new SimpleBooleanProperty(false);
    private final SimpleBooleanProperty consoleState = new SimpleBooleanProperty(false);

    public synchronized void setProgramEEData(String programEEData) {
        this.programEEData = programEEData;
    }

    public synchronized void setProgramConfigurationWords(String programConfigurationWords) {
        this.programConfigurationWords = programConfigurationWords;
    }

    public synchronized void setWriteBlockSize(String writeBlockSize) {
        this.writeBlockSize = writeBlockSize;
        // Runs after the field is stored and while the lock is still held, so an observer calling
        // getWriteBlockSize on the same thread re-enters the monitor and sees the new value.
        model.callWriteBlockSizeObservers();
    }

    public synchronized void setByteAlignedConfigMemoryOffset(String byteAlignedConfigMemoryOffset) {
        this.byteAlignedConfigMemoryOffset = byteAlignedConfigMemoryOffset;
    }

    public synchronized void setSetbyteAlignedConfigSize(String setbyteAlignedConfigSize) {
        this.setbyteAlignedConfigSize = setbyteAlignedConfigSize;
    }

    public synchronized void setByteAlignedEraseRowSize(String byteAlignedEraseRowSize) {
        this.byteAlignedEraseRowSize = byteAlignedEraseRowSize;
    }

    public synchronized void setSetbyteAlignedeepromSize(String setbyteAlignedeepromSize) {
        this.setbyteAlignedeepromSize = setbyteAlignedeepromSize;
    }

    public synchronized void setByteAlignedeepromMemoryOffset(String byteAlignedeepromMemoryOffset) {
        this.byteAlignedeepromMemoryOffset = byteAlignedeepromMemoryOffset;
    }

    public synchronized void setCommunicationDriver(String communicationDriver) {
        this.communicationDriver = communicationDriver;
    }

    public synchronized void setCommunicationMedium(String communicationMedium) {
        this.communicationMedium = communicationMedium;
    }

    public synchronized void setDeviceArchitecture(String deviceArchitecture) {
        this.deviceArchitecture = deviceArchitecture;
    }

    public synchronized void setProgramMemorySize(String programMemorySize) {
        this.programMemorySize = programMemorySize;
    }

    public synchronized void setBootloaderOffset(String bootloaderOffset) {
        this.bootloaderOffset = bootloaderOffset;
    }

    public synchronized void setFileName(String fileName) {
        this.fileName = fileName;

    }

    public synchronized String getProgramEEData() {
        return programEEData;
    }

    public synchronized String getProgramConfigurationWords() {
        return programConfigurationWords;
    }

    public synchronized String getWriteBlockSize() {
        return writeBlockSize;
    }

    public synchronized String getByteAlignedConfigMemoryOffset() {
        return byteAlignedConfigMemoryOffset;
    }

    public synchronized String getSetbyteAlignedConfigSize() {
        return setbyteAlignedConfigSize;
    }

    public synchronized String getByteAlignedEraseRowSize() {
        return byteAlignedEraseRowSize;
    }

    public synchronized String getSetbyteAlignedeepromSize() {
        return setbyteAlignedeepromSize;
    }

    public synchronized String getByteAlignedeepromMemoryOffset() {
        return byteAlignedeepromMemoryOffset;
    }

    public synchronized String getCommunicationDriver() {
        return communicationDriver;
    }

    public synchronized String getCommunicationMedium() {
        return communicationMedium;
    }

    public synchronized String getDeviceArchitecture() {
        return deviceArchitecture;
    }

    public synchronized String getProgramMemorySize() {
        return programMemorySize;
    }

    public synchronized String getBootloaderOffset() {
        return bootloaderOffset;
    }

    public synchronized String getFileName() {
        return fileName;
    }

    public synchronized void setConfigurationChangedState(boolean state) {
        // Listeners on the property run on the calling thread while this object's lock is held.
        configurationState.setValue(state);
    }

    public synchronized SimpleBooleanProperty getConfigurationChangedState() {
        return configurationState;
    }

    public synchronized void setConsoleState(boolean state) {
        consoleState.setValue(state);
    }

    public synchronized SimpleBooleanProperty getConsoleState() {
        return consoleState;
    }

    public synchronized void setProtocolType(String protocolType) {
        // Writes through model.ubootPojo rather than this. It changes this instance only when the
        // model's ubootPojo refers to it. The observers run after the set, so they read the new
        // protocol.
        model.ubootPojo.communicationProtocol.set(protocolType);
        model.callObservers();
    }

    public synchronized SimpleStringProperty getProtocolType() {
        return communicationProtocol;
    }
}
