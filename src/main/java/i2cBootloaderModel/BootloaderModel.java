package i2cBootloaderModel;

import java.util.ArrayList;
import java.util.List;

import observers.ABootloaderObserver;

/**
 * Carries what the command layer reads from the device to the bootload commands:
 * the raw version answer ("Version") and each chunk written (console listeners).
 */
public class BootloaderModel {

    private final List<ABootloaderObserver> propertyObservers = new ArrayList<>();
    private final List<ABootloaderObserver> consoleObservers = new ArrayList<>();

    public void addPropertyChangeListener(ABootloaderObserver listener) {
        propertyObservers.add(listener);
    }

    public void addConsolePropertyChangeListener(ABootloaderObserver listener) {
        consoleObservers.add(listener);
    }

    public void setVersion(String answer) {
        for (ABootloaderObserver observer : propertyObservers) {
            observer.handleEvent(this, "Version", answer);
        }
    }

    public void setConsoleText(String text) {
        for (ABootloaderObserver observer : consoleObservers) {
            observer.handleEvent(this, "Console", text);
        }
    }
}
