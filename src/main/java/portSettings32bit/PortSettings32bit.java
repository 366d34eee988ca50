/*
 * Shows a modal Port Settings window for the 32-bit bootloader: start loads the FXML form, puts it
 * in a scene on dialogStage and shows it, and stop closes that stage. The controller reaches the
 * model through application and closes dialogStage itself once settings are applied.
 */
package portSettings32bit;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader32bit.UBoot32;

public class PortSettings32bit
{
  UBoot32                                application;
  
  public PortSettings32bit( UBoot32 app)
  { 
    this.application = app;
  }
  
  Stage                                 dialogStage= new Stage();    
  
  public void start( ) throws Exception
  {
    Parent node = loadFxmlMainForm("PortSettingsFXML32bit.fxml");
    // Modality may only be set before the stage is first shown, so calling start twice on one
    // instance throws.
    dialogStage.initModality( Modality.APPLICATION_MODAL );
    dialogStage.setScene( new Scene(node));
    dialogStage.setTitle( "Port Settings" );
    dialogStage.show();     
  }
  
  public void stop( ) throws Exception
  {
    dialogStage.close();
  }  
  
  private Parent loadFxmlMainForm( String file) throws IOException { 
    PortSettingsFXMLController32bit form = new PortSettingsFXMLController32bit( this);
    URL location = getClass().getResource( file);
    FXMLLoader loader = new FXMLLoader( location);
    loader.setController( form);
    return loader.load();
  }
}
