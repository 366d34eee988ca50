package I2CSettingsAVRMCU8;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloaderAVR.UBootAVR;

/**
 * @brief I2C Settings class
 */
public class I2CSettingsAVRMCU8 {
	// Variable declarations
	UBootAVR application;

	/**
	 * @brief public constructor for i2c settings class
	 * @param application, application form of earlier widget
	 * @return N/A
	 */
	public I2CSettingsAVRMCU8(UBootAVR application) {
		this.application = application;
	}

	/// Creating FX application dialog stage
	Stage dialogStage = new Stage();

	/**
	 * @brief Creates the stage and loads the main XML form
	 * @return N/A
	 */
	public void start() throws Exception {
		// The FXML file is resolved relative to this class's package; a missing file makes loading
		// fail.
		Parent node = loadFxmlMainForm("I2CSettingsAVRMCU8FXML.fxml");

		// Set modality before show(); APPLICATION_MODAL keeps the other application windows from
		// taking input.
		dialogStage.initModality(Modality.APPLICATION_MODAL);
		dialogStage.setScene(new Scene(node));
		dialogStage.setTitle("I2C Settings");
		dialogStage.show();
	}

	/**
	 * @brief helper method that loads the fxml form from file
	 * @param file FXML format file path
	 * @return Parent pass on parent
	 * @exception IOException in case of load fails
	 */
	private Parent loadFxmlMainForm(String file) throws IOException {
		// Getting controller
		I2CSettingsAVRMCU8FXMLController form = new I2CSettingsAVRMCU8FXMLController(this);

		// Getting resource file
		URL location = getClass().getResource(file);

		FXMLLoader loader = new FXMLLoader(location);
		// Because the controller is set in code, the FXML file must not name an fx:controller of
		// its own.
		loader.setController(form);
		return loader.load();
	}
}
