/*
 * Runs the JavaFX screen of an AVR bootloader tool. The user picks UART or I2C; settings dialogs
 * open when the model flags a configuration request, and the chosen port or bus settings are shown
 * in the status labels. Programming connects the chosen adapter, registers it with the
 * application, adds Failure and Success handlers, and runs one bootload command through the
 * injected MVController. commsInterface holds whichever adapter was last selected, and
 * progressCurrent and progressMax drive the progress bar from model events. initialize must run
 * after the FXML fields are injected, and ConnectSerial or ConnectI2C must succeed before a
 * command chain is executed.
 */
package unified.bootloaderAVR;

import I2CSettingsAVRMCU8.I2CSettingsAVRMCU8;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import commands.BootloadI2CDFUEDAVRMCU8;
import commands.BootloadSerialAVRMCU8;
import commands.ICommand;

import consoleAVRMCU8.ConsoleAVRMCU8;

import i2cReadWriteStopXferFunctions.MCPUSBI2CBridgeAdapter;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

import observers.ALoraObserver;

import portSettingsAVRMCU8.PortAVRMCU8Settings;

import toplevel.JavaFXTextFieldChangeListener;

import uartjsscadapter.JSSCSerialPortAdapter;

import unified.MVController.MVController;
import unified.bootloader.model.IDeviceModel;
import unified.bootloader.modelMccAVR.UBootAVRMCU8Model;

import usbhid4javaserviceprovider.Hid4JavaUSBAdapter;

/**
 * Keeps one adapter per transport for the whole session: JSSC serial for UART, HID USB for I2C,
 * with an I2C layer stacked on the USB adapter.
 */
public class UBootAVRFXMLController implements Initializable {
	
	UBootAVR application;
	
	JSSCSerialPortAdapter jsscDriverInterface;
	Hid4JavaUSBAdapter usbDriverInterface;
	/**
	 * Set by each configure, connect and label step to the adapter for the current protocol;
	 * handleDisconnect later closes whatever it holds.
	 */
	CommunicationsInterface commsInterface;
	/**
	 * Receives commsInterface as its lower-level link, plus the address and bit rate parsed in
	 * ConnectI2C, before it is handed to the application.
	 */
	I2CSoftwareLibraryCommunicationsInterface i2cInterface;


    private static final Logger LOGGER = Logger.getLogger(UBootAVRFXMLController.class.getName());
	
	
    /**
     * The ComboBox containing the Device Selection.
     */
    @FXML private ComboBox<String> deviceList;
    
    /**
     * The ComboBox containing the Protocol Selection.
     */
    @FXML private ComboBox<String> comboProtocol;
    
    
    /**
     * These strings are both the combo box items and the substrings matched with contains() when
     * the code decides between the UART and I2C paths.
     */
    private final String stringUART = "UART";
    private final String stringI2C = "I2C";
    
	
    @FXML private Label labelConfigStatus;
    @FXML private ProgressBar progress;
    @FXML private Label labelStatusResult;
    
    FileChooser fileOpenDialog;
    Map<TextField,JavaFXTextFieldChangeListener<UBootAVRMCU8Model>> changeListener;
    
    ConsoleAVRMCU8 console = null;
    
    /**
     * progressMax is recomputed from the model's memory sizes on each WriteBlockSize event, and
     * progressCurrent is reset to 1 before each programming run.
     */
    int progressMax = 100;
    int progressCurrent = 1;
    
    /**
     * labelConfigStatus is compared against stringNotConfigured to decide whether a model Property
     * event may report a connected device.
     */
    private final String stringNotConfigured = "Not Configured";
    private final String stringReady = "Ready";
    private final String stringConnected = "Device Connected Successfully";
    private final String stringNoConnection = "No Current Device Connection";
    
    //serial timeout in milliseconds (ms)
    private static final int SERIAL_TIMEOUT = 20000;      //20 seconds
    /**
     * Both timeouts are handed to the adapters in initialize, not in the constructor.
     */
    private static final int USB_TIMEOUT = 50000;         //50 seconds
    


    /**
     * Creates the controller for the given application.
     *
     * @param application
     */
    public UBootAVRFXMLController(UBootAVR application){
    	// The adapters are built once here and reused by every later configure, connect and
    	// disconnect.
    	this.application = application;
    	fileOpenDialog = new FileChooser();
    	changeListener = new HashMap<TextField,JavaFXTextFieldChangeListener<UBootAVRMCU8Model>>();

    	jsscDriverInterface = new JSSCSerialPortAdapter();
    	usbDriverInterface = new Hid4JavaUSBAdapter();
    	i2cInterface = new MCPUSBI2CBridgeAdapter();
  
    }
    

	
	// Initialize method automatically called after the fxml file has been loaded.

	public void initialize(URL url, ResourceBundle rb) {
    	
    	// Add a handler that uses a plain text format
    	LOGGER.addHandler(new StreamHandler(System.out, new SimpleFormatter()));
    	
    	// Set the timeout values for Serial and USB
    	jsscDriverInterface.setTimeOut(SERIAL_TIMEOUT);
    	usbDriverInterface.setTimeOut(USB_TIMEOUT);
    	
    	//Set Serial as default comm interface of choice to start 
    	application.device.ubootPojoAVRMCU8.setProtocolType(stringUART);
    	// The protocol listener is not attached yet, so this text holds only until the select call
    	// below runs that listener.
    	labelStatusResult.setText("Communication Method: UART");
    	
    	//config set to not configured state
    	labelConfigStatus.setText(stringNotConfigured);
    	
    	// Add to comboBox
    	comboProtocol.getItems().add(stringUART);
    	comboProtocol.getItems().add(stringI2C);

    	// Switching protocol resets both labels, because settings made for one transport do not
    	// apply to the other.
    	comboProtocol.getSelectionModel().selectedItemProperty()
        .addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
             		labelStatusResult.setText(stringNoConnection);
                	labelConfigStatus.setText(stringNotConfigured);
                	application.device.ubootPojoAVRMCU8.setProtocolType(newValue);
                    LOGGER.log(Level.FINE, application.device.ubootPojoAVRMCU8.getProtocolType().get() + " Protocol Selected");
                }
            }
        });
        
        // Selecting UART after the listener is attached runs it once, so startup ends showing
        // stringNoConnection and UART in the model.
        comboProtocol.getSelectionModel().select(stringUART);
    	
        progress.setProgress(0);
        
     // register to tell the screen updater when to update the screen
        application.getModel().ubootPojoAVRMCU8.getConfigurationChangedState().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Acts only when the flag is true; configureSettings sets it back to false, so the
                // next true request counts as a change and fires again.
                if(application.getModel().ubootPojoAVRMCU8.getConfigurationChangedState().getValue()){
                    configureSettings();
                }
            }
        });
        
     
     // register to show the console when requested
        application.getModel().ubootPojoAVRMCU8.getConsoleState().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Same pattern as the configuration flag: showConsole clears the state, so each
                // new request is seen as a change.
                if(application.getModel().ubootPojoAVRMCU8.getConsoleState().getValue()){
                    showConsole();
                }
            }
        });
        
        console = ConsoleAVRMCU8.getConsole(application);
        
        application.device.addPropertyChangeListener(new ALoraObserver<UBootAVRMCU8Model>() {

	        @Override
	        public void handleEvent(UBootAVRMCU8Model value, final String whatChanged) {
	
	            // Model events may come from a worker thread, and JavaFX controls may only be
	            // changed on the FX application thread, so the label update is queued with
	            // runLater.
	            Platform.runLater(new Runnable() {
	
	                @Override
	                public void run() {
	                        if((whatChanged.compareTo("Property"))==0){
	                            // Reports a connection only once some configuration has been
	                            // applied, that is, when the label no longer reads Not Configured.
	                            if(!labelConfigStatus.getText().equals(stringNotConfigured))
	                            	labelStatusResult.setText(stringConnected);
	                        }
	                }
	            });
	        }
	    });
        
         
        application.device.addPropertyChangeListener(new ALoraObserver<UBootAVRMCU8Model>() {

	        @Override
	        public void handleEvent(UBootAVRMCU8Model value, final String whatChanged) {
	
	            Platform.runLater(new Runnable() {

	                @Override
	                public void run() {
	                        if((whatChanged.compareTo("WriteBlockSize"))==0){
	                        	// Counts the write blocks between the bootloader offset and the
	                        	// end of program memory, read as hex with any 0x prefix removed:
	                        	// memory 0x8000 (32768), offset 0x200 (512) and block 0x80 (128)
	                        	// give (32768 - 512) / 128 = 252 with integer division.
	                        	progressMax = (	Integer.parseInt(application.getModel().ubootPojoAVRMCU8.getProgramMemorySize().
	                        			replace("0x", ""),16) - Integer.parseInt(application.getModel().ubootPojoAVRMCU8.getBootloaderOffset().
	                        			replace("0x", ""),16))/Integer.parseInt(application.getModel().ubootPojoAVRMCU8.getWriteBlockSize().replace("0x", ""),16);
	                        }
	                }
	            });
	        }
	    });
        

        application.device.addPropertyChangeListener(new ALoraObserver<UBootAVRMCU8Model>() {

	        @Override
	        public void handleEvent(UBootAVRMCU8Model value, final String whatChanged) {
	
	            Platform.runLater(new Runnable() {

	                @Override
	                public void run() {
	                        if((whatChanged.compareTo("WriteBlockSize"))==0){
	                        	progressMax = (	Integer.parseInt(application.getModel().ubootPojoAVRMCU8.getProgramMemorySize().
	                        			replace("0x", ""),16) - Integer.parseInt(application.getModel().ubootPojoAVRMCU8.getBootloaderOffset().
	                        			replace("0x", ""),16))/Integer.parseInt(application.getModel().ubootPojoAVRMCU8.getWriteBlockSize().replace("0x", ""),16);
	                        }
	                }
	            });
	        }
	    });
        
        
        application.device.addConsolePropertyChangeListener(new ALoraObserver<UBootAVRMCU8Model>() {

	        @Override
	        public void handleEvent(UBootAVRMCU8Model value, final String whatChanged) {
	
	            Platform.runLater(new Runnable() {

	                @Override
	                public void run() {
	                        if((whatChanged.compareTo("Progress"))==0){
	                        	// progressCurrent is cast to double before the division, so 1 /
	                        	// 252 gives about 0.004 rather than the 0 of integer division;
	                        	// each Progress event then moves the count on by one block.
	                        	progress.setProgress((double) progressCurrent/progressMax);
	                        	progressCurrent++; 
	                        }
	                }
	            });
	        }
	    });
        
        // I2C Settings
        application.getModel().i2cPojoAVRMCU8.getConfigured().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Runs on any change of the flag, true or false, so the label and serial settings
                // are refreshed whenever a configuration is set or cleared.
                configureLabelUpdate();
            }
        });
        
        // DFU+ED Settings
        application.getModel().dfuPojoAVRMCU8.getConfigured().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                configureLabelUpdate();
            }
        });
        
        
 
        // The list has one entry; selectFirst below runs the listener, so the model gets a device
        // architecture at startup without user input.
        deviceList.getItems().add("Generated Protocol");
        deviceList.getSelectionModel().clearSelection();
        deviceList.getSelectionModel().selectedItemProperty()
        .addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    application.device.ubootPojoAVRMCU8.setDeviceArchitecture(newValue);
                    LOGGER.log(Level.FINE, application.device.ubootPojoAVRMCU8.getDeviceArchitecture());
                    architectureDefaults();
                }
            }
        });
        
        deviceList.getSelectionModel().selectFirst();            

    }

    
    private void architectureDefaults() {
    }
    
    
    private void configureSettings() {
		
		// The protocol is read from the combo box here, while configureLabelUpdate and
		// programDevice read it from the model; the combo listener keeps the two in step.
		String currentProtocol = comboProtocol.getValue();
		
		labelConfigStatus.setText("Configuring Communication Method.");
		
		
		if (currentProtocol.contains(stringUART)){
			// Clearing the flag first means that setting it true again is a change the
			// getConfigured listener can see, which then rebuilds the label.
			application.device.dfuPojoAVRMCU8.setConfigured(false);
			configureComSettings();
		}
		else if (currentProtocol.contains(stringI2C)){
			application.device.i2cPojoAVRMCU8.setConfigured(false);
			configureI2CSettings();
		}
		
		// Clearing the request flag lets the next configuration request fire the listener in
		// initialize again.
		application.getModel().ubootPojoAVRMCU8.setConfigurationChangedState(false);
		
    }
    
   
	private void configureComSettings(){
		
		commsInterface = jsscDriverInterface;
	
	    PortAVRMCU8Settings setting = new PortAVRMCU8Settings(application);
	    
	    
	    try{
	    	// The port list is refilled from the adapter before the dialog starts, so the dialog
	    	// offers only the ports attached now; if listing throws, the dialog is not opened and
	    	// the error is only logged.
	    	application.device.dfuPojoAVRMCU8.getComList().clear();
	    	String[] returnedListAvailable=commsInterface.getAttachedDevices();
	    	application.device.dfuPojoAVRMCU8.getComList().addAll(Arrays.asList(returnedListAvailable));
	        setting.start();
	    }catch(Exception ex){ 
	        LOGGER.log(Level.SEVERE, "Failed to configure COM Settings. " + ex.toString(), ex);
	    }
	}
	
	private void configureI2CSettings(){
		
		// I2C traffic goes through the USB adapter, with the I2C layer on top of it as its
		// lower-level interface.
		commsInterface = usbDriverInterface;
		
		i2cInterface.setLowerLevelCommunicationsInterface(commsInterface);
	
	    I2CSettingsAVRMCU8 setting = new I2CSettingsAVRMCU8(application);
	    
	    
	    try{
	    	application.device.i2cPojoAVRMCU8.getDeviceList().clear();
	    	String[] returnedListAvailable=commsInterface.getAttachedDevices();
	    	application.device.i2cPojoAVRMCU8.getDeviceList().addAll(Arrays.asList(returnedListAvailable));
	        setting.start();
	    }catch(Exception ex){ 
	        LOGGER.log(Level.SEVERE, "Failed to configure I2C Settings. " + ex.toString(), ex);
	    }

	}
	

	/**
	 * For UART, briefly opens the chosen port to check that it can be reached, copies the baud
	 * rate, data bits, stop bits and parity from the model into the adapter, then closes it. For
	 * I2C it only reports the model's settings, with no connection attempt.
	 */
	void configureLabelUpdate(){
		 
		 String protocol = application.device.ubootPojoAVRMCU8.getProtocolType().get();
		 
		 if(protocol.contains(stringUART)){
			 
			    try {
					commsInterface = jsscDriverInterface;
					commsInterface.setDeviceName(application.device.dfuPojoAVRMCU8.getComPort());
				    commsInterface.connect();
					jsscDriverInterface.setDeviceName(application.device.dfuPojoAVRMCU8.getComPort());
			    	jsscDriverInterface.baudRate = Integer.parseInt(application.device.dfuPojoAVRMCU8.getBaudRate());
			    	jsscDriverInterface.dataBits = Integer.parseInt(application.device.dfuPojoAVRMCU8.getDataBits());
			    	jsscDriverInterface.stopBits = Integer.parseInt(application.device.dfuPojoAVRMCU8.getStopBits());
			    	String readParity = application.device.dfuPojoAVRMCU8.getParity();
				    // Parity is turned on only when the model's text contains Enabled; any other
				    // text turns it off.
				    if(readParity.contains("Enabled")){
				    	jsscDriverInterface.setParity(true);
				    }
				    else jsscDriverInterface.setParity(false);
					
					commsInterface.disconnect();
				} catch (IOException ex) {
					labelConfigStatus.setText("Failed to be able to connect to Serial Interface.");
		            LOGGER.log(Level.SEVERE, "Failed to be able to connect to Serial Interface." + ex.toString(), ex);
				}
		    	// Runs whether or not the connect above succeeded, so the label is rebuilt from
		    	// the adapter's current values and replaces any failure text set in the catch
		    	// block.
		    	StringBuilder statusLabel = new StringBuilder();
		    	statusLabel.append(jsscDriverInterface.getDeviceName()).append(" @ ");
		    	statusLabel.append(jsscDriverInterface.getBaudRate()).append(" DB: ");
		    	statusLabel.append(jsscDriverInterface.getDataBits()).append(" SB: ");
		    	statusLabel.append(jsscDriverInterface.getStopBits()).append(" Parity: ");
		    	statusLabel.append(jsscDriverInterface.getParity());
		    	labelConfigStatus.setText(statusLabel.toString());

		 }
		 
		 else if(protocol.contains(stringI2C)){
			 StringBuilder statusLabel = new StringBuilder();
			 statusLabel.append("Device w PID: ").append(application.device.i2cPojoAVRMCU8.getDeviceSelected());
			 statusLabel.append(" BitRate: ").append(application.device.i2cPojoAVRMCU8.getDeviceBitRate());
			 statusLabel.append("(Kbits/s) @ Address: ").append(application.device.i2cPojoAVRMCU8.getDeviceAddress());
		     labelConfigStatus.setText(statusLabel.toString());
	     
		 }

		 else{
			 // Reached only when the model's protocol contains neither UART nor I2C.
			 labelStatusResult.setText("Error Has Occured. Configuration Bad");
		 }            	 
	 }
	
	@FXML
	void programDevice(ActionEvent event) {
		String protocol = application.device.ubootPojoAVRMCU8.getProtocolType().get();
		String name = application.device.ubootPojoAVRMCU8.getFileName();
		// Only a null name blocks programming; any non-null name, even an empty one, goes on to
		// the protocol dispatch.
		if(name == null){
			// show dialog
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("Error Dialog");
			alert.setHeaderText("Hex File Selection");
			alert.setContentText("HEX file not selected. Could not start programming the device.\nPlease choose a .hex file from the File Menu Dialog.");

			alert.showAndWait();
			return;
		}
		else{
			labelStatusResult.setText("Attempting Bootloader Command Chain Example.");
			if(protocol.contains(stringUART)){
				programSerial();
			}
			else if(protocol.contains(stringI2C)){
				programI2C();
			}
		}
	}
	
	/**
	 * Stops at once if the port cannot be opened; otherwise it runs a one-command chain on the
	 * MVController that ConnectSerial has just injected, so ConnectSerial must come first.
	 */
	public void programSerial()
	{
		if(!ConnectSerial()) return;

		/* ---- COMMAND CHAIN SETUP ---- */
		progressCurrent = 1;
		List<ICommand> commands = new ArrayList<>();
		// The command reads everything it needs from the data model given to it, not from this
		// controller.
		ICommand bootload = new BootloadSerialAVRMCU8();
		bootload.setDataModel(application.getModel());
		commands.add(bootload);
		application.mvcController.execute(commands);
	}
	
	public void programI2C()
	{
		if(!ConnectI2C()) return;

		/* ---- COMMAND CHAIN SETUP ---- */
		progressCurrent = 1;
		List<ICommand> commands = new ArrayList<>();
		ICommand bootload = new BootloadI2CDFUEDAVRMCU8();
		bootload.setDataModel(application.getModel());
		commands.add(bootload);
		application.mvcController.execute(commands);
	}

	/**
	 * Returns false only when connect throws IOException. On success the adapter is stored in
	 * startupConnectedDeviceMap under its port name, a new MVController is injected, Failure and
	 * Success are registered on application.mvcController, and the adapter is handed to the model.
	 */
	public boolean ConnectSerial( )
	{
		commsInterface = jsscDriverInterface;
    	LOGGER.log(Level.FINE, String.format("Trying to Connect: %s", application.device.dfuPojoAVRMCU8.getComPort()));

		try {
            commsInterface.connect();
            application.startupConnectedDeviceMap.put(application.device.dfuPojoAVRMCU8.getComPort(), jsscDriverInterface);
			application.injectController(new MVController());
			application.setDeviceName(application.device.dfuPojoAVRMCU8.getComPort());
		    application.mvcController.afterFailure(new Failure(application.getModel()));
		    application.mvcController.afterSuccess(new Success(application.getModel()));
        	application.injectModelCommunicationInterface(jsscDriverInterface);
        	
        	
        } catch (IOException ex) {
            labelStatusResult.setText("Failed to be able to connect to Serial Interface.");
            LOGGER.log(Level.SEVERE, "Device Creation Failed. " + ex.toString(), ex);
            return false;
        }
		return true;
   	}
	
	/**
	 * The boolean from connect is only logged; only an IOException makes this return false, and
	 * only after a successful try are the adapters linked and registered with the application.
	 */
	public boolean ConnectI2C( )
	{
        try {
        	usbDriverInterface.setDeviceName(application.device.i2cPojoAVRMCU8.getDeviceSelected());
	         boolean connectResult = usbDriverInterface.connect();

            LOGGER.fine(String.format("connect result: %s", connectResult));
            
            usbDriverInterface.setDeviceName(application.device.i2cPojoAVRMCU8.getDeviceSelected());
        	// The hex address becomes a decimal string and then a byte: 0x40 gives 64, then "64",
        	// then byte 64. Byte.valueOf accepts only values up to 127, so the address must be at
        	// most 0x7F.
        	Integer integerI2CAddress = Integer.parseInt(application.device.i2cPojoAVRMCU8.getDeviceAddress().replace("0x", ""), 16);
        	String stringI2CAddressValue = Integer.toString(integerI2CAddress);
        	byte readI2CAddressValue = Byte.valueOf(stringI2CAddressValue);
        	i2cInterface.setI2CAddress(readI2CAddressValue);
	         int readBitrate = Integer.parseInt(application.device.i2cPojoAVRMCU8.getDeviceBitRate());
            i2cInterface.setBitrate(readBitrate);

         } catch (IOException ex) {
             labelStatusResult.setText("Failed to be able to connect to I2C Interface.");
             LOGGER.log(Level.SEVERE, "Failed to be able to connect to I2C Interface.", ex);
             return false;
         }
		
		// The lower-level link is set only after connect and the address and bit rate steps
		// succeed, just before the adapter is registered with the application.
		commsInterface = usbDriverInterface;
		i2cInterface.setLowerLevelCommunicationsInterface(commsInterface);

    	LOGGER.log(Level.FINE, String.format("Trying to Connect: %s", application.device.i2cPojoAVRMCU8.getDeviceSelected()));

    	application.startupConnectedDeviceMap.put(application.device.i2cPojoAVRMCU8.getDeviceSelected(), usbDriverInterface);
    	application.injectController(new MVController());
        application.setDeviceName(application.device.i2cPojoAVRMCU8.getDeviceSelected());
        application.mvcController.afterFailure(new Failure(application.getModel()));
        application.mvcController.afterSuccess(new Success(application.getModel()));
        application.injectI2CInterface(i2cInterface);
		return true;
	}
	
	/**
	 * Handler for a failed command chain: it resets the bar, closes the current link, and then
	 * writes its own status text over the one that handleDisconnect sets.
	 */
	class Failure implements EventHandler {

		IDeviceModel dev = null;
		
		public Failure(IDeviceModel dev){
			this.dev = dev;
		}
		@Override
	    public void handle(Event e) {
			progress.setProgress(0);
			handleDisconnect(dev);
			labelStatusResult.setText("Disconnected after Programming Failed.");
            LOGGER.log(Level.SEVERE,"Disconnected after Programming Failed.");
	    }
	    
	}
	
	/**
	 * Handler for a completed command chain: it resets the bar and closes the link, leaving
	 * handleDisconnect's status text in the label.
	 */
	class Success implements EventHandler {
		IDeviceModel dev = null;

		public Success(IDeviceModel dev){
			this.dev = dev;
		}
		@Override
	    public void handle(Event e) {
	    	progress.setProgress(0);
		    handleDisconnect(dev);
            LOGGER.log(Level.FINE,"Disconnected after Programming Action was Completed.");

	    }
	    
	}
	
	/**
	 * Closes whichever adapter commsInterface holds at this moment; a failed close is only logged,
	 * so the caller's status text still appears.
	 */
	void handleDisconnect(IDeviceModel dev) {
        
		labelStatusResult.setText("Attempt Completed. Result in Console.");
    	LOGGER.log(Level.FINE, String.format("Trying to Disconnect: %s", application.device.dfuPojoAVRMCU8.getComPort()));
    	try {
			commsInterface.disconnect();
			
		} catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Device Destruction Failed" + ex.toString(), ex);
		}
	}
			    

	/**
	 * Console init errors are logged, and the console request flag is cleared in every case, so a
	 * later request is seen as a change and tries again.
	 */
	private void showConsole() {
		
		try {
			console.init();
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Show Console Failed. " + ex.toString(), ex);
		}
        application.getModel().ubootPojoAVRMCU8.setConsoleState(false);
        
    }

}
