package com.microchip.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validate an IPv4 address in dotted form.
 */
public class IPValidator extends AValidator {

    private static final Pattern ipPattern = Pattern.compile("^\\s*(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\s*$");

    @Override
    public String validate(String input) {
        Matcher ipMatcher = ipPattern.matcher(input);
        if (!ipMatcher.matches()) {
            return null;
        }
        StringBuilder address = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            int part = Integer.parseInt(ipMatcher.group(i));
            // Three digits allow values up to 999, so the range is checked here.
            if (part > 255) {
                return null;
            }
            address.append(i > 1 ? "." : "").append(part);
        }
        return address.toString();
    }
}
