/*
 * Shows a modal Port Settings window for the AVR 8-bit bootloader: start loads the FXML form with
 * a controller bound to this object, places it in a scene on dialogStage and shows it. The
 * controller closes dialogStage itself after applying the settings to the model.
 */
package portSettingsAVRMCU8;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloaderAVR.UBootAVR;

public class PortAVRMCU8Settings
{
  UBootAVR                                   application;
  
  private static final Logger   LOGGER      = Logger.getLogger( PortAVRMCU8Settings.class.getName());
  
  public PortAVRMCU8Settings( UBootAVR app)
  { 
    this.application = app;
  }
  
  Stage                                 dialogStage= new Stage();    
  
  public void start( ) throws Exception
  {
    Parent node = loadFxmlMainForm("PortAVRMCU8SettingsFXML.fxml");
    // Modality must be set before the stage is first shown, so start can run only once per
    // instance.
    dialogStage.initModality( Modality.APPLICATION_MODAL );
    dialogStage.setScene( new Scene(node));
    dialogStage.setTitle( "Port Settings" );
    dialogStage.show();     
  }
  
  private Parent loadFxmlMainForm( String file) throws IOException { 
    PortAVRMCU8SettingsFXMLController form = new PortAVRMCU8SettingsFXMLController( this);
    URL location = getClass().getResource( file);
    FXMLLoader loader = new FXMLLoader( location);
    loader.setController( form);
    return loader.load();
  }
  
    public void portSetCurrentCom( String comPort) 
    {
      LOGGER.log(Level.SEVERE, "Not supported yet.");
      throw new UnsupportedOperationException("Not supported yet.");
    }
  
}
