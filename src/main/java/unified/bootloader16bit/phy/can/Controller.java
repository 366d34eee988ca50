/*
 * Backs the CAN settings dialog. initialize fills the channel list from the preferred ids of
 * CanPeakIdentifier and fills the two bit rate lists from fixed tables, then selects the model's
 * current values. ok copies the three selections back into the model and closes the stage. cancel
 * closes the stage and leaves the model unchanged.
 */
package unified.bootloader16bit.phy.can;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

/**
 * Controller of the CAN settings dialog.
 *
 */
class Controller implements Initializable {

    // the rates of CanPeakFDInitString's tables
    private static final int[] NOMINAL_RATES = {125000, 250000, 500000, 1000000};
    private static final int[] DATA_RATES = {1538000, 2000000, 3077000, 4000000, 5000000, 6666667, 8000000};

    private final Stage dialogStage;
    private final Model model;

    @FXML
    private ComboBox<String> channelComboBox;
    @FXML
    private ComboBox<CanBitrate> nominalBitrateComboBox;
    @FXML
    private ComboBox<CanBitrate> dataBitrateComboBox;

    /**
     * Controller constructor
     *
     * @param dialogStage the dialog's stage
     * @param model       Model
     */
    Controller(Stage dialogStage, Model model) {
        // The stage is kept so that ok and cancel can close the dialog.
        this.dialogStage = dialogStage;
        this.model = model;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Channel names are the keys of the preferred id map, in that map's iteration order.
        channelComboBox.getItems().addAll(CanPeakIdentifier.getPreferredIds().keySet());
        channelComboBox.getSelectionModel().select(model.getChannel());
        for (int rate : NOMINAL_RATES) {
            nominalBitrateComboBox.getItems().add(new CanBitrate(rate));
        }
        nominalBitrateComboBox.getSelectionModel().select(new CanBitrate(model.getNominalBitrate()));
        for (int rate : DATA_RATES) {
            dataBitrateComboBox.getItems().add(new CanBitrate(rate));
        }
        dataBitrateComboBox.getSelectionModel().select(new CanBitrate(model.getDataBitrate()));
    }

    @FXML
    void ok() {
        model.setChannel(channelComboBox.getValue());
        // Both rate boxes must hold a selection here. With none, getValue returns null and getRate
        // throws.
        model.setNominalBitrate(nominalBitrateComboBox.getValue().getRate());
        model.setDataBitrate(dataBitrateComboBox.getValue().getRate());
        dialogStage.close();
    }

    @FXML
    void cancel() {
        dialogStage.close();
    }
}
