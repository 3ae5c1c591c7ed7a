/*
 * Two checks that decide whether one string parameter or a whole parameter map is allowed.
 */
package com.weltetia.common.jdreactFramework.callback;

import java.util.HashMap;

public interface Validator {
    boolean isAllowed(String param);
    boolean isAllowedParams(HashMap params);
}
