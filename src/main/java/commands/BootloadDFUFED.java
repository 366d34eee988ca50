/*
 * Bootloads a PIC16 or PIC18 device over the UART streams of a UBootModel. execute first builds a
 * MemoryModel from the device's hex settings and loads the hex file into it. It then reads the
 * bootloader version and takes the erase and write block sizes from the version text. Only after
 * that does it build the remaining commands and run erase, flash write, optional EEPROM and
 * configuration writes, checksum and reset, in that order. All commands share one BootloaderModel,
 * whose listeners copy the version and progress back into the device, and setDataModel must be
 * called before execute.
 */
package commands;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderController.CommandEraseDeviceUART;
import i2cBootloaderController.CommandWriteDeviceConfigUART;
import i2cBootloaderController.CommandWriteDeviceEEUART;
import i2cBootloaderController.CommandWriteDeviceFlashUART;
import i2cBootloaderController.avr.CommandReadVersionProtocolUART;
import i2cBootloaderController.mcu8.CommandChecksumUART;
import i2cBootloaderController.mcu8.CommandResetDeviceUART;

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

import unified.bootloader.model.UBootModel;

public class BootloadDFUFED extends ACommand<UBootModel> {
    /**
     * Each command gets a single attempt; eraseTimeout goes only to the erase command,
     * genericTimeout to all others.
     */
    private static final int retryAttempts = 1;
    private static final int genericTimeout = 1000;
    private static final int eraseTimeout = 20000;

    protected String fileName;

    protected ACommandBase readVersionCommand;
    protected ACommandBase eraseDeviceCommand;
    protected ACommandBase checksumCommand;
    protected ACommandBase resetCommand;
    protected ACommandBase writeCommand;
    protected ACommandBase writeCommandEE;
    protected ACommandBase writeCommandConfig;
            
    
    public BootloadDFUFED() {
        // Replaces the inherited defaults of 5 and 100; the commands themselves receive the static
        // constants through initializeCommands.
        this.retryCount = retryAttempts;
        this.timeout = genericTimeout;

    }

    IFileIO fileReader  = new HexFileIO();
    /**
     * Placeholder PIC18 model; setupDevice replaces it with one sized for the actual device before
     * any command or the file reader uses it.
     */
    protected MemoryModel deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18);
    /**
     * Shared by every command via initializeCommands, so events from any of them reach the
     * listeners registered in setupDevice.
     */
    protected BootloaderModel model = new BootloaderModel();
    
    private static final Logger LOGGER = Logger.getLogger(BootloadDFUFED.class.getName());
    
    
    /**
     * Needs device set, since the command is bound to its input and output streams and to whatever
     * deviceMemoryModel holds at this moment.
     */
    public void createCommands() {
        this.readVersionCommand = new CommandReadVersionProtocolUART(device.getInputStream(), device.getOutputStream(), deviceMemoryModel);

        initializeCommands(this.readVersionCommand, retryAttempts, genericTimeout);

    }

    //Creates all Flashing Commands... Separated from createCommands so the version can be read first!
    public void createAllExceptReadVersion() {

        // Bound to the same streams and memory model; execute calls this only after the block
        // sizes from the version reply have been set.
        this.eraseDeviceCommand = new CommandEraseDeviceUART(device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
        this.checksumCommand = new CommandChecksumUART(device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
        this.resetCommand = new CommandResetDeviceUART(device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
        this.writeCommand = new CommandWriteDeviceFlashUART(device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
        this.writeCommandEE = new CommandWriteDeviceEEUART(device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
        this.writeCommandConfig = new CommandWriteDeviceConfigUART(device.getInputStream(), device.getOutputStream(), deviceMemoryModel);

        // Erase gets eraseTimeout (20000), twenty times the genericTimeout (1000) given to the
        // other five commands.
        initializeCommands(this.eraseDeviceCommand, retryAttempts, eraseTimeout);
        initializeCommands(this.checksumCommand, retryAttempts, genericTimeout);
        initializeCommands(this.resetCommand, retryAttempts, genericTimeout);
        initializeCommands(this.writeCommand, retryAttempts, genericTimeout);
        initializeCommands(this.writeCommandConfig, retryAttempts, genericTimeout);
        initializeCommands(this.writeCommandEE, retryAttempts, genericTimeout);

    }

   /**
    * Writes into the model passed in, which shadows the field; every size and offset is set before
    * the three create*Map calls run.
    */
   public void setMemoryModelForDevice(MemoryModel deviceMemoryModel, 
            int byteAlignedProgramMemorySize, 
            int byteAlignedbootloaderOffset, 
            int byteAlignedEraseRowSize, 
            int setbyteAlignedeepromSize, 
            int byteAlignedConfigMemoryOffset, 
            int setbyteAlignedConfigSize, 
            int byteAlignedeepromMemoryOffset, 
            boolean skipErasedFlashLocationsFlag, 
            int setbyteAlignedWriteBlockSize) {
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
     * This overload only builds the program memory map and sets no sizes.
     */
    public void setMemoryModelForDevice(MCU32MemoryModel mcu32DeviceMemoryModel) {
        mcu32DeviceMemoryModel.createProgramMemoryMap();
    }

    public void initializeCommands(ACommandBase command, int retryCount, int timeout)
    {
        command.setTimeout(timeout);
        command.setRetryCount(retryCount);
        
        // Binding this.model here is what lets the Version and console listeners see this
        // command's events.
        command.setBootloaderModel(this.model);
    }

    
    protected void setupDevice()
    {
        this.device.setConsoleText(timeStamp("Device: " + this.device.getDeviceName() + " Bootloading started"));
        LOGGER.log(Level.FINE, String.format("Device: %s Bootloading started", this.device.getDeviceName()));
        
        // Only an exact "PIC16" selects PIC16; any other architecture string falls through to
        // PIC18.
        if(this.device.ubootPojo.getDeviceArchitecture().compareTo("PIC16") == 0)
        {
            this.deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC16);
        }
        else
        {
            this.deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18);
        }

        // Each setting is a hex string with "0x" removed before base-16 parsing, e.g. "0x800"
        // becomes 2048; an uppercase "0X" is not removed and Integer.parseInt throws
        // NumberFormatException. Skipping erased flash locations is always enabled.
        setMemoryModelForDevice(deviceMemoryModel, Integer.parseInt(this.device.ubootPojo.getProgramMemorySize().replace("0x", ""), 16),
            Integer.parseInt(this.device.ubootPojo.getBootloaderOffset().replace("0x", ""), 16), 
            Integer.parseInt(this.device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16), 
            Integer.parseInt(this.device.ubootPojo.getSetbyteAlignedeepromSize().replace("0x", ""), 16), 
            Integer.parseInt(this.device.ubootPojo.getByteAlignedConfigMemoryOffset().replace("0x", ""), 16), 
            Integer.parseInt(this.device.ubootPojo.getSetbyteAlignedConfigSize().replace("0x", ""), 16), 
            Integer.parseInt(this.device.ubootPojo.getByteAlignedeepromMemoryOffset().replace("0x", ""), 16), 
            true, 
            Integer.parseInt(this.device.ubootPojo.getWriteBlockSize().replace("0x", ""), 16));

        // Must follow the model replacement above, because the read-version command is bound to
        // the deviceMemoryModel it is given when built.
        createCommands();

        this.model.addPropertyChangeListener(new ABootloaderObserver() {

            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
                // Checked only when assertions are enabled; otherwise any property name is
                // formatted as a version.
                assert (whatChanged.equals("Version"));

                // ISO-8859-1 maps each char to exactly one byte, so the indexes below match the
                // raw reply bytes.
                byte[] changedBytes = changed.getBytes(Charset.forName("ISO-8859-1"));
                String fs = "%s)        BLD_VER: %s          Device ID: 0x%02X           FL_ER: %d           FL_WR: %d           User ID: 0x%04X";

                // Byte 10 prints as a signed decimal; Device ID is little-endian from bytes 16 and
                // 17, e.g. 0x30 and 0x12 give 0x1230; FL_ER and FL_WR are the unsigned bytes 20
                // and 21; User ID is little-endian from bytes 22 to 25.
                String version = String.format(fs,
                    device.getDeviceName(),
                    changedBytes[10],
                    (((changedBytes[17] << 8) & 0xFFFF) | (changedBytes[16] & 0xFF)),
                    (changedBytes[20] & 0xFF),
                    (changedBytes[21] & 0xFF),
                    (((changedBytes[25] << 24) & 0xFFFFFFFF)
                    | ((changedBytes[24] << 16) & 0xFFFFFF)
                    | ((changedBytes[23] << 8) & 0xFFFF)
                    | (changedBytes[22] & 0xFF)));

                //Store the Version; execute() parses the block sizes from it.
                device.setVersion(version);

                LOGGER.log(Level.FINE, String.format("%s: %s%n", whatChanged, version));
            }
        });
        
        // Every console change is forwarded unchanged to the device as progress text.
        this.model.addConsolePropertyChangeListener(new ABootloaderObserver() {

            @Override
            public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
                device.setProgress(changed);
            }
        });

    }

    
    
    @Override
    public void execute() throws TransactionFailureException {
        setupDevice();

        // Bound after setupDevice so the hex file fills the replaced model, not the placeholder.
        fileReader.setMemoryModel(deviceMemoryModel);
        fileName = this.device.ubootPojo.getFileName();
        
        // Fails before any command is sent, though setupDevice has already run and logged the
        // start.
        if (fileName == null || fileName.isEmpty()) 
        {
            LOGGER.log(Level.SEVERE, "Hex File is Invalid");
            throw new TransactionFailureException("Hex File is Invalid");
        }
        
        File fp = fileReader.fopen(fileName);

        fileReader.fread(fp);
        
        this.device.setConsoleText(timeStamp("Hex File (re)loaded..."));
        LOGGER.log(Level.FINE, timeStamp("Hex File (re)loaded ..."));
        
        // process the command chain.
        try {

            this.device.setConsoleText(timeStamp("(20) Sec Timeout Check per CMD"));          
            this.device.setConsoleText(timeStamp("Reading Version ..."));
            LOGGER.log(Level.FINE, timeStamp("Reading Version ..."));
            this.device.setConsoleText(timeStamp("Failure Hint: Check Communication with Device"));  
            // The block-size parsing below reads device.getVersion(), which the Version listener
            // fills from this command's reply.
            readVersionCommand.executeChain();
            this.device.setConsoleText(timeStamp("Bootloader Version Read Successful"));
            LOGGER.log(Level.FINE, timeStamp("Bootloader Version Read Successful"));
            //Erase and write block sizes are taken from the version string reported by the bootloader.
            if(deviceMemoryModel.deviceFamily.equals(DeviceArchitecture.PIC16)) {
                //Value starts 7 chars after its label and ends 11 chars before the next label.
                String parsedEraseSize = "0x"+Integer.toHexString(Integer.parseInt(this.device.getVersion().subSequence(device.getVersion().indexOf("FL_ER")+7, device.getVersion().indexOf("FL_WR")-11).toString()));   
                // Round trip through hex: FL_ER 32 becomes "0x20" for ubootPojo and 32 again here.
                Integer convertedEraseValue = Integer.parseInt(parsedEraseSize.replace("0x", ""), 16);
                String parsedWriteSize = "0x"+Integer.toHexString(Integer.parseInt(this.device.getVersion().subSequence(device.getVersion().indexOf("FL_WR")+7, device.getVersion().indexOf("User ID")-11).toString())); 
                Integer convertedWriteValue = Integer.parseInt(parsedWriteSize.replace("0x", ""), 16);

                // ubootPojo keeps the reported value, e.g. "0x20", while the memory model gets it
                // doubled, 64.
                this.device.ubootPojo.setWriteBlockSize(parsedWriteSize);
                convertedWriteValue *= 2;
                deviceMemoryModel.setbyteAlignedWriteBlockSize(convertedWriteValue);
                
           

                this.device.ubootPojo.setByteAlignedEraseRowSize(parsedEraseSize);
                convertedEraseValue *= 2;
                deviceMemoryModel.setbyteAlignedEraseRowSize(convertedEraseValue);
            }
            else{
                
                // PIC18 values are used as reported with no doubling, e.g. FL_ER 64 is stored as
                // "0x40" in ubootPojo and 64 in the memory model.
                this.device.ubootPojo.setByteAlignedEraseRowSize("0x"+Integer.toHexString(Integer.parseInt(this.device.getVersion().subSequence(device.getVersion().indexOf("FL_ER")+7, device.getVersion().indexOf("FL_WR")-11).toString())));
                deviceMemoryModel.setbyteAlignedEraseRowSize(Integer.parseInt(this.device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16));
                this.device.ubootPojo.setWriteBlockSize("0x"+Integer.toHexString(Integer.parseInt(this.device.getVersion().subSequence(device.getVersion().indexOf("FL_WR")+7, device.getVersion().indexOf("User ID")-11).toString())));   
                deviceMemoryModel.setbyteAlignedWriteBlockSize(Integer.parseInt(this.device.ubootPojo.getWriteBlockSize().replace("0x", ""), 16));
            }
                    
            // Warns unless the bootloader offset is an exact, even multiple of the write block
            // size: offset 0x800 (2048) with 64-byte blocks gives 32, even with no remainder, so
            // no warning, while 0x840 (2112) gives 33 and warns. A write block size of zero makes
            // this division throw ArithmeticException, which the catch below does not handle.
            boolean remainderExist = deviceMemoryModel.byteAlignedBootloaderOffset % deviceMemoryModel.byteAlignedWriteBlockSize != 0 ;
            Integer checkNumber = deviceMemoryModel.byteAlignedBootloaderOffset / deviceMemoryModel.byteAlignedWriteBlockSize;
            if(deviceMemoryModel.deviceFamily.equals(DeviceArchitecture.PIC16)) {                
                // PIC16 block sizes were already doubled, and the quotient is halved once more
                // before the parity test; e.g. offset 1024 with a doubled block of 64 gives 16,
                // then 8, which is even.
                checkNumber /= 2;
            }
            boolean dividesOdd = (checkNumber & 1) != 0;  
            
            //Test for divisibles by 2, and remainder.
            if(remainderExist || dividesOdd) {
                // Only a warning: the bootload carries on regardless.
                this.device.setConsoleText(timeStamp("WARNING: Application Offset exist between ROWS/PAGE boundaries."));
                this.device.setConsoleText(timeStamp("WARNING: Application Bootload may fail."));                
                LOGGER.log(Level.SEVERE, timeStamp("WARNING: Application Offset exist between ROWS/PAGE boundaries."));
                LOGGER.log(Level.SEVERE, timeStamp("WARNING: Application Bootload may fail."));
            }
            
            
            // Built here, after both setters above, so the flashing commands are created on a
            // memory model that already holds the final erase and write sizes.
            createAllExceptReadVersion();            
            
            //Erase
            this.device.setConsoleText(timeStamp("Erasing Device ..."));
            LOGGER.log(Level.FINE, timeStamp("Erasing Device ..."));
            this.device.setConsoleText(timeStamp("Failure Hint: Confirm Erase Range"));
            // Runs with the 20000 timeout set in createAllExceptReadVersion.
            eraseDeviceCommand.executeChain();
            this.device.setConsoleText(timeStamp("Erase Successful"));
            LOGGER.log(Level.FINE, timeStamp("Erase Successful"));
            
            //Program Flash
            this.device.setConsoleText(timeStamp("Programming Flash ..."));
            LOGGER.log(Level.FINE, timeStamp("Programming Flash ..."));
            this.device.setConsoleText(timeStamp("Failure Hint: Confirm Hex Offset"));
            writeCommand.executeChain();
            this.device.setConsoleText(timeStamp("Flashed Programmed"));
            LOGGER.log(Level.FINE, timeStamp("Flashed Programmed"));
            
            
            // Runs only when the setting is exactly "Enabled"; any other text skips the EEPROM
            // write.
            if(this.device.ubootPojo.getProgramEEData().compareTo("Enabled") == 0)
            {
                this.device.setConsoleText(timeStamp("Programming EEData ..."));
                LOGGER.log(Level.FINE, timeStamp("Programming EEData ..."));
                writeCommandEE.executeChain();
                this.device.setConsoleText(timeStamp("EEData Programmed"));
                LOGGER.log(Level.FINE, timeStamp("EEData Programmed"));
            }
            // Same exact "Enabled" test, here for configuration words.
            if(this.device.ubootPojo.getProgramConfigurationWords().compareTo("Enabled") == 0)
            {
                this.device.setConsoleText(timeStamp("Programming Configuration Words ..."));
                LOGGER.log(Level.FINE, timeStamp("Programming Configuration Words ..."));
                writeCommandConfig.executeChain();
                this.device.setConsoleText(timeStamp("Configuration Words Programmed"));
                LOGGER.log(Level.FINE, timeStamp("Configuration Words Programmed"));
            }

            //Checksum
            this.device.setConsoleText(timeStamp("Retrieving Checksum ..."));
            LOGGER.log(Level.FINE, timeStamp("Retrieving Checksum ..."));
            this.device.setConsoleText(timeStamp("Failure Hint: Check Build Properties"));
            // Runs only after every enabled write step has finished.
            checksumCommand.executeChain();
            this.device.setConsoleText(timeStamp("Checksum Matched"));
            LOGGER.log(Level.FINE, timeStamp("Checksum Matched"));
            
            // Reset
            this.device.setConsoleText(timeStamp("Resetting Device"));
            LOGGER.log(Level.FINE, timeStamp("Resetting Device"));
            // Reset is the last command; a failure in any earlier step throws before reaching it.
            resetCommand.executeChain();
            this.device.setConsoleText(timeStamp("Device Reset"));
            LOGGER.log(Level.FINE, timeStamp("Device Reset"));
            this.device.setConsoleText(timeStamp("FULL Bootloader SUCCESSFUL"));
            
            this.device.setConsoleText(timeStamp("Device: " + this.device.getDeviceName() + " Bootloading Successful"));
            LOGGER.log(Level.FINE, timeStamp("Device: " + this.device.getDeviceName() + " Bootloading Successful"));

        } catch (TransactionFailureException ex) {

            // Only TransactionFailureException is caught; it is logged and rethrown so the caller
            // still sees the failure, and no later step runs.
            this.device.setConsoleText(timeStamp("Device Failed to respond to command..."));
            LOGGER.log(Level.SEVERE, "Chain Exception Thrown: ", ex);
            throw ex;

        }
    }

    @Override
    public void setDataModel(UBootModel model)
    {
        // Must be set before execute or createCommands, since both read the device's streams and
        // settings.
        this.device = model;
    }

    @Override
    public UBootModel getDataModel() {
        return this.device ;
    }

}
