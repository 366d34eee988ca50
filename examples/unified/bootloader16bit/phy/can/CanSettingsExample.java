/*
 * Demo JavaFX application that opens a console window and shows the CAN settings dialog on a fresh
 * Model. Once show returns, it reads that model and prints the channel with its id, the nominal
 * and data bit rates, and an init string built from the two rates.
 */
package unified.bootloader16bit.phy.can;

import console16bit.Console;
import console16bit.ConsoleImpl;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * Shows the CAN settings dialog and prints the chosen settings to a console.
 *
 */
public class CanSettingsExample extends Application {

    @Override
    public void start(Stage primaryStage) {
        Console console = new ConsoleImpl();
        console.displayConsole();
        Model model = new Model();
        Config config = new ConfigImpl(console);
        config.setModel(model);
        config.show();
        // The init string depends only on the two bit rates, not on the channel, and uses whatever
        // values the model holds when show returns.
        String initString = new CanPeakFDInitString.CANPeakFDInitStringBuilder()
                .withNominalRate(model.getNominalBitrate())
                .withDataRate(model.getDataBitrate())
                .build().get();
        console.addConsoleText("Channel " + model.getChannel() + " id 0x" + Integer.toHexString(CanPeakIdentifier.getId(model.getChannel())));
        console.addConsoleText("Nominal bit rate " + CanBitrate.bitrateToString(model.getNominalBitrate()));
        console.addConsoleText("Data bit rate " + CanBitrate.bitrateToString(model.getDataBitrate()));
        console.addConsoleText("Init string " + initString);
    }

    public static void main(String[] args) {
        launch(args);
    }
}
