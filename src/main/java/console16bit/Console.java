package console16bit;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Text sink for log output; each text goes out at a given level or a default one, and
 * displayConsole makes the window visible.
 */
public interface Console {
    
    /**
     * Prints the input text to the console with the default level.
     * @param consoleText The text to print.
     */
    public void addConsoleText(String consoleText);
    
    /**
     * Prints the input text to the console with the default level.
     * @param consoleText An ArrayList with text to print.
     */
    public void addConsoleText(ArrayList<String> consoleText);
    
    /**
     * Prints the input text to the console with the given level.
     * @param level The level of the log entry.
     * @param consoleText The text to print.
     */
    public void addConsoleText(Level level, String consoleText);
    
    /**
     * Prints the input text to the console with the given level.
     * @param level The level of the log entry.
     * @param consoleText The text to print.
     */
    public void addConsoleText(Level level, ArrayList<String> consoleText);
    
    /**
     * Set the visibility of the console to true for the JavaFx implementation.
     */
    public void displayConsole();
}
