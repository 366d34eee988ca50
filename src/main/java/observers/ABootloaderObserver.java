/*
 * Receives a BootloaderModel event with the property name and its text.
 */
package observers;

import i2cBootloaderModel.BootloaderModel;

public abstract class ABootloaderObserver {

    public abstract void handleEvent(BootloaderModel value, String whatChanged, String changed);
}
