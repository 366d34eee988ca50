package JalnoRio;

import com.microchip.core.util.HexOnlyValidator;
import com.microchip.core.util.HexValidator;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import toplevel.JavaFXTextFieldChangeListener;

import unified.bootloader.modelMccAVR.UBootAVRMCU8Model;

public class I2CSettingsAVRMCU8FXMLController implements Initializable {
    I2CSettingsAVRMCU8 application;
    
    public I2CSettingsAVRMCU8FXMLController(I2CSettingsAVRMCU8 application){
        this.application = application;
    }
    
    @FXML
    private Button buttonRefresh;

    @FXML
    private ComboBox<String> comboDevice;

    @FXML
    private TextField fieldAddress;

    @FXML
    private TextField fieldBitRate;
    private final String stringNone = "None";
    Map<TextField, JavaFXTextFieldChangeListener<UBootAVRMCU8Model>> changeListener = new HashMap<>();
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        HexValidator validatorHex22 = new HexValidator();
        validatorHex22.setValidCount(22);
        
        
        HexOnlyValidator validatorHexOnly1 = new HexOnlyValidator();
        validatorHexOnly1.setMaxBitCount(8);
        validatorHexOnly1.setMinBitCount(0);
        
        Image imageRefresh = new Image(getClass().getResourceAsStream("refreshIcon.png"));
        ImageView imageButtonRefresh = new ImageView();
        imageButtonRefresh.setImage(imageRefresh);
        imageButtonRefresh.setFitWidth(20);
        imageButtonRefresh.setPreserveRatio(true);
        imageButtonRefresh.setSmooth(true);
        imageButtonRefresh.setCache(true);
        buttonRefresh.setGraphic(imageButtonRefresh);
        
        JavaFXTextFieldChangeListener<UBootAVRMCU8Model> listener = 
            new JavaFXTextFieldChangeListener<UBootAVRMCU8Model>(fieldBitRate, application.application.device) {

            @Override
            public void changed(
                    ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (newValue != null) {
                    String validatedValue = validatorHex22.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        if (device.updateValueFlag) {
                            device.i2cPojoAVRMCU8.setDeviceBitRate(validatedValue);
                        }
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        listener.setValidator(validatorHex22);
        changeListener.put(fieldBitRate, listener);
        fieldBitRate.textProperty().addListener(listener);
        if (!application.application.getModel().i2cPojoAVRMCU8.getDeviceBitRate().equals("")) {
            fieldBitRate.setText(application.application.getModel().i2cPojoAVRMCU8.getDeviceBitRate());
        }
        listener = 
            new JavaFXTextFieldChangeListener<UBootAVRMCU8Model>(fieldAddress, application.application.device) {

            @Override
            public void changed(
                    ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (newValue != null) {
                    String validatedValue = validatorHexOnly1.validate(newValue);
                    if (validatedValue != null) {
                        animation.stop();
                        textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");
                        if (device.updateValueFlag) {
                            device.i2cPojoAVRMCU8.setDeviceAddress(validatedValue);
                        }
                    } else {
                        textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
                        animation.playFromStart();
                    }
                }
            }
        };
        listener.setValidator(validatorHexOnly1);
        changeListener.put(fieldAddress, listener);
        fieldAddress.textProperty().addListener(listener);
        if (!application.application.getModel().i2cPojoAVRMCU8.getDeviceAddress().equals("")) {
            fieldAddress.setText(application.application.getModel().i2cPojoAVRMCU8.getDeviceAddress());
        }
        refreshCOMList();
    }

    @FXML
    void actionApplySettings(ActionEvent event) {
        application.application.getModel().i2cPojoAVRMCU8.setDeviceSelected(((String) comboDevice.getValue()));
        application.application.getModel().i2cPojoAVRMCU8.setDeviceAddress(fieldAddress.getText());
        application.application.getModel().i2cPojoAVRMCU8.setDeviceBitRate(fieldBitRate.getText());
        application.application.getModel().i2cPojoAVRMCU8.setConfigured(true);
        application.dialogStage.close();
    }

    @FXML
    void actionRefreshComList() {
        buttonRefresh.setDisable(true);
        refreshCOMList();
        buttonRefresh.setDisable(false);
    }

    public String lowerLevelDriver = null;

    public void refreshCOMList() {
        comboDevice.setItems(application.application.getModel().i2cPojoAVRMCU8.getDeviceList());
    }
}
