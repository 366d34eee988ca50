package unified.bootloader.modelMccAVR;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class UBootAVRMCU8PoJo {

    UBootAVRMCU8Model model;

    public UBootAVRMCU8PoJo(UBootAVRMCU8Model model) {
        this.model = model;
    }
    /**
     * Contains feature set to determine the capabilities
     */
    private String programMemorySize = "0x100000";
    private String bootloaderOffset = "0x0";
    private String byteAlignedEraseRowSize = "0x00";
    private String setbyteAlignedeepromSize = "0x00";
    private String byteAlignedeepromMemoryOffset = "0x00";
    private String byteAlignedConfigMemoryOffset = "0x00";
    private String setbyteAlignedConfigSize = "0x00";
    private String writeBlockSize = "0x00";
    private String fileName = null;
    private String communicationDriver;
    private String communicationMedium;
    private String deviceArchitecture;
    private String programEEData = "Disabled";
    private String programConfigurationWords = "Disabled";
    private final SimpleStringProperty communicationProtocol = new SimpleStringProperty();
    private final SimpleBooleanProperty configurationState = new SimpleBooleanProperty(false);
    private final SimpleBooleanProperty consoleState = new SimpleBooleanProperty(false);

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

        this.writeBlockSize = writeBlockSize;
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
     * @param communicationDriver Sets the communication driver type
     */
    public synchronized void setCommunicationDriver(String communicationDriver) {
        this.communicationDriver = communicationDriver;
    }

    /**
     * @param communicationMedium Sets the communication Medium type
     */
    public synchronized void setCommunicationMedium(String communicationMedium) {
        this.communicationMedium = communicationMedium;
    }

    /**
     * @param deviceArchitecture sets the architecture of this device's MCU.
     */
    public synchronized void setDeviceArchitecture(String deviceArchitecture) {
        this.deviceArchitecture = deviceArchitecture;
    }

    /**
     * @param programMemorySize String - String representing hex value of the
     * memory size
     */
    public synchronized void setProgramMemorySize(String programMemorySize) {
        this.programMemorySize = programMemorySize;
    }

    /**
     * @param bootloaderOffset String - String representing the boot loaders
     * memory offset
     */
    public synchronized void setBootloaderOffset(String bootloaderOffset) {
        this.bootloaderOffset = bootloaderOffset;
    }

    public synchronized void setFileName(String fileName) {
        this.fileName = fileName;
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
     * @return String - String representing the communication driver used for
     * this device
     */
    public synchronized String getCommunicationDriver() {
        return communicationDriver;
    }

    /**
     * @return String - String representing the communication medium used for
     * this device
     */
    public synchronized String getCommunicationMedium() {
        return communicationMedium;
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

    public synchronized String getFileName() {
        return fileName;
    }

    public synchronized void setConfigurationChangedState(boolean state) {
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
    
    /**
     * @param protocolType Sets the communication protocol type
     */
    public synchronized void setProtocolType(String protocolType) {
        model.ubootPojoAVRMCU8.communicationProtocol.set(protocolType);
        model.callObservers();
    }

    /**
     * @return SimpleStringProperty - property holding the communication protocol type
     */
    public synchronized SimpleStringProperty getProtocolType() {
        return communicationProtocol;
    }
}
