package toplevel;

import com.microchip.core.util.IValidator;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextField;
import javafx.util.Duration;

/**
 * Base of the settings dialogs' field listeners: the field, the device model,
 * the field's validator and the warning animation played on an invalid value.
 */
public abstract class JavaFXTextFieldChangeListener<T> implements ChangeListener<String> {

    protected TextField textField;
    protected T device;
    protected IValidator validator;
    protected FadeTransition animation;

    public JavaFXTextFieldChangeListener(TextField textField, T device) {
        this.textField = textField;
        this.device = device;
        animation = new FadeTransition(Duration.millis(500), textField);
        animation.setFromValue(1.0);
        animation.setToValue(0.4);
        animation.setCycleCount(4);
        animation.setAutoReverse(true);
    }

    public void setValidator(IValidator validator) {
        this.validator = validator;
    }
}
