package ca.on.gov.edu.common.task;

import ca.on.gov.edu.common.exception.ApplicationException;

/**
 * execute serves scheduled runs. forceExecute serves runs triggered by a user and may throw.
 */
public interface DataSyncTask {

	/**
	 * Automatic execution of the data sync process.
	 */
	public void execute();

	/**
	 * Manually triggered execution of the data sync process.
	 * 
	 * <p>Use <code>execute</code> method for automatic data sync.
	 * 
	 * @throws ApplicationException
	 */
	public void forceExecute() throws ApplicationException;
}
