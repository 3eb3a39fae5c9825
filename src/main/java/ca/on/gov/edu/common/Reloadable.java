/*
 * Declares a single no-argument init() operation for components that can be initialized again.
 */
package ca.on.gov.edu.common;

public interface Reloadable {

    void init();
}
