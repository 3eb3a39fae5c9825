/*
 * Declares a single source of table names as a string-to-string map.
 */
package ca.on.gov.edu.common;

import java.util.Map;

public interface SyncTableNameCacheLoader {

    Map<String, String> getTableNames();
}
