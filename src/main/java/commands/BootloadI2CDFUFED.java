/*
 * Runs a full I2C bootload of a PIC16 or PIC18 device from a hex file, reporting each step to the
 * device model's console and to the logger. execute first calls setupDevice, which builds
 * deviceMemoryModel from the hex-string sizes in the device settings, creates the read-version
 * command and attaches listeners to the shared BootloaderModel. It then reads the hex file into
 * that memory model and reads the bootloader version, whose reported sizes are written back into
 * the settings. After that it builds the remaining commands and runs erase, flash write, optional
 * EEPROM and configuration writes, an optional checksum and a reset, in that order. All commands
 * share deviceMemoryModel and model.
 */
package commands;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderController.CommandEraseDevice;
import i2cBootloaderController.CommandWriteDeviceConfig;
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

import unified.bootloader.model.UBootModel;

public class BootloadI2CDFUFED extends ACommand<UBootModel>{
	private static final Logger LOGGER = Logger.getLogger(BootloadI2CDFUFED.class.getName());
	//I2C UNIQUE TRIGGERS BELOW
	boolean propI2cSkipChecksum = false;
	//I2C UNIQUE TRIGGERS ABOVE

	private static final int retryAttempts = 1;
	/**
	 * Timeout given to every command except erase, and copied into the inherited timeout field.
	 */
	private static final int genericTimeout = 1000;
	/**
	 * Erase gets a timeout 20 times longer than the generic one.
	 */
	private static final int eraseTimeout = 20000;
	protected String fileName;
	protected ACommandBaseI2C readVersionCommand;
	protected ACommandBaseI2C eraseDeviceCommand;
	protected ACommandBaseI2C checksumCommand;
	protected ACommandBaseI2C resetCommand;
	protected ACommandBaseI2C writeCommand;
	protected ACommandBaseI2C writeCommandEE;
	protected ACommandBaseI2C writeCommandConfig;

	/**
	 * Sets the inherited retry and timeout defaults and reads the checksum switch; the constructor
	 * performs no I2C traffic.
	 */
	public BootloadI2CDFUFED()
	{
		retryCount = retryAttempts;
		timeout = genericTimeout;
		// Boolean.getBoolean is true only when the system property text equals "true", ignoring
		// case; a missing or different value leaves the checksum step enabled. The catch covers
		// errors such as a SecurityException when reading properties.
		try {
			//I2C UNIQUE TRIGGERS BELOW
			//System property i2c.skipChecksum (true/false), defaults to false
			propI2cSkipChecksum =  Boolean.getBoolean("i2c.skipChecksum");
			//I2C UNIQUE TRIGGERS ABOVE
		} catch (Exception ex) {
			LOGGER.log(Level.INFO, "Could not get configuration properties. Using defaults", ex);
		}
	}

	/**
	 * Reads the hex file into whatever memory model it is given; execute points it at the model
	 * that setupDevice creates.
	 */
	IFileIO fileReader = new HexFileIO();
	/**
	 * This PIC18 model is replaced in setupDevice, so commands and the file reader must take their
	 * model after that call.
	 */
	protected MemoryModel deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18);
	/**
	 * One BootloaderModel is shared by every command through initializeCommands, so the listeners
	 * attached in setupDevice see events from all of them.
	 */
	protected BootloaderModel model = new BootloaderModel();

	/**
	 * Only the version command is built here, with 5 retries instead of retryAttempts, because the
	 * sizes it reports are applied before the other commands are built.
	 */
	public void createCommands()
	{
		readVersionCommand = new CommandReadVersionProtocolUSB(this.device.getI2CCommunicationInterface(), deviceMemoryModel);
		initializeCommands(readVersionCommand, 5, genericTimeout);
	}

	/**
	 * Each command wraps the same I2C interface and memory model; erase alone gets eraseTimeout.
	 */
	public void createAllExceptReadVersion()
	{
		eraseDeviceCommand = new CommandEraseDevice(this.device.getI2CCommunicationInterface(), deviceMemoryModel);
		checksumCommand = new CommandChecksum(this.device.getI2CCommunicationInterface(), deviceMemoryModel);
		resetCommand = new CommandResetDevice(this.device.getI2CCommunicationInterface(), deviceMemoryModel);
		writeCommand = new CommandWriteDeviceFlash(this.device.getI2CCommunicationInterface(), deviceMemoryModel);
		writeCommandEE = new CommandWriteDeviceEE(this.device.getI2CCommunicationInterface(), deviceMemoryModel);
		writeCommandConfig = new CommandWriteDeviceConfig(this.device.getI2CCommunicationInterface(), deviceMemoryModel);

		initializeCommands(eraseDeviceCommand, retryAttempts, eraseTimeout);
		initializeCommands(checksumCommand, retryAttempts, genericTimeout);
		initializeCommands(resetCommand, retryAttempts, genericTimeout);
		initializeCommands(writeCommand, retryAttempts, genericTimeout);
		initializeCommands(writeCommandEE, retryAttempts, genericTimeout);
		initializeCommands(writeCommandConfig, retryAttempts, genericTimeout);
	}

	/**
	 * Copies nine size and offset values into the given model, then builds its program, EEPROM and
	 * configuration maps. The maps are created after every setter has run, so they are built from
	 * these values.
	 */
	public void setMemoryModelForDevice(MemoryModel deviceMemoryModel,  int byteAlignedProgramMemorySize,
			int byteAlignedbootloaderOffset, int byteAlignedEraseRowSize, int setbyteAlignedeepromSize, int byteAlignedConfigMemoryOffset,
			int setbyteAlignedConfigSize, int byteAlignedeepromMemoryOffset, boolean skipErasedFlashLocationsFlag, int setbyteAlignedWriteBlockSize){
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
	 * For a 32-bit model only the program memory map is built; no sizes are set here.
	 */
	public void setMemoryModelForDevice(MCU32MemoryModel mcu32DeviceMemoryModel){
		mcu32DeviceMemoryModel.createProgramMemoryMap();
	}

	/**
	 * Applies timeout and retry count and attaches the shared BootloaderModel, so command progress
	 * and the version reply reach the listeners registered in setupDevice.
	 */
	public void initializeCommands(ACommandBaseI2C command, int retryCount,int timeout)
	{
		command.setTimeout(timeout);
		command.setRetryCount(retryCount);
		command.setBootloaderModel(model);
	}

	protected void setupDevice()
	{
		this.device.setConsoleText(timeStamp("Device: "+ this.device.getDeviceName() + " Bootloading started"));
		LOGGER.log(Level.FINE, String.format("Device: %s Bootloading started", this.device.getDeviceName()));
		//Anything other than PIC16 defaults to PIC18
		if(this.device.ubootPojo.getDeviceArchitecture().compareTo("PIC16")==0)
			deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC16);
		else
			deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18);

		// Each setting is a hex string; only a lowercase "0x" is stripped before parsing in base
		// 16, so "0x8000" gives 32768, while "0X8000" or an empty string throws
		// NumberFormatException. Skipping erased flash locations is always switched on here.
		setMemoryModelForDevice(deviceMemoryModel,
				Integer.parseInt(this.device.ubootPojo.getProgramMemorySize().replace("0x", ""),16),Integer.parseInt(this.device.ubootPojo.getBootloaderOffset().replace("0x", ""),16),
				Integer.parseInt(this.device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""),16), Integer.parseInt(this.device.ubootPojo.getSetbyteAlignedeepromSize().replace("0x", ""),16),
				Integer.parseInt(this.device.ubootPojo.getByteAlignedConfigMemoryOffset().replace("0x", ""),16), Integer.parseInt(this.device.ubootPojo.getSetbyteAlignedConfigSize().replace("0x", ""),16),
				Integer.parseInt(this.device.ubootPojo.getByteAlignedeepromMemoryOffset().replace("0x", ""),16),true, Integer.parseInt(this.device.ubootPojo.getWriteBlockSize().replace("0x", ""),16));

		// Built after deviceMemoryModel is replaced, so the version command writes into the new
		// model.
		createCommands();
		// Each call to setupDevice adds another pair of listeners to the same model field.
		model.addPropertyChangeListener(new ABootloaderObserver() {

			@Override
			public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
				assert whatChanged.equals("Version");
				// ISO-8859-1 maps every char to one byte, so the reply's raw bytes come back
				// unchanged. The reply must be at least 25 bytes, or the indexing below throws
				// ArrayIndexOutOfBoundsException; the assert above only runs with assertions
				// enabled.
				byte[] changedBytes = changed.getBytes(Charset.forName("ISO-8859-1"));

				//Build a readable version line from the raw version response bytes
				String fs = "%s)        BLD_VER: %s          Device ID: 0x%02X           FL_ER: %d           FL_WR: %d           User ID: 0x%04X";
				// Device ID and User ID are little-endian. For example, byte 15 = 0x34 and byte 16
				// = 0x12 give 0x1234. FL_ER and FL_WR are masked to 0..255, while BLD_VER is
				// printed as a signed byte. The padding in fs is what execute later slices on.
				String version = String.format(fs,
						device.getDeviceName(),
						changedBytes[9],
						(changedBytes[16] << 8) & 0xffff | (changedBytes[15] & 0xff),
						changedBytes[19] & 0xff,
						changedBytes[20] & 0xff,
						(changedBytes[24] << 24) & 0xffffffff |
						(changedBytes[23] << 16) & 0xffffff |
						(changedBytes[22] << 8) & 0xffff |
						(changedBytes[21] & 0xff));
				// execute reads this string back to get FL_ER and FL_WR, so its layout must stay
				// in step with that parsing.
				device.setVersion(version);
				LOGGER.log(Level.FINE, String.format("%s: %s%n", whatChanged, version));
			}
		});
		// Forwards console progress text from any command straight to the device model.
		model.addConsolePropertyChangeListener(new ABootloaderObserver() {

			@Override
			public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
				device.setProgress(changed);
			}
		});
	}

	@Override
	public void execute() throws TransactionFailureException
	{
		// Must run before setMemoryModel, since it replaces deviceMemoryModel.
		setupDevice();
		fileReader.setMemoryModel(deviceMemoryModel);
		fileName = this.device.ubootPojo.getFileName();
		// A missing file name fails before any device communication.
		if(fileName == null || fileName.isEmpty())
		{
			LOGGER.log(Level.SEVERE, "Hex File is Invalid");
			throw new TransactionFailureException("Hex File is Invalid");
		}
		// Reading the file happens outside the try, so failures here skip the console message and
		// log entry in the catch below.
		File fp = fileReader.fopen(fileName);

		fileReader.fread(fp);
		this.device.setConsoleText(timeStamp("Hex File (re)loaded..."));
		LOGGER.log(Level.FINE, timeStamp("Hex File (re)loaded ..."));

		try {
			this.device.setConsoleText(timeStamp("(20) Sec Timeout Check per CMD"));
			this.device.setConsoleText(timeStamp("Reading Version ..."));
			LOGGER.log(Level.FINE, timeStamp("Reading Version ..."));
			this.device.setConsoleText(timeStamp("Failure Hint: Check Communication with Device"));

			this.readVersionCommand.executeChain();

			this.device.setConsoleText(timeStamp("Bootloader Version Read Successful"));
			LOGGER.log(Level.FINE, timeStamp("Bootloader Version Read Successful"));

			//Store the sizes reported in the version string and adjust the memory model's write/erase sizes
			if(deviceMemoryModel.deviceFamily.equals(DeviceArchitecture.PIC16))
			{
				// Takes the text between "FL_ER: " (7 characters) and the 11 characters of padding
				// before "FL_WR". For example, "FL_ER: 64" followed by that padding yields "64",
				// which is stored as "0x40". Changing the padding in fs breaks this parse.
				String parsedEraseSize = "0x" + Integer.toHexString(Integer.parseInt(this.device.getVersion().subSequence(this.device.getVersion().indexOf("FL_ER")+7, this.device.getVersion().indexOf("FL_WR")-11).toString()));
				// The memory model uses the configured setting read here, before the settings
				// string is replaced by the reported one below.
				Integer convertedEraseValue =  Integer.parseInt(this.device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""),16);

				String parsedWriteSize = "0x" + Integer.toHexString(Integer.parseInt(this.device.getVersion().subSequence(this.device.getVersion().indexOf("FL_WR")+7, this.device.getVersion().indexOf("User ID")-11).toString()));
				Integer convertedWriteValue = Integer.parseInt(this.device.ubootPojo.getWriteBlockSize().replace("0x", ""),16);

				this.device.ubootPojo.setWriteBlockSize(parsedWriteSize);

				// For PIC16, a configured write block of 64 bytes is applied as 32, and the erase
				// row is doubled, so a row of 0x20 (32) becomes 64.
				if (convertedWriteValue==64){
					 convertedWriteValue=32;
				}
				deviceMemoryModel.setbyteAlignedWriteBlockSize(convertedWriteValue);

				this.device.ubootPojo.setByteAlignedEraseRowSize(parsedEraseSize);
				convertedEraseValue = convertedEraseValue*2;
				deviceMemoryModel.setbyteAlignedEraseRowSize(convertedEraseValue);

			}
			else
			{
				String parsedEraseSize = "0x" + Integer.toHexString(Integer.parseInt(this.device.getVersion().subSequence(this.device.getVersion().indexOf("FL_ER")+7, this.device.getVersion().indexOf("FL_WR")-11).toString()));

				Integer convertedEraseValue = Integer.parseInt(this.device.ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""),16);
				String parsedWriteSize = "0x" + Integer.toHexString(Integer.parseInt(this.device.getVersion().subSequence(this.device.getVersion().indexOf("FL_WR")+7, this.device.getVersion().indexOf("User ID")-11).toString()));
				Integer convertedWriteValue = Integer.parseInt(this.device.ubootPojo.getWriteBlockSize().replace("0x", ""),16);
				this.device.ubootPojo.setWriteBlockSize(parsedWriteSize);
				// For PIC18, the configured sizes go to the memory model unchanged; only the
				// settings strings take the reported values.
				deviceMemoryModel.setbyteAlignedWriteBlockSize(convertedWriteValue);
				this.device.ubootPojo.setByteAlignedEraseRowSize(parsedEraseSize);
				deviceMemoryModel.setbyteAlignedEraseRowSize(convertedEraseValue);

			}

			//Warn when the application offset does not fall on a row/page boundary
			boolean remainderExist = (deviceMemoryModel.byteAlignedBootloaderOffset % deviceMemoryModel.byteAlignedWriteBlockSize) != 0;
			// Warns when the offset is not a whole number of write blocks, or when the block count
			// halved is odd. For example, with 64-byte blocks, 0x880 gives 34 blocks, which halves
			// to 17, so it warns, while 0x800 gives 32 blocks, which halves to 16, so it does not.
			// A zero block size throws ArithmeticException, which the catch does not handle.
			boolean dividesOdd = ((deviceMemoryModel.byteAlignedBootloaderOffset / deviceMemoryModel.byteAlignedWriteBlockSize)/2 & 1) != 0;

			if(dividesOdd || remainderExist){
				this.device.setConsoleText(timeStamp("WARNING: Application Offset exist between ROWS/PAGE boundaries."));
				this.device.setConsoleText(timeStamp("WARNING: Application Bootload may fail."));
				LOGGER.log(Level.SEVERE, timeStamp("WARNING: Application Offset exist between ROWS/PAGE boundaries."));
				LOGGER.log(Level.SEVERE, timeStamp("WARNING: Application Bootload may fail."));
			}

			// Built only after the memory model sizes have been adjusted above.
			createAllExceptReadVersion();

			this.device.setConsoleText(timeStamp("Erasing Device ..."));
			LOGGER.log(Level.FINE, timeStamp("Erasing Device ..."));
			this.device.setConsoleText(timeStamp("Failure Hint: Confirm Erase Range"));

			// Each executeChain either completes or throws TransactionFailureException, so any
			// later step runs only if every earlier one succeeded.
			this.eraseDeviceCommand.executeChain();

			this.device.setConsoleText(timeStamp("Erase Successful"));
			LOGGER.log(Level.FINE, timeStamp("Erase Successful"));
			this.device.setConsoleText(timeStamp("Programming Flash ..."));
			LOGGER.log(Level.FINE, timeStamp("Programming Flash ..."));
			this.device.setConsoleText(timeStamp("Failure Hint: Confirm Hex Offset"));

			this.writeCommand.executeChain();

			this.device.setConsoleText(timeStamp("Flashed Programmed"));
			LOGGER.log(Level.FINE, timeStamp("Flashed Programmed"));

			// The settings text must be exactly "Enabled" (case-sensitive); a null value throws
			// NullPointerException.
			if(this.device.ubootPojo.getProgramEEData().compareTo("Enabled")==0)
			{
				this.device.setConsoleText(timeStamp("Programming EEData ..."));
				LOGGER.log(Level.FINE, timeStamp("Programming EEData ..."));
				this.writeCommandEE.executeChain();
				this.device.setConsoleText(timeStamp("EEData Programmed"));
				LOGGER.log(Level.FINE, timeStamp("EEData Programmed"));
			}

			if(this.device.ubootPojo.getProgramConfigurationWords().compareTo("Enabled")==0)
			{
				this.device.setConsoleText(timeStamp("Programming Configuration Words ..."));
				LOGGER.log(Level.FINE, timeStamp("Programming Configuration Words ..."));
				this.writeCommandConfig.executeChain();
				this.device.setConsoleText(timeStamp("Configuration Words Programmed"));
				LOGGER.log(Level.FINE, timeStamp("Configuration Words Programmed"));
			}

			// Runs unless the i2c.skipChecksum property was true when this object was constructed.
			if(this.propI2cSkipChecksum == false){
				this.device.setConsoleText(timeStamp("Retrieving Checksum ..."));
				LOGGER.log(Level.FINE, timeStamp("Retrieving Checksum ..."));
				this.device.setConsoleText(timeStamp("Failure Hint: Check Build Properties"));

				this.checksumCommand.executeChain();

				this.device.setConsoleText(timeStamp("Checksum Matched"));
				LOGGER.log(Level.FINE, timeStamp("Checksum Matched"));
			}

			this.device.setConsoleText(timeStamp("Resetting Device"));
			LOGGER.log(Level.FINE, timeStamp("Resetting Device"));

			// Reset is the last step and is skipped when any earlier step fails.
			this.resetCommand.executeChain();

			this.device.setConsoleText(timeStamp("Device Reset"));
			LOGGER.log(Level.FINE, timeStamp("Device Reset"));
			this.device.setConsoleText(timeStamp("FULL Bootloader SUCCESSFUL"));

			this.device.setConsoleText(timeStamp("Device: "+ this.device.getDeviceName() + " Bootloading Successful"));
			LOGGER.log(Level.FINE, timeStamp("Device: "+ this.device.getDeviceName() + " Bootloading Successful"));

		} catch (TransactionFailureException ex) {
			this.device.setConsoleText(timeStamp("Device Failed to respond to command..."));
			LOGGER.log(Level.SEVERE, "Chain Exception Thrown: ", ex);
			// Rethrown after logging, so the caller still sees the failure.
			throw ex;
		}

	}

	@Override
	public void setDataModel(UBootModel model) {
		// The inherited device field is what every step reads settings from and reports progress
		// to; it must be set before execute.
		this.device = model;
	}

	@Override
	public UBootModel getDataModel() {
		return device;
	}

}
