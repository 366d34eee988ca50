/*
 * Opens the UDP settings dialog: it loads the form from an FXML file found next to this class,
 * binds it to a new controller that reaches back to this object, and shows it as an
 * application-modal window.
 */
package udpSettings32bit;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import unified.bootloader32bit.UBoot32;

public class UdpSettings32bit {

    UBoot32 application;

    public UdpSettings32bit(UBoot32 application) {
        this.application = application;
    }

    Stage dialogStage = new Stage();

    public void start() throws Exception {
        Parent node = loadFxmlMainForm("UdpSettingsFXML32bit.fxml");
        // JavaFX rejects a modality change once a stage has been shown, and the same stage is
        // reused, so start suits one call per instance.
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(node));
        dialogStage.setTitle("UDP Settings");
        dialogStage.show();
    }

    public void close() throws Exception {
        dialogStage.close();
    }

    private Parent loadFxmlMainForm(String file) throws IOException {
        UdpSettingsFXMLController32bit form = new UdpSettingsFXMLController32bit(this);
        final URL location = getClass().getResource(file);
        final FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);

        return loader.load();
    }
}
