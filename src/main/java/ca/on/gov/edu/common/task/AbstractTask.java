package ca.on.gov.edu.common.task;

import ca.on.gov.edu.common.callback.ExceptionListener;
import ca.on.gov.edu.common.callback.SuccessListener;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Basic Task Template:
 * <ul>
 * <li>support task callback to execute success actions
 * and exception handling explicitly by implementing the following interfaces.
 * <li>Subclass needs to provide task action implementation to perform itself <code>perform</code> as needed.
 * <li>Subclass can overwrite <code>logSuccess</code> and <code>logFailure</code> to log the task status, 
 * for example, log DB, log file.
 * <li><code>SuccessListener</code> - Subclass can implement if success
 * callback is needed.
 * <li><code>ExceptionListener</code> - Subclass can implement if failure
 * callback is needed.
 * </ul>
 * 
 * <p>
 * Extend it by subclass if applicable.
 *
 */
public abstract class AbstractTask {

	protected Log log = LogFactory.getLog(getClass());

	private static final String TASK_RUN_AS_USER = "SYSTEM";

	/**
	 * Execute perform() as the run-as user.
	 */
	public void execute() {

		// Identity is switched before perform and always restored in finally.
		UserCredentialHelper.runAs(retrieveRunAsUser());

		try {
			this.perform();

			if (log.isDebugEnabled()) {
				log.debug("Task succeed~!");
			}

			// The success callback runs before logSuccess. An exception from it is caught below
			// and the run is treated as failed.
			if (this instanceof SuccessListener) {
				((SuccessListener) this).actionOnSucceeded();

				if (log.isDebugEnabled())
					log.debug("Task callback succeed~!");
			}

			this.logSuccess();

		} catch (Exception e) {
			// Exceptions are not rethrown. They go only to the failure callback and logFailure.
			log.error("Task failed~!", e);

			if (this instanceof ExceptionListener) {
				((ExceptionListener) this).actionOnFailed(e);
			}

			this.logFailure(e);

		} finally {
			UserCredentialHelper.removeRunAs();
		}
	}

	/**
	 * Subclasses override this to change the run-as identity.
	 */
	protected String retrieveRunAsUser() {
		return TASK_RUN_AS_USER;
	}

	/**
	 * Subclass should implement it.
	 */
	protected abstract void perform();

	/**
	 * Subclass may implement it.
	 */
	protected void logSuccess() {
		// do nothing
	}

	/**
	 * Subclass may implement it.
	 */
	protected void logFailure(Exception e) {
		// do nothing
	}
}
