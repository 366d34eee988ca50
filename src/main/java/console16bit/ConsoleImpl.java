/*
 * Formats leveled, timestamped log messages and hands them to a ConsoleController, either a JavaFX
 * form it loads itself or one supplied by the caller. Every addConsoleText overload funnels into
 * the level-and-list version, which drops messages below the controller's threshold, builds one
 * block of text and passes it to setConsoleViewText. In JavaFX mode that call is moved onto the FX
 * application thread, while the injected mode runs it directly and takes its clock from the given
 * supplier.
 */
package console16bit;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class ConsoleImpl implements Console {
    
    static final Level DEFAULT_LEVEL = Level.INFO;
    
    private Stage dialogStage;
    private final ConsoleController form;
    private Supplier<LocalDateTime> dateSupplier;
    /**
     * This flag decides whether output is routed to the FX thread and whether displayConsole shows
     * a window; the injected constructor leaves dialogStage null.
     */
    private final boolean useFx;

    /**
     * Initialize a console using JavaFx.
     */
    public ConsoleImpl() {
        form = new ConsoleFXMLController16bit();
        dateSupplier = () -> LocalDateTime.now();
        dialogStage = new Stage();
        try {
            // Loading the FXML with form as its controller lets FXMLLoader inject its fields and
            // run its initialize; on failure the error is logged and the stage is left without a
            // scene.
            setStage("ConsoleFXML16bit.fxml");
        } catch (IOException ex) {
            Logger.getLogger(ConsoleImpl.class.getName()).log(Level.SEVERE, "Failed to start console.", ex);
        }
        useFx = true;
    }

    /**
     * Initialize a console that doesn't use JavaFx.
     * @param controller The class responsible for handling the output.
     * @param dateSupplier The date supplier.
     */
    public ConsoleImpl(ConsoleController controller, Supplier<LocalDateTime> dateSupplier) {
        form = controller;
        this.dateSupplier = dateSupplier;
        useFx = false;
    }
    
    private void setStage(String resourceFile) throws IOException {
        Parent root = getFXMLResourceFile(resourceFile);
        dialogStage.setScene(new Scene(root));
        dialogStage.setTitle("Console");
        dialogStage.initModality(Modality.WINDOW_MODAL);
    }
    
    /**
     * Providing the current local date/time.
     * @return The timestamp string [Hours:Min:Sec.Millisecond]
     */
    private String timeStamp() {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
        return dateSupplier.get().format(formatter);
    }
    
    private void run(Runnable r) {
        if (useFx) {
            runOnFX(r);
        }
        else {
            r.run();
        }
    }
    
    /**
     * Runs at once when already on the FX thread, otherwise queues the task with
     * Platform.runLater, so the text can appear after addConsoleText has returned.
     */
    private void runOnFX(Runnable r) {
        if (Platform.isFxApplicationThread()) {
            r.run();
        } 
        else {
            Platform.runLater(r);
        }
    }
    
    /**
     * Compares java.util.logging integer values: with threshold CONFIG (700), WARNING (900) is
     * printed and FINE (500) is dropped.
     */
    private boolean logWithThisLevel(Level msgLogLevel) {
        return msgLogLevel.intValue() >= form.getLogLevel().intValue();
    }
    
    @Override
    public void displayConsole() {
        if (useFx) {
            dialogStage.show();
        }
    }
    
    /**
     * Supports the FXML file used to display the console.
     * @return A FXML Parent node type.
     * @throws IOException IO exception.
     */
    private Parent getFXMLResourceFile(String resourceFile) throws IOException {
        URL location = getClass().getResource(resourceFile);
        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);
        return loader.load();
    }
    
    @Override
    public final void addConsoleText(String consoleText) {
        addConsoleText(DEFAULT_LEVEL, consoleText);
    }
    
    @Override
    public void addConsoleText(ArrayList<String> consoleText) {
        addConsoleText(DEFAULT_LEVEL, consoleText);
    }
    
    @Override
    public void addConsoleText(Level level, String consoleText) {
        // Wraps the single line so both paths share one formatter.
        ArrayList<String> list = new ArrayList<>();
        list.add(consoleText);
        addConsoleText(level, list);
    }
    
    @Override
    public void addConsoleText(Level level, ArrayList<String> consoleText) {
        if (logWithThisLevel(level)) {
            StringBuilder toPrint = new StringBuilder();
            // The header reads "[INFO] HH:mm:ss.SSS >" followed by each line indented three
            // spaces; an empty list still prints the header.
            toPrint.append("[").append(level.toString()).append("] ").append(timeStamp()).append(" >\n");
            for (String lineText : consoleText) {
                toPrint.append("   ").append(lineText).append("\n");
            }
            // The level check and text building happen on the calling thread; only the controller
            // update goes through run.
            run(() -> form.setConsoleViewText(toPrint.toString()));
        }
    } 
}
