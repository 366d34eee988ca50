/*
 * Checks ConsoleImpl's level filter and message format, using a controller that records printed
 * text and reports INFO as its level, plus a fixed clock.
 */
package console16bit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class ConsoleImplTest {

    private final List<String> printed = new ArrayList<>();

    /**
     * The clock gives 13:04:05 plus 6,000,000 nanoseconds, which appears as 006 milliseconds in
     * the timestamp.
     */
    private final ConsoleImpl console = new ConsoleImpl(new ConsoleController() {
        @Override
        public void setConsoleViewText(String text) {
            printed.add(text);
        }

        @Override
        public Level getLogLevel() {
            return Level.INFO;
        }

        @Override
        public void setLogLevel(Level level) {
        }
    }, () -> LocalDateTime.of(2024, 1, 2, 13, 4, 5, 6000000));

    @Test
    void messageAtTheLevelIsPrintedWithLevelAndTimestamp() {
        console.addConsoleText(Level.INFO, "hello");
        assertEquals(List.of("[INFO] 13:04:05.006 >\n   hello\n"), printed);
    }

    @Test
    void messageBelowTheLevelIsDropped() {
        // CONFIG ranks below INFO in java.util.logging, so nothing is printed.
        console.addConsoleText(Level.CONFIG, "hello");
        assertEquals(List.of(), printed);
    }
}
