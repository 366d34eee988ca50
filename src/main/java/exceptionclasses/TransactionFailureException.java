package exceptionclasses;

/**
 * Thrown when a command chain fails, such as a device that does not answer.
 */
public class TransactionFailureException extends Exception {

    public TransactionFailureException(String message) {
        super(message);
    }
}
