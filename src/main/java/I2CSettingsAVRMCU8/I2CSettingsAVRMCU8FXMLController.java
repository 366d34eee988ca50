package I2CSettingsAVRMCU8;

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

/**
 * @brief I2C Settings FXML controller class.
 */
public class I2CSettingsAVRMCU8FXMLController implements Initializable {

	// Objects defined
	I2CSettingsAVRMCU8 application;

	/**
	 * @brief parametrized constructor that takes FXML parent
	 * @param application
	 */
	public I2CSettingsAVRMCU8FXMLController(I2CSettingsAVRMCU8 application) {
		// The model is reached through application.application, so the owning dialog must hold a
		// non-null UBootAVR before initialize runs.
		this.application = application;
	}

	// Widget fields
	@FXML
	private Button buttonRefresh;
	@FXML
	private ComboBox<String> comboDevice;
	@FXML
	private TextField fieldAddress;
	@FXML
	private TextField fieldBitRate;

	// Widget variable declarations
	private final String stringNone = "None";
	/**
	 * One listener per text field; putting a second listener for the same field replaces the first
	 * in this map.
	 */
	Map<TextField, JavaFXTextFieldChangeListener<UBootAVRMCU8Model>> changeListener = new HashMap<>();

	/**
	 * @brief initialize method used for firing events and loading tasks.
	 * @param url ResourceBundle
	 * @return N/A
	 */
	public void initialize(URL url, ResourceBundle rb) {
		// Validator definitions
		HexValidator validatorHex22 = new HexValidator();
		validatorHex22.setValidCount(22);

		HexOnlyValidator validatorHexOnly1 = new HexOnlyValidator();
		validatorHexOnly1.setMaxBitCount(8);
		validatorHexOnly1.setMinBitCount(0);

		// Loading refresh icon and Setting it to the refresh button
		Image imageRefresh = new Image(this.getClass().getResource("refreshIcon.png").toExternalForm());
		ImageView imageButtonRefresh = new ImageView();
		imageButtonRefresh.setImage(imageRefresh);
		// Width is fixed at 20 and, with the ratio preserved, the height follows the image's
		// proportions.
		imageButtonRefresh.setFitWidth(20);
		imageButtonRefresh.setPreserveRatio(true);
		imageButtonRefresh.setSmooth(true);
		imageButtonRefresh.setCache(true);
		buttonRefresh.setGraphic(imageButtonRefresh);

		// Bit rate field change listener
		JavaFXTextFieldChangeListener<UBootAVRMCU8Model> listener = new JavaFXTextFieldChangeListener<UBootAVRMCU8Model>(fieldBitRate,
				application.application.device) {
			// Runs on every text change, including the setText calls below that prefill the
			// fields.
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// If new value is not null
				if (newValue != null) {
					// Validate it
					String validatedValue = validatorHex22.validate(newValue);

					// If validated value is not null
					if (validatedValue != null) {
						// A valid value stops the error animation started by an earlier invalid
						// value.
						animation.stop();
						textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");

						// If the device not updated, do not apply the values in
						// basic model to actual variables
						if (device.updateValueFlag == true) {
							// While updateValueFlag is false the field still turns blue but the
							// model keeps its old bit rate.
							device.i2cPojoAVRMCU8.setDeviceBitRate(validatedValue);
						}
					}
					// Highlight corresponding field
					else {
						// Invalid text never reaches the model; the field turns red and the
						// animation restarts on every further invalid change.
						textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
						animation.playFromStart();
					}
				}
			}
		};
		// Selecting corresponding validator
		listener.setValidator(validatorHex22);
		// Putting listener to the list
		changeListener.put(fieldBitRate, listener);
		// Adding listener to the field
		fieldBitRate.textProperty().addListener(listener);
		// The listener is attached before the prefill so the stored value goes through validation
		// and styling; an empty stored value leaves the field blank.
		if (!application.application.getModel().i2cPojoAVRMCU8.getDeviceBitRate().equals("")) {
			fieldBitRate.setText(application.application.getModel().i2cPojoAVRMCU8.getDeviceBitRate());
		}

		// Address change listener
		listener = new JavaFXTextFieldChangeListener<UBootAVRMCU8Model>(fieldAddress, application.application.device) {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// If new value is not null
				if (newValue != null) {
					// Validating it
					String validatedValue = validatorHexOnly1.validate(newValue);

					// If validated value is not null
					if (validatedValue != null) {
						animation.stop();
						textField.setStyle("-fx-text-inner-color: blue; -fx-border-color: blue; -fx-opacity: 1.0");

						// If the device not updated, do not apply the values in
						// basic model to actual variables
						if (device.updateValueFlag == true) {
							// As with the bit rate, the address reaches the model only while
							// updateValueFlag is true.
							device.i2cPojoAVRMCU8.setDeviceAddress(validatedValue);
						}
					}
					// Highlight corresponding field
					else {
						textField.setStyle("-fx-text-inner-color: red; -fx-border-color: red; -fx-background-color: lightpink");
						animation.playFromStart();
					}
				}
			}
		};
		// Selecting corresponding validator
		listener.setValidator(validatorHexOnly1);
		// Putting listener to the list
		changeListener.put(fieldAddress, listener);
		// Adding listener to the field
		fieldAddress.textProperty().addListener(listener);
		// Same order as the bit rate: listener first, then prefill.
		if (!application.application.getModel().i2cPojoAVRMCU8.getDeviceAddress().equals("")) {
			fieldAddress.setText(application.application.getModel().i2cPojoAVRMCU8.getDeviceAddress());
		}

		// Refreshing device list from model
		refreshCOMList();
	}

	/**
	 * @brief Applies and saves the setting to the wrapper class
	 * @param event
	 * @return N/A
	 */
	@FXML
	void actionApplySettings(ActionEvent event) {
		// Copying all the values to I2C model
		if (comboDevice.getValue() != null) application.application.getModel().i2cPojoAVRMCU8.setDeviceSelected(comboDevice.getValue());
		// Letting the model know that the fields are filled...
		application.application.getModel().i2cPojoAVRMCU8.setConfigured(true);
		// Closing the setting form
		application.dialogStage.close();
	}

	/**
	 * @brief Reloads the device list from the model.
	 * @param N/A
	 * @return N/A
	 */
	@FXML
	void actionRefreshComList() {
		// Disable the button
		buttonRefresh.setDisable(true);

		// Reloading the device list
		refreshCOMList();

		// Enable the button
		buttonRefresh.setDisable(false);

	}

	public String lowerLevelDriver = null;
	/**
	 * @brief Fills the device combo box with the model's device list.
	 * @param N/A
	 * @return N/A
	 */
	public void refreshCOMList() {
		// Called once from initialize and again from the refresh button.
		comboDevice.setItems(application.application.getModel().i2cPojoAVRMCU8.getDeviceList());
	}
}
