/*
 * Opens the Port Settings window as an application-modal dialog. Its content is loaded from
 * PortSettingsFXML.fxml, with a PortSettingsFXMLController made for this object set as the
 * controller, and the UBoot application passed in is kept for it.
 */
package portSettings;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader8bit.UBoot;

public class PortSettings
{
  UBoot                                      application;
  
  public PortSettings( UBoot app)
  { 
    this.application = app;
  }
  
  Stage                                 dialogStage= new Stage();    
  
  public void start( ) throws Exception
  {
    Parent node = loadFxmlMainForm("PortSettingsFXML.fxml");
    // JavaFX allows initModality only before the stage is first shown, so it must come before
    // show.
    dialogStage.initModality( Modality.APPLICATION_MODAL );
    dialogStage.setScene( new Scene(node));
    dialogStage.setTitle( "Port Settings" );
    dialogStage.show();     
  }
  
  private Parent loadFxmlMainForm( String file) throws IOException { 
    PortSettingsFXMLController form = new PortSettingsFXMLController( this);
    URL location = getClass().getResource( file);
    FXMLLoader loader = new FXMLLoader( location);
    loader.setController( form);
    return loader.load();
  }
  
}
