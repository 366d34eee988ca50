/*
 * Builds and shows a modal USB settings window. loadFxmlMainForm creates a controller that holds
 * this object, passes it to an FXMLLoader for the FXML resource resolved relative to this class's
 * package, and the loaded root becomes the scene of dialogStage. The controller reaches the shared
 * model through the application field and closes dialogStage itself.
 */
package usbSettings32bit;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader32bit.UBoot32;

public class UsbSettings32bit
{
	UBoot32 application;
	
	public UsbSettings32bit(UBoot32 application)
	{
		this.application=application;
	}
	/**
	 * Created once per instance, so start can run only once, because initModality throws after the
	 * stage has been shown.
	 */
	Stage dialogStage = new Stage();

	
    public void start() throws Exception 
    {
    	
        Parent node = loadFxmlMainForm("UsbSettingsFXML32bit.fxml");
        dialogStage.initModality(Modality.APPLICATION_MODAL); 
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("USB Settings");
        dialogStage.show();
    }
    
    public void close() throws Exception
    {
    	dialogStage.close();
    }
    private Parent loadFxmlMainForm(String file) throws IOException
    {
    	UsbSettingsFXMLController32bit form = new UsbSettingsFXMLController32bit(this);
        URL location = getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        // The controller must be set before load so the @FXML fields are injected into this
        // instance.
        loader.setController(form);
        return loader.load();
    }

}
