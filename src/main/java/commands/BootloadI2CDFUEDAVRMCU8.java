/*
 * Drives a full I2C bootload of an 8-bit device described by a UBootAVRMCU8Model. It builds a
 * memory model from the device's hex-string settings, loads a hex file into it, then runs
 * read-version, erase, flash write, an optional checksum and reset, in that order. The
 * read-version reply reaches a listener on the shared BootloaderModel, which decodes the raw bytes
 * into a formatted version string stored on the device. execute then parses sizes back out of that
 * string, writes them into both the device settings and the memory model, and only then builds the
 * remaining commands. A transaction failure is logged and rethrown.
 */
package commands;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderController.CommandEraseDevice;
import i2cBootloaderController.CommandWriteDeviceEE;
import i2cBootloaderController.CommandWriteDeviceFlash;
import i2cBootloaderController.mcu8.CommandChecksum;
import i2cBootloaderController.mcu8.CommandReadVersionProtocolUSB;
import i2cBootloaderController.mcu8.CommandResetDevice;

import i2cBootloaderModel.BootloaderModel;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import observers.ABootloaderObserver;

import readFileController.HexFileIO;
import readFileController.IFileIO;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

import unified.bootloader.modelMccAVR.UBootAVRMCU8Model;

public class BootloadI2CDFUEDAVRMCU8 extends ACommand<UBootAVRMCU8Model> {

    private static final Logger LOGGER = Logger.getLogger(BootloadI2CDFUEDAVRMCU8.class.getName());
    /**
     * Set from the i2c.skipChecksum system property in the constructor. Boolean.getBoolean yields
     * true only when that property exists and equals "true" ignoring case, and when true execute
     * leaves out the checksum step.
     */
    boolean propI2CSkipChecksum = false;
    /**
     * Retry count for the class itself and for every command except read-version, which
     * createCommands gives five attempts.
     */
    private static final int retryAttempts = 1;
    private static final int genericTimeout = 1000; //in Ms
    /**
     * Only erase gets this timeout, in createAllExceptReadVersion; every other command,
     * read-version included, uses genericTimeout.
     */
    private static final int eraseTimeout = 20000;//in Ms

    /**
     * Byte indices into the read-version reply as the listener in setupDevice sees it, after a
     * 32-byte legacy reply has been widened to 33 bytes; the highest index, 32, needs at least 33
     * bytes.
     */
    private static final int RESPONSE_VERSION_H = 10;
    private static final int RESPONSE_VERSION_L = 9;
    private static final int RESPONSE_DEVICE_ID_L = 18;
    private static final int RESPONSE_DEVICE_ID_H = 19;
    private static final int RESPONSE_DEVICE_ID_U = 20; //Upper byte of the 3 byte device ID
    private static final int RESPONSE_USER_ID_9 = 32;
    private static final int RESPONSE_USER_ID_8 = 31;
    private static final int RESPONSE_USER_ID_7 = 30;//HI
    private static final int RESPONSE_USER_ID_6 = 29;//HI
    private static final int RESPONSE_USER_ID_5 = 28;//HI
    private static final int RESPONSE_USER_ID_4 = 27;//HI
    private static final int RESPONSE_USER_ID_3 = 26;//LO
    private static final int RESPONSE_USER_ID_2 = 25;//LO
    private static final int RESPONSE_USER_ID_1 = 24;//LO
    private static final int RESPONSE_USER_ID_0 = 23;//LO
    private static final int RESPONSE_DEVICE_SIZE_L = 14; //4 byte device size, L H U E
    private static final int RESPONSE_DEVICE_SIZE_H = 15;
    private static final int RESPONSE_DEVICE_SIZE_U = 16;
    private static final int RESPONSE_DEVICE_SIZE_E = 17;
    private static final int RESPONSE_PAGE_SIZE_H = 22;
    private static final int RESPONSE_PAGE_SIZE_L = 21;
    private static final int RESPONSE_BOOTEND_SIZE = 12;
    private static final int RESPONSE_APPEND_SIZE = 13;

    /**
     * Hex file path, copied from the device settings at the start of each execute.
     */
    protected String fileName; 

    /**
     * Each command is built against the current deviceMemoryModel and the shared model.
     * Read-version is made in setupDevice, and the rest only after the version reply has updated
     * the memory model.
     */
    protected ACommandBaseI2C readVersionCommand;
    protected ACommandBaseI2C eraseDeviceCommand;
    protected ACommandBaseI2C checksumCommand;
    protected ACommandBaseI2C resetCommand;
    protected ACommandBaseI2C writeCommand;
    protected ACommandBaseI2C writeCommandEE;
    protected ACommandBaseI2C writeCommandConfig;

    /**
     * Field initializers for fileReader, deviceMemoryModel and model run before this body even
     * though they appear below it. The catch covers a failure reading the system property, such as
     * a SecurityException, and leaves the checksum step enabled.
     */
    public BootloadI2CDFUEDAVRMCU8() {
        super();
        retryCount = retryAttempts;
        timeout = genericTimeout;
        try {
            propI2CSkipChecksum = Boolean.getBoolean("i2c.skipChecksum");
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "Could not get configuration properties. Using defaults", ex);
        }
    }
    /**
     * Hex reader; execute points it at the memory model built by setupDevice before reading the
     * file.
     */
    IFileIO fileReader = new HexFileIO();
    /**
     * Replaced in setupDevice on every execute, so the commands and the reader are bound only
     * after that replacement, never to this first instance.
     */
    protected MemoryModel deviceMemoryModel = new MemoryModel(DeviceArchitecture.AVRMCU8);
    /**
     * Shared by every command through initializeCommands. Listeners added to it in setupDevice
     * receive the version reply and the progress text.
     */
    protected BootloaderModel model = new BootloaderModel();

    /**
     * Builds only the read-version command, with five attempts, because the other commands need
     * sizes that come from the version reply.
     */
    public void createCommands() {
        readVersionCommand = new CommandReadVersionProtocolUSB(device.getI2CCommunicationInterface(), deviceMemoryModel);
        initializeCommands(readVersionCommand, 5, genericTimeout);
    }

    /**
     * execute calls this only after the version reply has written the erase row, write block,
     * bootloader offset and program size into deviceMemoryModel, so these commands are constructed
     * against those updated values.
     */
    public void createAllExceptReadVersion() {
        eraseDeviceCommand = new CommandEraseDevice(device.getI2CCommunicationInterface(), deviceMemoryModel);
        checksumCommand = new CommandChecksum(device.getI2CCommunicationInterface(), deviceMemoryModel);
        resetCommand = new CommandResetDevice(device.getI2CCommunicationInterface(), deviceMemoryModel);
        writeCommand = new CommandWriteDeviceFlash(device.getI2CCommunicationInterface(), deviceMemoryModel);
        writeCommandEE = new CommandWriteDeviceEE(device.getI2CCommunicationInterface(), deviceMemoryModel);
        //Erase should be set to eraseTimeout
        initializeCommands(eraseDeviceCommand, retryAttempts, eraseTimeout);
        //all others use one retry and the generic timeout
        initializeCommands(checksumCommand, retryAttempts, genericTimeout);
        initializeCommands(resetCommand, retryAttempts, genericTimeout);
        initializeCommands(writeCommand, retryAttempts, genericTimeout);
        initializeCommands(writeCommandEE, retryAttempts, genericTimeout);
    }

    /**
     * Copies the given byte sizes and offsets onto the model, then builds its program, EEPROM and
     * configuration maps, with the three create calls after every setter. The deviceMemoryModel
     * parameter shadows the field, so only the model passed in is changed.
     */
    public void setMemoryModelForDevice(MemoryModel deviceMemoryModel, int byteAlignedProgramMemorySize, int byteAlignedbootloaderOffset, int byteAlignedEraseRowSize, int setbyteAlignedeepromSize, int byteAlignedConfigMemoryOffset, int setbyteAlignedConfigSize,
            int byteAlignedeepromMemoryOffset, boolean skipErasedFlashLocationsFlag, int setbyteAlignedWriteBlockSize) {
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
     * Builds the program memory map of a 32-bit model without applying any size settings.
     */
    public void setMemoryModelForDevice(MCU32MemoryModel mcu32DeviceMemoryModel) {
        mcu32DeviceMemoryModel.createProgramMemoryMap();
    }

    /**
     * The retryCount and timeout parameters shadow the inherited fields of the same names, so only
     * the command is changed.
     */
    public void initializeCommands(ACommandBaseI2C command, int retryCount, int timeout) {
        command.setTimeout(timeout);
        command.setRetryCount(retryCount);
        command.setBootloaderModel(model); //Will add the model to the write commands too for the write to be able to call Observers.
    }

    /**
     * Rebuilds the memory model, creates the read-version command and registers the listeners, so
     * it must run before any command executes.
     */
    protected void setupDevice() {
        device.setConsoleText(timeStamp("Device: " + device.getDeviceName() + " Bootloading started"));
        LOGGER.log(Level.FINE, String.format("Device: %s Bootloading started", device.getDeviceName()));
        // An architecture string exactly equal to "Tiny" selects AVRMCU8; any other value,
        // including a different case, selects PIC18.
        if (device.ubootPojoAVRMCU8.getDeviceArchitecture().compareTo("Tiny") == 0) {
            deviceMemoryModel = new MemoryModel(DeviceArchitecture.AVRMCU8);
        } else {
            deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18);
        }
        // Each setting is a hex string. Removing "0x" and parsing in base 16 turns "0x8000" into
        // 32768, and a null or non-hex setting throws here before any I2C traffic. Skipping erased
        // flash locations is always enabled.
        setMemoryModelForDevice(deviceMemoryModel,
                Integer.parseInt(device.ubootPojoAVRMCU8.getProgramMemorySize().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojoAVRMCU8.getBootloaderOffset().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojoAVRMCU8.getByteAlignedEraseRowSize().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojoAVRMCU8.getSetbyteAlignedeepromSize().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojoAVRMCU8.getByteAlignedConfigMemoryOffset().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojoAVRMCU8.getSetbyteAlignedConfigSize().replace("0x", ""), 16),
                Integer.parseInt(device.ubootPojoAVRMCU8.getByteAlignedeepromMemoryOffset().replace("0x", ""), 16),
                true,
                Integer.parseInt(device.ubootPojoAVRMCU8.getWriteBlockSize().replace("0x", ""), 16)
        );
        // Created after deviceMemoryModel is replaced, so the command reads from the new model.
        createCommands();
        model.addPropertyChangeListener(new ABootloaderObserver() {
            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
                // Only version events are expected on this listener.
                assert (whatChanged.equals("Version"));
                byte[] changedBytes = changed.getBytes(Charset.forName("ISO-8859-1"));//Need to force enc for non-ASCII (>127 values)
                
                // Bytes 0 to 16 keep their place and bytes 17 to 31 move to 18 to 32, while index
                // 17 stays zero from array creation. A reply of any other length is used as it is,
                // and one shorter than 33 bytes makes the index reads below throw
                // ArrayIndexOutOfBoundsException.
                if (changedBytes.length == 32) {
                    LOGGER.log(Level.WARNING, "Legacy/Unrelease AVR format");
                    LOGGER.log(Level.WARNING, "Updated Fomat has (2) additional bytes for Device Size");
                    LOGGER.log(Level.WARNING, "Order is L H (U) (E) with U/E added.");
                    //A zero takes the place of the missing (E) byte, so the offsets below hold for both formats
                    byte[] updatedBytes = new byte[changedBytes.length + 1];
                    System.arraycopy(changedBytes, 0, updatedBytes, 0, RESPONSE_DEVICE_SIZE_E);
                    System.arraycopy(changedBytes, RESPONSE_DEVICE_SIZE_E, updatedBytes, RESPONSE_DEVICE_SIZE_E + 1, changedBytes.length - RESPONSE_DEVICE_SIZE_E);
                    changedBytes = updatedBytes;
                }
                // Device size is little-endian L H U E. Masking with 0xff stops sign extension,
                // and the ~0 mask leaves the value unchanged, so bytes 00 01 00 00 give 256.
                int size_0 = changedBytes[RESPONSE_DEVICE_SIZE_L] & 0xff;
                int size_1 = changedBytes[RESPONSE_DEVICE_SIZE_H] & 0xff;
                int size_2 = changedBytes[RESPONSE_DEVICE_SIZE_U] & 0xff;
                int size_3 = changedBytes[RESPONSE_DEVICE_SIZE_E] & 0xff; //EXTRA Level should not be Present but will account for
                int sizeMath = ~ 0 & ((size_3 << 24) | (size_2 << 16) | (size_1 << 8) | size_0);
                // Page size is H:L, and the 0xFFFF mask drops sign bits from the shifted high
                // byte; H 0x00 with L 0x80 gives 128.
                int page_size = ((changedBytes[RESPONSE_PAGE_SIZE_H] << 8) & 0x0000FFFF) | (changedBytes[RESPONSE_PAGE_SIZE_L] & 0x00FF);
                // The size field counts pages, so 256 pages of 128 bytes give a partSize of 32768
                // (0x8000).
                int partSize = sizeMath * (((changedBytes[RESPONSE_PAGE_SIZE_H] << 8) & 0x0000FFFF) | (changedBytes[RESPONSE_PAGE_SIZE_L] & 0x00FF));
                int bootSize = 0;
                // The bootloader end byte is in 512-byte units for pages over 256 bytes and in
                // 256-byte units otherwise; with 128-byte pages, a byte of 2 gives 512.
                if (page_size > 256) {
                    bootSize = (changedBytes[RESPONSE_BOOTEND_SIZE] & 0xff) * 512;
                } else {
                    bootSize = (changedBytes[RESPONSE_BOOTEND_SIZE] & 0xff) * 256;
                }
                int appSize = (changedBytes[RESPONSE_APPEND_SIZE] & 0xff) * 256;
                int appDataSize = 0;
                int flWr_size = changedBytes[RESPONSE_PAGE_SIZE_L] & 0xff;
                if (flWr_size != 32) {
                    flWr_size = 32; //write block size is always forced to 32
                }
                // A nonzero application end byte, in 256-byte units, sets the application size,
                // and the application data size is partSize minus that. When it is zero, the
                // application space is everything above the bootloader, so 32768 minus 512 gives
                // 32256 (0x7E00).
                if (appSize != 0) {
                    appDataSize = (partSize - appSize);
                } else {
                    appSize = (partSize - bootSize);
                }
                // execute parses sizes back out of this text by fixed offsets from the labels
                // Device Size, Bootloader Size, FL_ER and FL_WR and the runs of spaces before the
                // next label. The labels, the spacing and the %08X widths must stay in step with
                // those offsets.
                String versionFormat = "%s)        BLD_VER: %s.%s          Device ID: 0x%06X           FL_ER: %d           FL_WR: %d           User ID: 0x%04X%08X%08X \n"
                            + "Device Size: 0x%08X  Bootloader Size: 0x%08X      Application Space: 0x%08X      Application Data Size :0x%08X    ";
                // Version bytes are passed as Byte values, so %s prints them as signed decimals.
                // The device ID is 24 bits from U H L. The user ID prints as 16 bits from bytes 9
                // and 8, then two 32-bit words from bytes 7 to 4 and 3 to 0; because & binds
                // tighter than |, each shifted byte is masked before the OR.
                String version = String.format(versionFormat,
                        device.getDeviceName(),
                        changedBytes[RESPONSE_VERSION_H],
                        changedBytes[RESPONSE_VERSION_L],
                        ((changedBytes[RESPONSE_DEVICE_ID_U] << 16) & 0x00FFFFFF) | ((changedBytes[RESPONSE_DEVICE_ID_H] << 8) & 0x0000FFFF) | (changedBytes[RESPONSE_DEVICE_ID_L] & 0x00FF),
                        page_size,
                        flWr_size,
                        ((changedBytes[RESPONSE_USER_ID_9] << 8) & 0x0000FFFF) | (changedBytes[RESPONSE_USER_ID_8] & 0x00FF),
                        ((changedBytes[RESPONSE_USER_ID_7] << 24) & ~0 | (changedBytes[RESPONSE_USER_ID_6] << 16) & 0x00FFFFFF | (changedBytes[RESPONSE_USER_ID_5] << 8) & 0x0000FFFF | (changedBytes[RESPONSE_USER_ID_4] & 0x00FF)),
                        ((changedBytes[RESPONSE_USER_ID_3] << 24) & ~0 | (changedBytes[RESPONSE_USER_ID_2] << 16) & 0x00FFFFFF | (changedBytes[RESPONSE_USER_ID_1] << 8) & 0x0000FFFF | (changedBytes[RESPONSE_USER_ID_0] & 0x00FF)),
                        partSize,
                        bootSize,
                        appSize,
                        appDataSize);
                // Stored on the device so execute can read it once the read-version chain returns.
                device.setVersion(version);
                LOGGER.log(Level.FINE, String.format("%s: %s%n", whatChanged, version));
            }
        });
        // Forwards the text of each console event from the shared model to the device's progress.
        model.addConsolePropertyChangeListener(new ABootloaderObserver() {
            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
                device.setProgress(changed);
            }
        });
    }

    /**
     * Runs the whole bootload. The hex file is loaded before any I2C command, and a null or empty
     * file name fails at once with TransactionFailureException.
     */
    @Override
    public void execute() throws TransactionFailureException {
        this.setupDevice();
        // Must follow setupDevice, which replaces deviceMemoryModel, so the hex data lands in the
        // model the commands use.
        fileReader.setMemoryModel(deviceMemoryModel);

        fileName = device.ubootPojoAVRMCU8.getFileName();
        if (fileName != null && !fileName.isEmpty()) {
            File hexFile = this.fileReader.fopen(fileName);
            this.fileReader.fread(hexFile);
            device.setConsoleText(timeStamp("Hex File (re)loaded..."));
            LOGGER.log(Level.FINE, timeStamp("Hex File (re)loaded ..."));
        } else {
            device.setConsoleText(timeStamp("Hex File is Invalid"));
            LOGGER.log(Level.SEVERE, "Hex File is Invalid");
            throw new TransactionFailureException("Hex File is Invalid");
        }
        try {

            device.setConsoleText(timeStamp("(20) Sec Timeout Check per CMD"));
            device.setConsoleText(timeStamp("Reading Version ..."));
            LOGGER.log(Level.FINE, timeStamp("Reading Version ..."));
            device.setConsoleText(timeStamp("Failure Hint: Check Communication with Device"));
            // Through the listener registered in setupDevice, this leaves the formatted version
            // text on the device.
            readVersionCommand.executeChain();
            device.setConsoleText(timeStamp("Bootloader Version Read Successful"));
            LOGGER.log(Level.FINE, timeStamp("Bootloader Version Read Successful"));

            // The offsets match versionFormat. "Device Size: 0x" is 15 characters and two spaces
            // precede Bootloader Size, which leaves the eight hex digits, for example "00008000".
            // "Bootloader Size: 0x" is 19 characters, with six spaces before Application Space.
            String deviceSize = "0x" + device.getVersion().subSequence(device.getVersion().indexOf("Device Size") + 15, device.getVersion().indexOf("Bootloader Size") - 2).toString();
            String bootEndSize = "0x" + device.getVersion().subSequence(device.getVersion().indexOf("Bootloader Size") + 19, device.getVersion().indexOf("Application Space") - 6).toString();
            // FL_ER and FL_WR are printed in decimal, after 7 characters of label, colon and space
            // and before 11 spaces. They are turned into hex text, so 128 becomes "0x80" and 32
            // becomes "0x20".
            String eraseRow = "0x" + Integer.toHexString(Integer.parseInt(device.getVersion().subSequence(device.getVersion().indexOf("FL_ER") + 7, device.getVersion().indexOf("FL_WR") - 11).toString()));
            String writeBlock = "0x" + Integer.toHexString(Integer.parseInt(device.getVersion().subSequence(device.getVersion().indexOf("FL_WR") + 7, device.getVersion().indexOf("User ID") - 11).toString()));
            // Each value goes first to the device settings and is then parsed back from them into
            // the memory model, so both hold the sizes the device reported instead of the
            // configured ones.
            device.ubootPojoAVRMCU8.setByteAlignedEraseRowSize(eraseRow);
            deviceMemoryModel.setbyteAlignedEraseRowSize(Integer.parseInt(device.ubootPojoAVRMCU8.getByteAlignedEraseRowSize().replace("0x", ""), 16));
            if (!writeBlock.contentEquals("0x20")) {
                //Unexpected write block size, default to 0x20
                writeBlock = "0x20";
            }
            device.ubootPojoAVRMCU8.setWriteBlockSize(writeBlock);
            deviceMemoryModel.setbyteAlignedWriteBlockSize(Integer.parseInt(device.ubootPojoAVRMCU8.getWriteBlockSize().replace("0x", ""), 16));
            device.ubootPojoAVRMCU8.setBootloaderOffset(bootEndSize);
            deviceMemoryModel.setbyteAlignedbootloaderOffset(Integer.parseInt(device.ubootPojoAVRMCU8.getBootloaderOffset().replace("0x", ""), 16));
            device.ubootPojoAVRMCU8.setProgramMemorySize(deviceSize);
            deviceMemoryModel.setbyteAlignedprogramMemorySize(Integer.parseInt(device.ubootPojoAVRMCU8.getProgramMemorySize().replace("0x", ""), 16));
            // Built only now, once the memory model holds the reported sizes.
            this.createAllExceptReadVersion();

            device.setConsoleText(timeStamp("Erasing Device ..."));
            LOGGER.log(Level.FINE, timeStamp("Erasing Device ..."));
            device.setConsoleText(timeStamp("Failure Hint: Confirm Erase Range"));
            eraseDeviceCommand.executeChain();
            device.setConsoleText(timeStamp("Erase Successful"));
            LOGGER.log(Level.FINE, timeStamp("Erase Successful"));

            device.setConsoleText(timeStamp("Programming Flash ..."));
            LOGGER.log(Level.FINE, timeStamp("Programming Flash ..."));
            device.setConsoleText(timeStamp("Failure Hint: Confirm Hex Offset"));
            writeCommand.executeChain();
            device.setConsoleText(timeStamp("Flashed Programmed"));
            LOGGER.log(Level.FINE, timeStamp("Flashed Programmed"));

            // Skipped when the i2c.skipChecksum property was true at construction.
            if (propI2CSkipChecksum == false) {
                device.setConsoleText(timeStamp("Retrieving Checksum ..."));
                LOGGER.log(Level.FINE, timeStamp("Retrieving Checksum ..."));
                device.setConsoleText(timeStamp("Failure Hint: Check Build Properties"));
                checksumCommand.executeChain();
                device.setConsoleText(timeStamp("Checksum Matched"));
                LOGGER.log(Level.FINE, timeStamp("Checksum Matched"));
            }

            device.setConsoleText(timeStamp("Resetting Device"));
            LOGGER.log(Level.FINE, timeStamp("Resetting Device"));
            resetCommand.executeChain();
            device.setConsoleText(timeStamp("Device Reset"));
            LOGGER.log(Level.FINE, timeStamp("Device Reset"));
            device.setConsoleText(timeStamp("FULL Bootloader SUCCESSFUL"));
            device.setConsoleText(timeStamp("Device: " + device.getDeviceName() + " Bootloading Successful"));
            LOGGER.log(Level.FINE, timeStamp("Device: " + device.getDeviceName() + " Bootloading Successful"));

        } catch (TransactionFailureException ex) {
            // Only TransactionFailureException is caught here; it is logged and rethrown
            // unchanged. Parse errors and other runtime exceptions pass up without this message.
            device.setConsoleText(timeStamp("Device Failed to respond to command..."));
            LOGGER.log(Level.SEVERE, "Chain Exception Thrown: ", ex);
            throw ex;
        }
    }

    /**
     * setDataModel and getDataModel share the inherited device field that every step above reads
     * and writes.
     */
    @Override
    public void setDataModel(UBootAVRMCU8Model model) {
        device = model;
    }

    @Override
    public UBootAVRMCU8Model getDataModel() {
        return device;
    }
}
