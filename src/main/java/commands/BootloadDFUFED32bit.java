/*
 * Drives a firmware load for a 32-bit device. It builds memory models from the device's hex-string
 * parameters, reads the hex file into a shared MCU32 memory model, then runs read-version, erase,
 * write and reset commands over the device's streams. setupDevice must run before any command
 * exists. The read-version command must succeed before the erase, write, checksum and reset
 * commands are created. Version and progress text reach the device through listeners on the
 * BootloaderModel given to every command. A failure during reset counts as completion; any earlier
 * failure is rethrown.
 */
package commands;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderController.mcu32.CommandChecksumMCU32;
import i2cBootloaderController.mcu32.CommandEraseDeviceMCU32;
import i2cBootloaderController.mcu32.CommandReadVersionProtocolUARTMCU32;
import i2cBootloaderController.mcu32.CommandResetDeviceMCU32;
import i2cBootloaderController.mcu32.CommandWriteDeviceFlashMCU32;

import i2cBootloaderModel.BootloaderModel;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import observers.ABootloaderObserver;

import readFileController.IFileIO;
import readFileController.TextFileIO;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

import unified.bootloader.model32bit.UBootModel32bit;

public class BootloadDFUFED32bit extends ACommand<UBootModel32bit> {
    protected String fileName;
    
    //Commands
    protected ACommandBase readVersionCommand;
    protected ACommandBase eraseDeviceCommand;
    protected ACommandBase checksumCommand;
    protected ACommandBase resetCommand;
    protected ACommandBase writeCommand;
    protected ACommandBase writeCommandEE;
    protected ACommandBase writeCommandConfig;
    
    public BootloadDFUFED32bit() {
        // Sets the inherited retry and timeout fields; the commands themselves are configured
        // separately in initializeCommands with RETRY_ATTEMPTS and per-command timeouts.
        retryCount = 5;
        timeout = 100;
    }
    
    IFileIO fileReader = new TextFileIO();
    protected MemoryModel deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC32);
    /**
     * Static, so one memory model is shared by every instance; it is passed to each command and to
     * the file reader in execute.
     */
    private static final MCU32MemoryModel mcu32DeviceMemoryModel = new MCU32MemoryModel();
    /**
     * Every command is given this same instance in initializeCommands, and setupDevice registers
     * the listeners on it.
     */
    protected BootloaderModel model = new BootloaderModel();
    private static final Logger LOGGER = Logger.getLogger(BootloadDFUFED32bit.class.getName());
    
    // Command Timeouts
    private static final int READ_TIMEOUT_MS = 1000;
    private static final int ERASE_TIMEOUT_MS = 20000;
    private static final int WRITE_TIMEOUT_MS = 1000;
    private static final int CHECKSUM_TIMEOUT_MS = 10000;
    private static final int RESET_TIMEOUT_MS = 100;
    // Retry Attempts
    private static final int RETRY_ATTEMPTS = 1;
    /**
     * Static, so the flag is shared by all instances and must be cleared at the start of each
     * chain.
     */
    private static boolean endOfChain = false;
    
    /**
     * Only the read-version command is built here; construction errors are printed to standard
     * error rather than thrown.
     */
    public void createCommands(){
        try {
            readVersionCommand = new CommandReadVersionProtocolUARTMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
            initializeCommands(readVersionCommand, RETRY_ATTEMPTS, READ_TIMEOUT_MS);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Called after the version has been read; all four commands share the device streams and the
     * shared MCU32 memory model.
     */
    public void createAllExceptReadVersion(){
        eraseDeviceCommand = new CommandEraseDeviceMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
        writeCommand = new CommandWriteDeviceFlashMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
        checksumCommand = new CommandChecksumMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
        resetCommand = new CommandResetDeviceMCU32(device.getInputStream(), device.getOutputStream(), mcu32DeviceMemoryModel);
        
        initializeCommands(eraseDeviceCommand, RETRY_ATTEMPTS, ERASE_TIMEOUT_MS);
        initializeCommands(writeCommand, RETRY_ATTEMPTS, WRITE_TIMEOUT_MS);
        initializeCommands(checksumCommand, RETRY_ATTEMPTS, CHECKSUM_TIMEOUT_MS);
        initializeCommands(resetCommand, RETRY_ATTEMPTS, RESET_TIMEOUT_MS);
    }
    
    /**
     * The deviceMemoryModel parameter hides the field of the same name, so the passed object is
     * the one configured. Every size and offset is set first, because the three map-building calls
     * that follow read them.
     */
    public void setMemoryModelForDevice(MemoryModel deviceMemoryModel, int byteAlignedProgramMemorySize, int byteAlignedbootloaderOffset, int byteAlignedEraseRowSize, int setbyteAlignedeepromSize, int byteAlignedConfigMemoryOffset, int setbyteAlignedConfigSize, int byteAlignedeepromMemoryOffset, boolean skipErasedFlashLocationsFlag, int setbyteAlignedWriteBlockSize) {
        deviceMemoryModel.setbyteAlignedprogramMemorySize(byteAlignedProgramMemorySize);
        deviceMemoryModel.setbyteAlignedbootloaderOffset(byteAlignedbootloaderOffset);
        deviceMemoryModel.setbyteAlignedEraseRowSize(byteAlignedEraseRowSize);
        deviceMemoryModel.setbyteAlignedeepromSize(setbyteAlignedeepromSize);
        deviceMemoryModel.setbyteAlignedeepromMemoryOffset(byteAlignedeepromMemoryOffset);
        deviceMemoryModel.setskipErasedFlashLocationsFlag(skipErasedFlashLocationsFlag);
        deviceMemoryModel.setbyteAlignedWriteBlockSize(setbyteAlignedWriteBlockSize);
        
        deviceMemoryModel.setbyteAlignedconfigurationWordsOffset(byteAlignedConfigMemoryOffset);
        deviceMemoryModel.setbyteAlignedconfigurationWordsSize(setbyteAlignedConfigSize);
        
        deviceMemoryModel.createProgramMemoryMap();
        deviceMemoryModel.createEEPROMMap();
        deviceMemoryModel.createConfigurationWordsMap();
    }
    
    /**
     * Again the parameter hides the static field; only the program memory map is built.
     */
    public void setMemoryModelForDevice(MCU32MemoryModel mcu32DeviceMemoryModel) {
        mcu32DeviceMemoryModel.createProgramMemoryMap();
    }
    
    public void initializeCommands(ACommandBase command, int retryCount, int timeout) {
        command.setTimeout(timeout);
        command.setRetryCount(retryCount);
        command.setBootloaderModel(model);
    }
    
    protected void setupDevice() {
        device.setConsoleText(timeStamp("Device: " + device.getDeviceName() + " Bootloading started"));
        // The PIC32 memory model is configured twice, first with fixed defaults and then with the
        // device's own parameters. Each parameter is a hex string with every "0x" removed before
        // parsing in base 16, so "0x400" becomes 1024; a value that is not hex throws
        // NumberFormatException out of execute.
        LOGGER.log(Level.FINE, String.format("Device: %s Bootloading started", device.getDeviceName()));
        // setup memory model for common values
        deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC32);
        // start from default values
        setMemoryModelForDevice(deviceMemoryModel, 0x10000, 0x300, 0x40, 0x100, 0x300000, 0x00000E, 0xF00000, false, 0x40);
        // set the values again from the device parameters
        setMemoryModelForDevice(deviceMemoryModel,
                Integer.parseInt(device.ubootPojo32Bit.getProgramMemorySize().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojo32Bit.getBootloaderOffset().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojo32Bit.getByteAlignedEraseRowSize().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojo32Bit.getSetbyteAlignedeepromSize().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojo32Bit.getByteAlignedConfigMemoryOffset().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojo32Bit.getSetbyteAlignedConfigSize().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojo32Bit.getByteAlignedeepromMemoryOffset().replace("0x", ""), 16),
                false,
                Integer.parseInt(device.ubootPojo32Bit.getWriteBlockSize().replace("0x", ""), 16));
       
        setMemoryModelForDevice(mcu32DeviceMemoryModel);
        createCommands();
        // The assert runs only when assertions are enabled; the handler has no branch and formats
        // every event as a version event.
        model.addPropertyChangeListener(new ABootloaderObserver() {
            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
                assert (whatChanged.equals("Version"));
                // ISO-8859-1 maps each character up to 0xFF to one byte, so byte positions match
                // character positions; the string needs at least 26 characters or indexing fails.
                byte[] changedBytes = changed.getBytes(Charset.forName("ISO-8859-1"));
                String fs = "%s)        BLD_VER: %s          Device ID: 0x%02X           FL_ER: %d           FL_WR: %d           User ID: 0x%04X";

                // Multi-byte fields are little-endian and masked against sign extension: bytes 16
                // and 17 of 0x34 and 0x12 give Device ID 0x1234, and bytes 22 to 25 of 0x78, 0x56,
                // 0x34, 0x12 give User ID 0x12345678. BLD_VER is the raw signed byte at index 10.
                String version = String.format(fs,
                        device.getDeviceName(),
                        changedBytes[10],
                        (changedBytes[17] << 8) & 0xFFFF | changedBytes[16] & 0xFF,
                        changedBytes[20] &0xFF,
                        changedBytes[21] & 0xFF,
                        (changedBytes[25] << 24) & 0xFFFFFFFF | (changedBytes[24] << 16) & 0xFFFFFF | (changedBytes[23] << 8) & 0xFFFF | changedBytes[22] & 0xFF);
                device.setVersion(version);
                LOGGER.log(Level.FINE, String.format("%s: %s%n", whatChanged, version));
            }
        });
        // Console events from the model are forwarded to the device as progress text.
        model.addConsolePropertyChangeListener(new ABootloaderObserver() {
            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
                device.setProgress(changed);
            }
        });
    }
    
    @Override
    public void execute() throws TransactionFailureException {
        setupDevice();
        // The hex data is loaded into the same static MCU32 model that the commands are built on.
        fileReader.setMemoryModel(mcu32DeviceMemoryModel);
        fileName = device.ubootPojo32Bit.getFileName();
        // A missing or empty name fails before any command is sent.
        if (fileName == null || fileName.isEmpty()) {
            LOGGER.log(Level.SEVERE, "Hex File is Invalid");
            throw new TransactionFailureException("Hex File is Invalid");
        }
        File fp = fileReader.fopen(fileName);
        fileReader.fread(fp);
        
        device.setConsoleText(timeStamp("Hex File (re)loaded..."));
        LOGGER.log(Level.FINE, timeStamp("Hex File (re)loaded ..."));
        try {
            endOfChain = false;
            device.setConsoleText(timeStamp("Reading Version ..."));
            LOGGER.log(Level.FINE, timeStamp("Reading Version ..."));
            readVersionCommand.executeChain(); //Executes command to read version
            device.setConsoleText(timeStamp("Bootloader Version Read Successful"));
            LOGGER.log(Level.FINE, timeStamp("Bootloader Version Read Successful"));
            // The remaining commands are created only once the version read has returned.
            createAllExceptReadVersion();
            device.setConsoleText(timeStamp("Erasing Device ..."));
            LOGGER.log(Level.FINE, timeStamp("Erasing Device ..."));
            // A TransactionFailureException from any step skips the remaining steps and goes to
            // the catch below.
            eraseDeviceCommand.executeChain();
            device.setConsoleText(timeStamp("Erase Successful"));
            LOGGER.log(Level.FINE, timeStamp("Erase Successful"));
            device.setConsoleText(timeStamp("Programming Flash ..."));
            LOGGER.log(Level.FINE, timeStamp("Programming Flash ..."));
            writeCommand.executeChain();
            device.setConsoleText(timeStamp("Flashed Programmed"));
            LOGGER.log(Level.FINE, timeStamp("Flashed Programmed"));
            device.setConsoleText(timeStamp("Resetting Device"));
            LOGGER.log(Level.FINE, timeStamp("Resetting Device"));
            device.setConsoleText(timeStamp("Device Reset"));
            LOGGER.log(Level.FINE, timeStamp("Device Reset"));
            device.setConsoleText(timeStamp("Device: Bootloaded Successful"));
            LOGGER.log(Level.FINE, timeStamp("Device: Bootloaded Successful"));
            // Set just before reset, so a failure from resetCommand is the only one the catch
            // treats as completion.
            endOfChain = true;
            resetCommand.executeChain();
            
        } catch (TransactionFailureException ex) {
            // With the flag set, the exception is logged and swallowed and execute returns
            // normally; otherwise it is rethrown to the caller.
            if(endOfChain){
                device.setConsoleText(timeStamp("Device Programming Chain Completed."));
                LOGGER.log(Level.SEVERE, "Timeout for Reset Command Occured; this is expected behavior.");
            }else{
                device.setConsoleText(timeStamp("Device Failed to respond to command..."));
                LOGGER.log(Level.SEVERE, "Chain Exception Thrown: ", ex);
                throw ex;
            }
           
        }
    }
    
    
    /**
     * Stores the device whose parameters, streams and console the load uses.
     */
    @Override
    public void setDataModel(UBootModel32bit model) {
        this.device = model;
    }
    
    @Override
    public UBootModel32bit getDataModel() {
        return this.device;
    }
    
}
