/*
 * Validator base that shows values unchanged and returns -1 for the caret; subclasses supply only
 * validate.
 */
package com.microchip.core.util;

public abstract class AValidator implements IValidator {

    @Override
    public abstract String validate(String input);

    @Override
    public String display(String value) {
        return value;
    }

    @Override
    public int positionCaret() {
        return -1;
    }
}
