/*
 * Controller for the USB settings dialog. It shows the device names held by the model's
 * usbPojo32Bit in a combo box and writes the chosen name back. FXMLLoader calls initialize after
 * injecting the @FXML fields. Apply stores the choice and closes the dialog's stage.
 */
package usbSettings32bit;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class UsbSettingsFXMLController32bit implements Initializable 
{
    UsbSettings32bit application;
    
    @FXML
    private Label labelUsbDevices;

    @FXML
    private ComboBox<String> comboUsbDevices;
    
    public String[] availableDevices;
    
  
    public UsbSettingsFXMLController32bit(UsbSettings32bit application)
    {
    	this.application=application;
    }
    public String lowerLevelDriver=null;
    
    @FXML
    private Button buttonApplySettings;

    @FXML
    private Button buttonRefresh;
    
    private final String stringNone = "None";

    
    public void initialize(URL url, ResourceBundle rb)
    {

        Image imageRefresh = new Image(getClass().getResource("refreshIcon.png").toExternalForm());
        ImageView imageButtonRefresh = new ImageView();
        imageButtonRefresh.setImage(imageRefresh);
        // With the ratio preserved, the height follows the width; a 40x40 icon, for example, is
        // drawn at 20x20.
        imageButtonRefresh.setFitWidth(20);
        imageButtonRefresh.setPreserveRatio(true);
        imageButtonRefresh.setSmooth(true);
        imageButtonRefresh.setCache(true);
        buttonRefresh.setGraphic(imageButtonRefresh);
    
        refreshDeviceList();

       
    }
    
   
    @FXML
    void actionApplySettings(ActionEvent event) 
    {
    	// With no selection the stored device stays as it was, which starts as "None".
    	if (comboUsbDevices.getValue() != null) application.application.getModel().usbPojo32Bit.setUsbDevice(comboUsbDevices.getValue());
    	// The settings are marked configured even when nothing was selected.
    	application.application.getModel().usbPojo32Bit.setConfigured(true);
    	application.dialogStage.close();
    }

   

    @FXML
    void actionRefreshDeviceList() 
    {
    	// refreshDeviceList runs synchronously, so the button is enabled again as soon as the call
    	// returns.
    	buttonRefresh.setDisable(true);
    	refreshDeviceList();
    	buttonRefresh.setDisable(false);
    }
    
    /*
     * Fills the combo box with the device list held by the model.
     */
    public void refreshDeviceList()
    {
        // The combo box shares the model's list object, so later edits to that list show without
        // refreshing. A list swapped in through setDeviceList needs another refresh.
        comboUsbDevices.setItems(application.application.getModel().usbPojo32Bit.getDeviceList());

    }
 
}
