/*
 * Drives the 32-bit bootloader main window. The user picks UART, UDP or USB, and when the model's
 * configuration-changed flag turns true a settings dialog for that protocol opens. Whenever one of
 * the three settings objects changes its configured flag, the status label is rebuilt from the
 * current protocol's values. Programming copies the settings into the matching adapter, connects
 * it, wires a fresh MVController with success and failure handlers that disconnect, and runs one
 * BootloadDFUFED32bit command. Model events are moved onto the JavaFX thread with
 * Platform.runLater before they touch controls.
 */
package unified.bootloader32bit;

import com.microchip.scf.CommunicationsInterface;

import commands.BootloadDFUFED32bit;
import commands.ICommand;

import usbSettings32bit.UsbSettings32bit;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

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

import portSettings32bit.PortSettings32bit;

import udpSettings32bit.UdpSettings32bit;

import observers.ALoraObserver;

import uartjsscadapter.JSSCSerialPortAdapter;

import udpjavanetadapter.JavaNetUDPAdapter;

import unified.MVController.MVController;
import unified.bootloader.model32bit.UBootModel32bit;

import usbhid4javaserviceprovider.Hid4JavaUSBAdapter;

import console32bit.Console32bit;

public class UBoot32FXMLController implements Initializable {

    UBoot32 application;

    /**
     * The three adapters are made once in the constructor and reused by every run; commsInterface
     * points at the one used last, and handleDisconnect closes that one.
     */
    JSSCSerialPortAdapter jsscDriverInterface;
    JavaNetUDPAdapter udpDriverInterface;
    Hid4JavaUSBAdapter usbDriverInterface;
    CommunicationsInterface commsInterface;

    private static final Logger LOGGER = Logger.getLogger(UBoot32FXMLController.class.getName());

    /**
     * The ComboBox containing the Protocol Selection.
     */
    @FXML private ComboBox<String> comboProtocol;

    private final String stringUART = "UART";
    private final String stringUDP = "UDP";
    private final String stringUSB = "USB";

    @FXML private Label labelConfigStatus;
    @FXML private ProgressBar progress;
    @FXML private Label labelStatusResult;

    FileChooser fileOpenDialog;

    Console32bit console = null;

    /**
     * progressMax is recomputed on each WriteBlockSize event and progressCurrent counts Progress
     * events; both change inside runLater tasks or FXML actions, so only the JavaFX thread touches
     * them.
     */
    int progressMax = 100;
    int progressCurrent = 1;

    private final String stringNotConfigured = "Not Configured";
    private final String stringConnected = "Device Connected Successfully";
    private final String stringNoConnection = "No Current Device Connection";

    //timeouts in milliseconds (ms)
    private static final int SERIAL_TIMEOUT = 20000;      //20 seconds
    private static final int UDP_TIMEOUT = 20000;         //20 seconds
    private static final int USB_TIMEOUT = 50000;         //50 seconds

    /**
     * Creates the controller for the given application.
     *
     * @param application
     */
    public UBoot32FXMLController(UBoot32 application) {
        this.application = application;
        fileOpenDialog = new FileChooser();

        jsscDriverInterface = new JSSCSerialPortAdapter();
        udpDriverInterface = new JavaNetUDPAdapter();
        usbDriverInterface = new Hid4JavaUSBAdapter();
    }

    // Initialize method automatically called after the fxml file has been loaded.

    public void initialize(URL url, ResourceBundle rb) {

        // Set the timeout values for Serial, UDP and USB
        jsscDriverInterface.setTimeOut(SERIAL_TIMEOUT);
        // Set once here and kept across connects because the adapters are reused; the serial
        // adapter applies its value to each single read.
        udpDriverInterface.setTimeOut(UDP_TIMEOUT);
        usbDriverInterface.setTimeOut(USB_TIMEOUT);

        //Set Serial as default comm interface of choice to start
        application.device.ubootPojo32Bit.setProtocolType(stringUART);
        labelStatusResult.setText("Communication Method: UART");

        //config set to not configured state
        labelConfigStatus.setText(stringNotConfigured);

        // Add to comboBox
        comboProtocol.getItems().addAll(stringUART, stringUDP, stringUSB);

        // Registered before the initial select below, so selecting UART there goes through this
        // listener too and replaces the status text with "No Current Device Connection".
        comboProtocol.getSelectionModel().selectedItemProperty()
        .addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A cleared selection arrives as null and is ignored, so the model keeps the last
                // protocol.
                if (newValue != null) {
                    labelStatusResult.setText(stringNoConnection);
                    labelConfigStatus.setText(stringNotConfigured);
                    // Switching protocol resets both labels, since the settings shown belonged to
                    // the previous link.
                    application.device.ubootPojo32Bit.setProtocolType(newValue);
                    LOGGER.log(Level.FINE, application.device.ubootPojo32Bit.getProtocolType().get() + " Protocol Selected");
                }
            }
        });

        comboProtocol.getSelectionModel().select(stringUART);

        progress.setProgress(0);

        // register to tell the screen updater when to update the screen
        application.getModel().ubootPojo32Bit.getConfigurationChangedState().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Acts only when the flag becomes true. configureSettings sets it back to false,
                // so the next true is again a change and opens another dialog.
                if (application.getModel().ubootPojo32Bit.getConfigurationChangedState().getValue()) {
                    configureSettings();
                }
            }
        });

        // register to show the console when requested
        application.getModel().ubootPojo32Bit.getConsoleState().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // showConsole resets the flag to false, so each request is a fresh false-to-true
                // change.
                if (application.getModel().ubootPojo32Bit.getConsoleState().getValue()) {
                    showConsole();
                }
            }
        });

        // The console object is fetched once and kept; each request only calls init on it.
        console = Console32bit.getConsole(application);

        application.device.addPropertyChangeListener(new ALoraObserver<UBootModel32bit>() {

            @Override
            public void handleEvent(UBootModel32bit value, final String whatChanged) {

                // handleEvent runs on whatever thread notifies the model, so the label change is
                // queued to the JavaFX thread.
                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        if ((whatChanged.compareTo("Property")) == 0) {
                            // "Connected" is shown only after a settings dialog has replaced the
                            // "Not Configured" text.
                            if (!labelConfigStatus.getText().equals(stringNotConfigured))
                                labelStatusResult.setText(stringConnected);
                        }
                    }
                });
            }
        });

        application.device.addPropertyChangeListener(new ALoraObserver<UBootModel32bit>() {

            @Override
            public void handleEvent(UBootModel32bit value, final String whatChanged) {

                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        if ((whatChanged.compareTo("WriteBlockSize")) == 0) {
                            // The step count is (program memory size - bootloader offset) / write
                            // block size, each parsed as hex text with the 0x prefix removed. For
                            // example, 0x20000, 0x2000 and 0x100 give (131072 - 8192) / 256 = 480.
                            // Integer division drops a partial last block.
                            progressMax = (Integer.parseInt(application.getModel().ubootPojo32Bit.getProgramMemorySize().
                                    replace("0x", ""), 16) - Integer.parseInt(application.getModel().ubootPojo32Bit.getBootloaderOffset().
                                    replace("0x", ""), 16)) / Integer.parseInt(application.getModel().ubootPojo32Bit.getWriteBlockSize().replace("0x", ""), 16);
                        }
                    }
                });
            }
        });

        application.device.addConsolePropertyChangeListener(new ALoraObserver<UBootModel32bit>() {

            @Override
            public void handleEvent(UBootModel32bit value, final String whatChanged) {

                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        if ((whatChanged.compareTo("Progress")) == 0) {
                            // The cast keeps the division fractional. With progressMax 480, the
                            // first event after a reset shows 1/480 and the bar reaches 1.0 at the
                            // 480th event.
                            progress.setProgress((double) progressCurrent / progressMax);
                            progressCurrent++;
                        }
                    }
                });
            }
        });

        // UART Settings
        application.getModel().dfuPojo32Bit.getConfigured().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                configureLabelUpdate();
            }
        });

        // UDP Settings
        application.getModel().udpPojo32Bit.getConfigured().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                configureLabelUpdate();
            }
        });

        // USB Settings
        application.getModel().usbPojo32Bit.getConfigured().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                configureLabelUpdate();
            }
        });
    }

    private void configureSettings() {

        String currentProtocol = comboProtocol.getValue();

        labelConfigStatus.setText("Configuring Communication Method.");

        if (currentProtocol.contains(stringUART)) {
            // The flag is cleared before the dialog opens so that a later setConfigured(true) is a
            // change and fires the label listener; a property set to the value it already holds
            // does not notify.
            application.device.dfuPojo32Bit.setConfigured(false);
            configureComSettings();
        }
        else if (currentProtocol.contains(stringUDP)) {
            application.device.udpPojo32Bit.setConfigured(false);
            configureUdpSettings();
        }
        else if (currentProtocol.contains(stringUSB)) {
            application.device.usbPojo32Bit.setConfigured(false);
            configureUsbSettings();
        }

        application.getModel().ubootPojo32Bit.setConfigurationChangedState(false);
    }

    private void configureComSettings() {

        PortSettings32bit setting = new PortSettings32bit(application);

        try {
            // The shared port list is cleared and refilled with the names jssc sees right now,
            // before the dialog starts.
            application.device.dfuPojo32Bit.getComList().clear();
            String[] returnedListAvailable = jsscDriverInterface.getAttachedDevices();
            application.device.dfuPojo32Bit.getComList().addAll(Arrays.asList(returnedListAvailable));
            setting.start();
        } catch (Exception ex) {
            // Any failure here, including one from starting the dialog, is logged and not
            // rethrown.
            LOGGER.log(Level.SEVERE, "Failed to configure COM Settings. " + ex.toString(), ex);
        }
    }

    private void configureUdpSettings() {

        UdpSettings32bit setting = new UdpSettings32bit(application);

        try {
            setting.start();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to configure UDP Settings. " + ex.toString(), ex);
        }
    }

    private void configureUsbSettings() {

        UsbSettings32bit setting = new UsbSettings32bit(application);

        try {
            // Same order as the serial case: the device list is rebuilt from the USB adapter
            // before the dialog starts.
            application.device.usbPojo32Bit.getDeviceList().clear();
            String[] returnedListAvailable = usbDriverInterface.getAttachedDevices();
            application.device.usbPojo32Bit.getDeviceList().addAll(Arrays.asList(returnedListAvailable));
            setting.start();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Failed to configure USB Settings. " + ex.toString(), ex);
        }
    }

    void configureLabelUpdate() {

        String protocol = application.device.ubootPojo32Bit.getProtocolType().get();
        // For UART the text reads, for example, "COM3 @ 115200 DB: 8 SB: 1 Parity: Disabled"; UDP
        // shows address and port, and USB shows the device.
        StringBuilder statusLabel = new StringBuilder();

        if (protocol.contains(stringUART)) {
            statusLabel.append(application.device.dfuPojo32Bit.getComPort()).append(" @ ");
            statusLabel.append(application.device.dfuPojo32Bit.getBaudRate()).append(" DB: ");
            statusLabel.append(application.device.dfuPojo32Bit.getDataBits()).append(" SB: ");
            statusLabel.append(application.device.dfuPojo32Bit.getStopBits()).append(" Parity: ");
            statusLabel.append(application.device.dfuPojo32Bit.getParity());
            labelConfigStatus.setText(statusLabel.toString());
        }
        else if (protocol.contains(stringUDP)) {
            statusLabel.append("IP Address: ").append(application.device.udpPojo32Bit.getIpAddress());
            statusLabel.append(" Port: ").append(application.device.udpPojo32Bit.getIpPort());
            labelConfigStatus.setText(statusLabel.toString());
        }
        else if (protocol.contains(stringUSB)) {
            statusLabel.append("Device w PID: ").append(application.device.usbPojo32Bit.getUsbDevice());
            labelConfigStatus.setText(statusLabel.toString());
        }
        else {
            // Reached only if the protocol text holds none of the three names; the message goes to
            // the result label and the configuration label keeps its text.
            labelStatusResult.setText("Error Has Occured. Configuration Bad");
        }
    }

    @FXML
    void programDevice(ActionEvent event) {
        String protocol = application.device.ubootPojo32Bit.getProtocolType().get();
        String name = application.device.ubootPojo32Bit.getFileName();
        // Without a file name the run stops once the modal alert is closed, before anything is
        // connected.
        if (name == null) {
            // show dialog
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error Dialog");
            alert.setHeaderText("Hex File Selection");
            alert.setContentText("HEX file not selected. Could not start programming the device.\nPlease choose a .hex file from the File Menu Dialog.");

            alert.showAndWait();
            return;
        }
        else {
            labelStatusResult.setText("Attempting Bootloader Command Chain Example.");
            if (protocol.contains(stringUART)) {
                programSerial();
            }
            else if (protocol.contains(stringUDP)) {
                programUdp();
            }
            else if (protocol.contains(stringUSB)) {
                programUsb();
            }
        }
    }

    public void programSerial() {
        // The model keeps serial settings as text, parsed here into the adapter's public fields
        // (for example "115200" becomes 115200). Parity is on only when the text contains
        // "Enabled", which the adapter turns into even parity.
        jsscDriverInterface.baudRate = Integer.parseInt(application.device.dfuPojo32Bit.getBaudRate());
        jsscDriverInterface.dataBits = Integer.parseInt(application.device.dfuPojo32Bit.getDataBits());
        jsscDriverInterface.stopBits = Integer.parseInt(application.device.dfuPojo32Bit.getStopBits());
        jsscDriverInterface.setParity(application.device.dfuPojo32Bit.getParity().contains("Enabled"));
        commsInterface = jsscDriverInterface;
        program(application.device.dfuPojo32Bit.getComPort());
    }

    public void programUdp() {
        commsInterface = udpDriverInterface;
        // UDP device names take the form address:port.
        program(application.device.udpPojo32Bit.getIpAddress() + ":" + application.device.udpPojo32Bit.getIpPort());
    }

    public void programUsb() {
        commsInterface = usbDriverInterface;
        program(application.device.usbPojo32Bit.getUsbDevice());
    }

    /**
     * Connects the selected interface to the named device and runs the bootload chain over it.
     */
    private void program(String deviceName) {
        LOGGER.log(Level.FINE, "Trying to Connect: " + deviceName);

        try {
            commsInterface.setDeviceName(deviceName);
            // A failed connect ends the attempt here, before a controller is created or the
            // progress counter is reset.
            commsInterface.connect();
        } catch (IOException ex) {
            labelStatusResult.setText("Failed to be able to connect to " + deviceName + ".");
            LOGGER.log(Level.SEVERE, "Device Creation Failed. " + ex.toString(), ex);
            return;
        }
        // A new MVController is made for every run, so the handlers attached next belong to this
        // run only.
        application.injectController(new MVController());
        application.setDeviceName(deviceName);
        application.mvcController.afterFailure(new Failure());
        application.mvcController.afterSuccess(new Success());
        // The connected interface is handed to the application before the command chain runs.
        application.injectModelCommunicationInterface(commsInterface);

        /* ---- COMMAND CHAIN SETUP ---- */
        progressCurrent = 1;
        List<ICommand> commands = new ArrayList<>();
        // The chain holds a single bootload command, which is given the application's model as its
        // data.
        ICommand bootload = new BootloadDFUFED32bit();
        bootload.setDataModel(application.getModel());
        commands.add(bootload);
        application.mvcController.execute(commands);
    }

    class Failure implements EventHandler {

        @Override
        public void handle(Event e) {
            progress.setProgress(0);
            handleDisconnect();
            // Set after handleDisconnect so this failure text replaces its "Attempt Completed"
            // message.
            labelStatusResult.setText("Disconnected after Programming Failed.");
            LOGGER.log(Level.SEVERE, "Disconnected after Programming Failed.");
        }

    }

    class Success implements EventHandler {

        @Override
        public void handle(Event e) {
            // Success leaves the "Attempt Completed. Result in Console." text that
            // handleDisconnect sets.
            progress.setProgress(0);
            handleDisconnect();
            LOGGER.log(Level.FINE, "Disconnected after Programming Action was Completed.");
        }

    }

    void handleDisconnect() {

        labelStatusResult.setText("Attempt Completed. Result in Console.");
        LOGGER.log(Level.FINE, "Trying to Disconnect: " + commsInterface.getDeviceName());
        try {
            // Disconnect errors are logged and not rethrown, so a failed close does not stop the
            // calling handler's remaining steps.
            commsInterface.disconnect();
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Device Destruction Failed" + ex.toString(), ex);
        }
    }

    private void showConsole() {

        try {
            console.init();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Show Console Failed. " + ex.toString(), ex);
        }
        // Cleared even when init fails, so a later request is again a change and can retry.
        application.getModel().ubootPojo32Bit.setConsoleState(false);
    }

}
