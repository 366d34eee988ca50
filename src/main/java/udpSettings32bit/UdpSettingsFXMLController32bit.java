/*
 * Backs the UDP settings form by filling the address and port fields from the model's UDP record
 * or from defaults, then attaching a validating change listener to each field. Valid text turns
 * the field blue and, while the device's update flag is set, is written to the UDP record. Invalid
 * text turns the field red and replays the listener's animation. A map of the attached listeners
 * lets the address listener be swapped later, and applying only marks the record configured before
 * closing the dialog.
 */
package udpSettings32bit;

import com.microchip.core.util.HexValidator;
import com.microchip.core.util.IPValidator;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import toplevel.JavaFXTextFieldChangeListener;

import unified.bootloader.model32bit.UBootModel32bit;

public class UdpSettingsFXMLController32bit implements Initializable {

    /**
     * Owner of the dialog; through its application field the controller reaches the model and
     * device, and through dialogStage it closes the window.
     */
    UdpSettings32bit application;

    public UdpSettingsFXMLController32bit(UdpSettings32bit application) {
        this.application = application;
    }

    /**
     * Injected by FXMLLoader from matching fx:id entries before initialize runs, so these fields
     * are still null in the constructor.
     */
    @FXML
    private Label udpIpAddress;

    @FXML
    private Label udpIpPort;

    @FXML
    private TextField textIpAddress;

    @FXML
    private TextField textIpPort;

    @FXML
    private Button buttonApplySettings;

    final String defaultIp = "192.168.1.11";
    final String defaultPort = "6234";
    /**
     * Remembers which listener is attached to each text field, so actionConfigureIP can remove the
     * current one before attaching its replacement.
     */
    Map<TextField, JavaFXTextFieldChangeListener<UBootModel32bit>> changeListener = new HashMap<>();

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        IPValidator ipValidator = new IPValidator();
        HexValidator validatorHex16 = new HexValidator();
        validatorHex16.setValidCount(16);

        // A stored address is copied in before any listener exists, so loading it triggers neither
        // validation nor a write-back.
        if (!application.application.getModel().udpPojo32Bit.getIpAddress().equals("")) {
            textIpAddress.setText(application.application.getModel().udpPojo32Bit.getIpAddress());
        }

        JavaFXTextFieldChangeListener<UBootModel32bit> listener = new JavaFXTextFieldChangeListener<UBootModel32bit>(textIpAddress, application.application.device) {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    // A null result means the text failed validation; any other value is what gets
                    // stored.
                    String validatedValue = validator.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        // Writes are skipped while the device's updateValueFlag is false, so the
                        // field can change without touching the UDP record.
                        if (device.updateValueFlag) {
                            device.udpPojo32Bit.setIpAddress(validatedValue);
                        }
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        listener.setValidator(ipValidator);
        changeListener.put(textIpAddress, listener);
        textIpAddress.textProperty().addListener(listener);
        // The default is set only after the listener is attached, so an empty stored address
        // becomes the default and, with updateValueFlag set, that default is written to the
        // record.
        if (application.application.getModel().udpPojo32Bit.getIpAddress().equals("")) {
            textIpAddress.setText(defaultIp);
        }

        if (!application.application.getModel().udpPojo32Bit.getIpPort().equals("")) {
            textIpPort.setText(application.application.getModel().udpPojo32Bit.getIpPort());
        }

        listener = new JavaFXTextFieldChangeListener<UBootModel32bit>(textIpPort, application.application.device) {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    String validatedValue = validator.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        if (device.updateValueFlag) {
                            device.udpPojo32Bit.setIpPort(validatedValue);
                        }
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        listener.setValidator(validatorHex16);
        changeListener.put(textIpPort, listener);
        textIpPort.textProperty().addListener(listener);
        // As with the address, an empty stored port is replaced by the default only once the
        // listener can validate and store it.
        if (application.application.getModel().udpPojo32Bit.getIpPort().equals("")) {
            textIpPort.setText(defaultPort);
        }
    }

    @FXML
    void actionApplySettings(ActionEvent event) {


        // No field is read here: values reach the record only through the listeners, so applying
        // just flags the record as configured and closes the window.
        application.application.getModel().udpPojo32Bit.setConfigured(true);

        application.dialogStage.close();

    }

    @FXML
    void actionConfigureIP(ActionEvent event) {
        IPValidator ipValidator = new IPValidator();

        JavaFXTextFieldChangeListener<UBootModel32bit> listener = new JavaFXTextFieldChangeListener<UBootModel32bit>(textIpAddress, application.application.device) {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    String validatedValue = validator.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        if (device.updateValueFlag) {
                            device.udpPojo32Bit.setIpAddress(validatedValue);
                        }
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        listener.setValidator(ipValidator);
        // The old listener is looked up in the map and removed before its entry is overwritten;
        // without this step both listeners would stay attached and handle every change.
        textIpAddress.textProperty().removeListener(changeListener.get(textIpAddress));
        changeListener.put(textIpAddress, listener);
        textIpAddress.textProperty().addListener(listener);
    }
}
