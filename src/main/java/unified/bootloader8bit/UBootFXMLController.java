/*
 * Controls the bootloader window. initialize sets UART as the default protocol, applies the serial
 * and USB timeouts and registers listeners that turn model flags and events into dialogs, labels,
 * progress and console text. Configuration runs from the Settings flag to configureSettings, which
 * fills the model with attached devices and opens the serial or I2C dialog; a change of either
 * configured flag then runs configureLabelUpdate. Programming runs from programDevice through
 * ConnectSerial or ConnectI2C, which install a new MVController with Success and Failure handlers,
 * to a one-command chain whose handlers disconnect. commsInterface is shared by all these steps
 * and names the adapter assigned most recently.
 */
package unified.bootloader8bit;

import I2CSettings.I2CSettings;

import com.microchip.scf.CommunicationsInterface;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import commands.BootloadDFUFED;
import commands.BootloadI2CDFUFED;
import commands.ICommand;

import i2cReadWriteStopXferFunctions.MCPUSBI2CBridgeAdapter;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import javafx.stage.FileChooser;

import console16bit.ConsoleImpl;

import observers.ALoraObserver;

import portSettings.PortSettings;

import uartjsscadapter.JSSCSerialPortAdapter;

import unified.MVController.MVController;
import unified.bootloader.model.IDeviceModel;
import unified.bootloader.model.UBootModel;

import usbhid4javaserviceprovider.Hid4JavaUSBAdapter;

public class UBootFXMLController implements Initializable {
	
	UBoot application;
	
	/**
	 * Both adapters and the I2C layer are built once in the constructor and reused for every
	 * configuration and connection. commsInterface only aliases one of them, and handleDisconnect
	 * closes whichever one it currently names.
	 */
	JSSCSerialPortAdapter jsscDriverInterface;
	Hid4JavaUSBAdapter usbDriverInterface;
	CommunicationsInterface commsInterface;
	I2CSoftwareLibraryCommunicationsInterface i2cInterface;


    private static final Logger LOGGER = Logger.getLogger(UBootFXMLController.class.getName());
	
	
    /**
     * The ComboBox containing the Device Selection.
     */
    @FXML private ComboBox<String> deviceList;
    
    /**
     * The ComboBox containing the Protocol Selection.
     */
    @FXML private ComboBox<String> comboProtocol;
    
    
    /**
     * The protocol is tested with contains on these texts, both for the combo value and for the
     * protocol stored in the model.
     */
    private final String stringUART = "UART";
    private final String stringI2C = "I2C";
    
	
    @FXML private Label labelConfigStatus;
    @FXML private ProgressBar progress;
    @FXML private Label labelStatusResult;
    
    /**
     * Package-private so the File menu handler in UBoot can show it against the stage.
     */
    FileChooser fileOpenDialog;
    
    ConsoleImpl console = null;
    
    /**
     * progressMax stays 100 until a WriteBlockSize event recomputes it. progressCurrent is the
     * next count to show and is reset to 1 before each run.
     */
    int progressMax = 100;
    int progressCurrent = 1;
    
    private final String stringNotConfigured = "Not Configured";
    private final String stringConnected = "Device Connected Successfully";
    private final String stringNoConnection = "No Current Device Connection";
    
    //serial timeout in milliseconds (ms)
    private static final int SERIAL_TIMEOUT = 20000;      //20 seconds
    /**
     * Applied to the USB adapter, which also carries I2C traffic as the lower layer of
     * i2cInterface.
     */
    private static final int USB_TIMEOUT = 50000;         //50 seconds
    


    /**
     * Creates the controller for the given application.
     *
     * @param application
     */
    public UBootFXMLController(UBoot application){
    	// Runs before the FXML is loaded, so no @FXML field may be touched here; that waits for
    	// initialize.
    	this.application = application;
    	fileOpenDialog = new FileChooser();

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
    	application.device.ubootPojo.setProtocolType(stringUART);
    	// This text is replaced at once when the UART selection below fires the combo listener.
    	labelStatusResult.setText("Communication Method: UART");
    	
    	//config set to not configured state
    	labelConfigStatus.setText(stringNotConfigured);
    	
    	// Add to comboBox
    	comboProtocol.getItems().add(stringUART);
    	comboProtocol.getItems().add(stringI2C);

    	comboProtocol.getSelectionModel().selectedItemProperty()
        .addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A new protocol makes any earlier configuration stale, so both labels go back to
                // their unconfigured texts. The choice is then stored in the model, where
                // configureLabelUpdate and programDevice read it.
                if (newValue != null) {
             		labelStatusResult.setText(stringNoConnection);
                	labelConfigStatus.setText(stringNotConfigured);
                	application.device.ubootPojo.setProtocolType(newValue);
                    LOGGER.log(Level.FINE, application.device.ubootPojo.getProtocolType().get() + " Protocol Selected");
                }
            }
        });
        
        // Selecting only after the listener exists makes it run once, which stores UART in the
        // model and shows the no-connection text.
        comboProtocol.getSelectionModel().select(stringUART);
    	
        progress.setProgress(0);
        
     // register to tell the screen updater when to update the screen
        application.getModel().ubootPojo.getConfigurationChangedState().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Acts only while the flag is true. configureSettings sets it back to false, and
                // this listener ignores the resulting change event.
                if(application.getModel().ubootPojo.getConfigurationChangedState().getValue()){
                    configureSettings();
                }
            }
        });
        
     
     // register to show the console when requested
        application.getModel().ubootPojo.getConsoleState().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Same pattern: showConsole clears the flag, and that false event does nothing.
                if(application.getModel().ubootPojo.getConsoleState().getValue()){
                    showConsole();
                }
            }
        });
        
        // Built before the Console observer below is registered, since that observer writes into
        // it.
        console = new ConsoleImpl();
        
        application.device.addPropertyChangeListener(new ALoraObserver<UBootModel>() {

	        @Override
	        public void handleEvent(UBootModel value, final String whatChanged) {
	
	            // runLater moves the label update onto the JavaFX application thread, whichever
	            // thread sent the event.
	            Platform.runLater(new Runnable() {
	
	                @Override
	                public void run() {
	                        if((whatChanged.compareTo("Property"))==0){
	                            // The success text appears only after a configuration label has
	                            // replaced the not-configured text.
	                            if(!labelConfigStatus.getText().equals(stringNotConfigured))
	                            	labelStatusResult.setText(stringConnected);
	                        }
	                }
	            });
	        }
	    });
        

        application.device.addPropertyChangeListener(new ALoraObserver<UBootModel>() {

	        @Override
	        public void handleEvent(UBootModel value, final String whatChanged) {
	
	            Platform.runLater(new Runnable() {

	                @Override
	                public void run() {
	                        if((whatChanged.compareTo("WriteBlockSize"))==0){
	                        	// Counts the write blocks between the bootloader offset and the
	                        	// end of program memory, reading each value as hex with any 0x
	                        	// removed. Memory 0x8000, offset 0x2000 and block 0x40 give (32768
	                        	// - 8192) / 64 = 384 by integer division.
	                        	progressMax = (	Integer.parseInt(application.getModel().ubootPojo.getProgramMemorySize().
	                        			replace("0x", ""),16) - Integer.parseInt(application.getModel().ubootPojo.getBootloaderOffset().
	                        			replace("0x", ""),16))/Integer.parseInt(application.getModel().ubootPojo.getWriteBlockSize().replace("0x", ""),16);
	                        }
	                }
	            });
	        }
	    });
        
        
        application.device.addConsolePropertyChangeListener(new ALoraObserver<UBootModel>() {

	        @Override
	        public void handleEvent(UBootModel value, final String whatChanged) {
	
	            Platform.runLater(new Runnable() {

	                @Override
	                public void run() {
	                        if((whatChanged.compareTo("Progress"))==0){
	                        	// The cast makes the division fractional. With progressMax 384,
	                        	// the first Progress event shows 1/384, about 0.0026, and the
	                        	// 384th fills the bar before the counter moves on.
	                        	progress.setProgress((double) progressCurrent/progressMax);
	                        	progressCurrent++; 
	                        }
	                }
	            });
	        }
	    });
        
        // feed the console with each line the commands add
        application.device.addConsolePropertyChangeListener(new ALoraObserver<UBootModel>() {

	        @Override
	        public void handleEvent(UBootModel value, final String whatChanged) {
	        	// Unlike the observers above, this one calls the console on the notifying thread,
	        	// without Platform.runLater.
	        	if((whatChanged.compareTo("Console"))==0){
	        		console.addConsoleText(value.getConsoleText());
	        	}
	        }
	    });
        
        // I2C Settings
        application.getModel().i2cPojo.getConfigured().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Runs on any change of the I2C configured flag, true or false, and rebuilds the
                // status label for the current protocol.
                configureLabelUpdate();
            }
        });
        
        // DFU+ED Settings
        application.getModel().dfuPojo.getConfigured().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Same refresh when the configured flag of dfuPojo changes; dfuPojo holds the
                // serial port settings.
                configureLabelUpdate();
            }
        });
        
        
 
        deviceList.getItems().add("PIC16");
        deviceList.getItems().add("PIC18");
        // Cleared before the listener is registered, so selectFirst below is a real change and
        // writes the first architecture into the model.
        deviceList.getSelectionModel().clearSelection();
        deviceList.getSelectionModel().selectedItemProperty()
        .addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    application.device.ubootPojo.setDeviceArchitecture(newValue);
                    LOGGER.log(Level.FINE, application.device.ubootPojo.getDeviceArchitecture());
                }
            }
        });
        
        deviceList.getSelectionModel().selectFirst();            

    }
    
    
    private void configureSettings() {
		
		// Read from the combo, which the selection listener keeps equal to the model's protocol.
		String currentProtocol = comboProtocol.getValue();
		
		labelConfigStatus.setText("Configuring Communication Method.");
		
		
		if (currentProtocol.contains(stringUART)){
			// Clearing the flag before the dialog opens lets the dialog's later true count as a
			// change. If the flag was true, this clear also runs configureLabelUpdate once.
			application.device.dfuPojo.setConfigured(false);
			configureComSettings();
		}
		else if (currentProtocol.contains(stringI2C)){
			application.device.i2cPojo.setConfigured(false);
			configureI2CSettings();
		}
		
		// Resetting the request flag lets the next Communication click fire the listener again.
		application.getModel().ubootPojo.setConfigurationChangedState(false);
		
    }
    
   
	private void configureComSettings(){
		
		commsInterface = jsscDriverInterface;
	
	    PortSettings setting = new PortSettings(application);
	    
	    
	    try{
	    	// The list is emptied and refilled so the dialog offers only the devices attached now.
	    	// If listing throws, the dialog is not shown, the error is only logged and the list
	    	// stays empty.
	    	application.device.dfuPojo.getComList().clear();
	    	String[] returnedListAvailable=commsInterface.getAttachedDevices();
	    	application.device.dfuPojo.getComList().addAll(Arrays.asList(returnedListAvailable));
	        setting.start();
	    }catch(Exception ex){ 
	        LOGGER.log(Level.SEVERE, "Failed to configure COM Settings. " + ex.toString(), ex);
	    }
	}
	
	private void configureI2CSettings(){
		
		// The I2C settings list the USB adapter's devices, because that adapter is the transport
		// under i2cInterface.
		commsInterface = usbDriverInterface;
		
		i2cInterface.setLowerLevelCommunicationsInterface(commsInterface);
	
	    I2CSettings setting = new I2CSettings(application);
	    
	    
	    try{
	    	application.device.i2cPojo.getDeviceList().clear();
	    	String[] returnedListAvailable=commsInterface.getAttachedDevices();
	    	application.device.i2cPojo.getDeviceList().addAll(Arrays.asList(returnedListAvailable));
	        setting.start();
	    }catch(Exception ex){ 
	        LOGGER.log(Level.SEVERE, "Failed to configure I2C Settings. " + ex.toString(), ex);
	    }

	}
	

	void configureLabelUpdate(){
		 
		 String protocol = application.device.ubootPojo.getProtocolType().get();
		 
		 if(protocol.contains(stringUART)){
			 
			    // Opens and closes the chosen port once under the stored name. It copies baud
			    // rate, data bits, stop bits and parity from the model into the adapter, where
			    // ConnectSerial later uses them; parity is on when the stored text contains
			    // Enabled.
			    try {
					commsInterface = jsscDriverInterface;
					commsInterface.setDeviceName(application.device.dfuPojo.getComPort());
				    commsInterface.connect();
					jsscDriverInterface.setDeviceName(application.device.dfuPojo.getComPort());
			    	jsscDriverInterface.baudRate = Integer.parseInt(application.device.dfuPojo.getBaudRate());
			    	jsscDriverInterface.dataBits = Integer.parseInt(application.device.dfuPojo.getDataBits());
			    	jsscDriverInterface.stopBits = Integer.parseInt(application.device.dfuPojo.getStopBits());
			    	String readParity = application.device.dfuPojo.getParity();
				    if(readParity.contains("Enabled")){
				    	jsscDriverInterface.setParity(true);
				    }
				    else jsscDriverInterface.setParity(false);
					
					commsInterface.disconnect();
				} catch (IOException ex) {
					labelConfigStatus.setText("Failed to be able to connect to Serial Interface.");
		            LOGGER.log(Level.SEVERE, "Failed to be able to connect to Serial Interface." + ex.toString(), ex);
				}
		    	// Built from the adapter's getters after the try, whatever its outcome, in the
		    	// form name @ baud DB: data SB: stop Parity: parity.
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
			 // No connection is tried for I2C; the label only echoes the model, e.g. Device w PID:
			 // 00DD BitRate: 100(Kbits/s) @ Address: 0x50.
			 statusLabel.append("Device w PID: ").append(application.device.i2cPojo.getDeviceSelected());
			 statusLabel.append(" BitRate: ").append(application.device.i2cPojo.getDeviceBitRate());
			 statusLabel.append("(Kbits/s) @ Address: ").append(application.device.i2cPojo.getDeviceAddress());
		     labelConfigStatus.setText(statusLabel.toString());
	     
		 }

		 else{
			 // Reached only when the stored protocol contains neither UART nor I2C.
			 labelStatusResult.setText("Error Has Occured. Configuration Bad");
		 }            	 
	 }
	
	@FXML
	void programDevice(ActionEvent event) {
		String protocol = application.device.ubootPojo.getProtocolType().get();
		String name = application.device.ubootPojo.getFileName();
		// A null name means no hex file was chosen from the File menu. The modal alert is then the
		// only effect and nothing connects.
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
	
	public void programSerial()
	{
		// A failed connection has already set the status label, so the chain is simply not
		// started.
		if(!ConnectSerial()) return;

		/* ---- COMMAND CHAIN SETUP ---- */
		progressCurrent = 1;
		List<ICommand> commands = new ArrayList<>();
		ICommand bootload = new BootloadDFUFED();
		bootload.setDataModel(application.getModel());
		commands.add(bootload);
		// Runs the single bootload command on the executor that ConnectSerial just installed, so
		// its Success or Failure handler ends the run by disconnecting.
		application.mvcController.execute(commands);
	}
	
	public void programI2C()
	{
		// Same chain for I2C, built on the model that ConnectI2C has just given the configured I2C
		// interface.
		if(!ConnectI2C()) return;

		/* ---- COMMAND CHAIN SETUP ---- */
		progressCurrent = 1;
		List<ICommand> commands = new ArrayList<>();
		ICommand bootload = new BootloadI2CDFUFED();
		bootload.setDataModel(application.getModel());
		commands.add(bootload);
		application.mvcController.execute(commands);
	}

	public boolean ConnectSerial( )
	{
		commsInterface = jsscDriverInterface;
    	LOGGER.log(Level.FINE, String.format("Trying to Connect: %s", application.device.dfuPojo.getComPort()));

		try {
            // connect uses the port name and line settings that configureLabelUpdate stored in the
            // adapter. The lines after it run only if it does not throw: the map records the
            // adapter under the port name, a new MVController replaces the old one and gets both
            // handlers, and the model receives the streams.
            commsInterface.connect();
            application.startupConnectedDeviceMap.put(application.device.dfuPojo.getComPort(), jsscDriverInterface);
			application.injectController(new MVController());
			application.setDeviceName(application.device.dfuPojo.getComPort());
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
	
	public boolean ConnectI2C( )
	{
		commsInterface = usbDriverInterface;
		// The USB adapter becomes the lower layer of the I2C interface before it is connected
		// under the selected device name.
		i2cInterface.setLowerLevelCommunicationsInterface(commsInterface);

        try {
        	commsInterface.setDeviceName(application.device.i2cPojo.getDeviceSelected());
	         boolean connectResult = commsInterface.connect();

            LOGGER.fine(String.format("connect result: %s", connectResult));
            
        	// The address is hex with an optional 0x, so 0x50 gives 80. byteValue keeps only the
        	// low 8 bits, so 0x1A0 would become 0xA0, which is -96 as a byte.
        	Integer integerI2CAddress = Integer.parseInt(application.device.i2cPojo.getDeviceAddress().replace("0x", ""), 16);
        	i2cInterface.setI2CAddress(integerI2CAddress.byteValue());
	         // The bit rate is decimal; the status label shows the same figure in Kbits/s.
	         int readBitrate = Integer.parseInt(application.device.i2cPojo.getDeviceBitRate());
            i2cInterface.setBitrate(readBitrate);

         } catch (IOException ex) {
             labelStatusResult.setText("Failed to be able to connect to I2C Interface.");
             LOGGER.log(Level.SEVERE, "Failed to be able to connect to I2C Interface.", ex);
             return false;
         }

    	LOGGER.log(Level.FINE, String.format("Trying to Connect: %s", application.device.i2cPojo.getDeviceSelected()));

    	// Reached only when the try did not throw, so a failed connection leaves the executor and
    	// the model untouched.
    	application.startupConnectedDeviceMap.put(application.device.i2cPojo.getDeviceSelected(), usbDriverInterface);
    	application.injectController(new MVController());
        application.setDeviceName(application.device.i2cPojo.getDeviceSelected());
        application.mvcController.afterFailure(new Failure(application.getModel()));
        application.mvcController.afterSuccess(new Success(application.getModel()));
        application.injectI2CInterface(i2cInterface);
		return true;
	}
	
	/**
	 * Keeps the model only to name the device in the disconnect log.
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
			// Set after handleDisconnect so this failure text replaces its generic completion
			// text.
			labelStatusResult.setText("Disconnected after Programming Failed.");
            LOGGER.log(Level.SEVERE,"Disconnected after Programming Failed.");
	    }
	    
	}
	
	class Success implements EventHandler {
		IDeviceModel dev = null;

		public Success(IDeviceModel dev){
			this.dev = dev;
		}
		@Override
	    public void handle(Event e) {
	    	// Empties the bar and disconnects; the completion text from handleDisconnect stays
	    	// shown.
	    	progress.setProgress(0);
		    handleDisconnect(dev);
            LOGGER.log(Level.FINE,"Disconnected after Programming Action was Completed.");

	    }
	    
	}
	
	void handleDisconnect(IDeviceModel dev) {
        
		labelStatusResult.setText("Attempt Completed. Result in Console.");
    	LOGGER.log(Level.FINE, String.format("Trying to Disconnect: %s", dev.getDeviceName()));
    	try {
			// Closes whichever adapter commsInterface names: the serial one after ConnectSerial,
			// the USB one after ConnectI2C. A failure is only logged.
			commsInterface.disconnect();
			
		} catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Device Destruction Failed" + ex.toString(), ex);
		}
	}
			    

	private void showConsole() {
		
		// Clearing the flag lets the next Console click trigger the listener again.
		console.displayConsole();
        application.getModel().ubootPojo.setConsoleState(false);
        
    }

}
