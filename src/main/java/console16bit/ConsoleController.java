package console16bit;

import java.util.logging.Level;

/**
 * View side of the console: shows text and holds the level the user selected.
 */
public interface ConsoleController {
    /**
     * Updates the text displayed in the console.
     * @param text The text to display.
     */
    public void setConsoleViewText(String text);
    
    /**
     * Returns the log level of the console.
     * @return The current log level displayed.
     */
    public Level getLogLevel();
    
    /**
     * Set the log level of the console.
     * @param level The log level.
     */
    public void setLogLevel(Level level);
}
