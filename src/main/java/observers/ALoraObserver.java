/*
 * Generic observer that is told the changed value and the name of the change.
 */
package observers;

public abstract class ALoraObserver<T> {

    public abstract void handleEvent(T value, String whatChanged);
}
