/*
 * Declares a single source of local configuration parameters as a map of string names to string
 * values.
 */
package ca.on.gov.edu.common;

import java.util.Map;

public interface LocalConfigParameterLoader {
    Map<String, String> getLocalConfigParameterValueMap();
}
