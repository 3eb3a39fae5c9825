/*
 * Looks up a named task bean from the Spring context and fails with SystemException when that name
 * is absent.
 */
package ca.on.gov.edu.common.async;

import ca.on.gov.edu.common.exception.SystemException;
import ca.on.gov.edu.common.util.SpringApplicationContext;

public class AsyncTaskFactory {

    /**
     * The cast is unchecked, so a bean of the wrong type surfaces as ClassCastException where the
     * result is assigned.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractAsyncTask> T createTask(String beanName) {
        if (!SpringApplicationContext.containsBean(beanName)) {
            throw new SystemException(beanName + " is not found in spring context~!");
        }
        return (T) SpringApplicationContext.getBean(beanName);
    }
}
