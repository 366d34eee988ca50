/*
 * Contract to validate input text, format it for display and position the caret.
 */
package com.microchip.core.util;

public interface IValidator {
    String validate(String input);
    String display(String value);
    int positionCaret();
}
