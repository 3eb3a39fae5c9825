/*
 * Declares a single source of global configuration parameters as a map of string names to string
 * values.
 */
package ca.on.gov.edu.common;

import java.util.Map;

public interface GlobalConfigParameterLoader {

    Map<String, String> getGlobalConfigParameterValueMap();
}
