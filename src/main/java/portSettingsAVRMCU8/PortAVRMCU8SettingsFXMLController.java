/*
 * Backs the AVR 8-bit port settings form: initialize fills the baud, data bit, stop bit and parity
 * choices, preselects the values stored in the model's dfuPojoAVRMCU8 and loads its port list.
 * Apply writes all five combo values back, marks the settings configured and closes the owning
 * dialog, while Refresh and portSetCurrentCom update the port combo. The model is reached through
 * application.application.getModel().
 */
package portSettingsAVRMCU8;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class PortAVRMCU8SettingsFXMLController implements Initializable 
{
  /**
   * Owner object passed in before FXML loading; it leads to the model and owns the dialogStage
   * that is closed on apply.
   */
  PortAVRMCU8Settings                        application;
  
  public PortAVRMCU8SettingsFXMLController( PortAVRMCU8Settings app)
  { 
    this.application = app;
  }  
  
  @FXML
  private Button                            buttonRefresh;

  @FXML
  private ComboBox<String>                 comboComPort;               
  @FXML
  private ComboBox<String>                 comboBaud;
  
  
  private final String stringBaudNone = "None";
  private final String stringBaud9600 = "9600";  
  private final String stringBaud19200 = "19200";  
  private final String stringBaud57600 = "57600";  
  private final String stringBaud115200 = "115200";  
  
  @FXML
  private ComboBox<String>                 comboDataBits;  
  private final String stringDataBits4 = "4";  
  private final String stringDataBits5 = "5";  
  private final String stringDataBits6 = "6";  
  private final String stringDataBits7 = "7";  
  private final String stringDataBits8 = "8";
  
  @FXML
  private ComboBox<String>                 comboStopBits;  
  private final String stringStopBits1 = "1";  
  private final String stringStopBits1_5 = "1.5";  
  private final String stringStopBits2 = "2";  
  
  @FXML
  private ComboBox<String>                 comboParity;  
  private final String stringParityEnabled = "Enabled";  
  private final String stringParityDisabled= "Disabled";  
          
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
      // The icon is resolved relative to this class's package; a missing file makes getResource
      // return null and initialize throw.
      Image imageRefresh = new Image( getClass().getResource( "refreshIcon.png").toExternalForm());
      ImageView imageButtonRefresh = new ImageView();
      imageButtonRefresh.setImage( imageRefresh);
      imageButtonRefresh.setFitWidth(20);
      imageButtonRefresh.setPreserveRatio(true);
      imageButtonRefresh.setSmooth(true);
      imageButtonRefresh.setCache(true);
      buttonRefresh.setGraphic( imageButtonRefresh);
      
      comboComPort.getSelectionModel().selectedItemProperty().addListener( new ChangeListener<String>()
      {
        @Override
        public void changed( ObservableValue<? extends String> observable, String oldValue, String newValue)
        {
        }
      }
      );      
          
      // fill the choices and preselect the values stored in the model
      comboBaud.getItems().add( stringBaud9600);
      comboBaud.getItems().add( stringBaud19200);
      comboBaud.getItems().add( stringBaud57600);
      comboBaud.getItems().add( stringBaud115200);
      // Matching is by string value, so a stored "57600" selects the third baud item; the combos
      // below are preselected the same way.
      comboBaud.getSelectionModel().select( application.application.getModel().dfuPojoAVRMCU8.getBaudRate());
            
      comboDataBits.getItems().add( stringDataBits4);
      comboDataBits.getItems().add( stringDataBits5);
      comboDataBits.getItems().add( stringDataBits6);
      comboDataBits.getItems().add( stringDataBits7);
      comboDataBits.getItems().add( stringDataBits8);
      comboDataBits.getSelectionModel().select( application.application.getModel().dfuPojoAVRMCU8.getDataBits());
      
      comboStopBits.getItems().add( stringStopBits1);
      comboStopBits.getItems().add( stringStopBits1_5);
      comboStopBits.getItems().add( stringStopBits2);
      comboStopBits.getSelectionModel().select( application.application.getModel().dfuPojoAVRMCU8.getStopBits());
      
      comboParity.getItems().add( stringParityEnabled);
      comboParity.getItems().add( stringParityDisabled);
      comboParity.getSelectionModel().select( application.application.getModel().dfuPojoAVRMCU8.getParity());
     
      // Loads the port list after the other combos are set; no stored port is preselected here,
      // and portSetCurrentCom can do that afterwards.
      refreshCOMList();
    }

    @FXML
    void actionApplySettings( ActionEvent event) 
    {
      // Values are copied as shown, so any combo without a choice passes null to its setter.
      application.application.getModel().dfuPojoAVRMCU8.setComPort( comboComPort.getValue());
      application.application.getModel().dfuPojoAVRMCU8.setBaudRate( comboBaud.getValue());
      application.application.getModel().dfuPojoAVRMCU8.setDataBits( comboDataBits.getValue());
      application.application.getModel().dfuPojoAVRMCU8.setStopBits( comboStopBits.getValue());
      application.application.getModel().dfuPojoAVRMCU8.setParity( comboParity.getValue());
      
      // Configured is set only after all five values are stored.
      application.application.getModel().dfuPojoAVRMCU8.setConfigured( true);
              
      // Closes the stage owned by PortAVRMCU8Settings, ending the modal dialog.
      application.dialogStage.close();            
    }

    @FXML
    void actionRefreshComList() 
    {
      // The button stays disabled only for the duration of the synchronous refresh call.
      buttonRefresh.setDisable(true);
      refreshCOMList();
      buttonRefresh.setDisable(false);
    }
  
    /**
     * Selects the port whose text equals the given string, so the port list must already be loaded
     * for a matching item to exist.
     */
    void portSetCurrentCom( String currentSelectedCom)
    {
      comboComPort.getSelectionModel().select( currentSelectedCom);
    }
    
    public void refreshCOMList()
    {
      // The combo is handed the model's own list, not a copy, so the port items change whenever
      // that list changes.
      comboComPort.setItems( application.application.getModel().dfuPojoAVRMCU8.getComList());
    }  
  
}
