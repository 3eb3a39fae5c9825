package ca.on.gov.edu.common.transaction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.transaction.TransactionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.transaction.TransactionSystemException;

/**
 * {@link FactoryBean} for WebSphere JTA {@link javax.transaction.TransactionManager} instances.
 *
 * <p>Locates the WebSphere-specific TransactionManager factory class (WebSphere 5.1, 5.0 or 4, tried in that order)
 * and obtains the JTA TransactionManager through its static <code>getTransactionManager</code> method.
 * Fails with a {@link TransactionSystemException} if none of the factory classes can be found.
 *
 * @see org.springframework.transaction.jta.WebSphereUowTransactionManager
 */
public class WebSphereTransactionManagerFactoryBean implements FactoryBean {

	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Resolved once in the constructor and never reassigned.
	 */
	private final javax.transaction.TransactionManager transactionManager;
	
	/**
	 * Create a new WebSphereTransactionManagerFactoryBean, obtaining Websphere's JTA-compliant {@link TransactionManager}.
	 *
	 * @throws org.springframework.transaction.TransactionSystemException
	 *             could not find or access WebSphere's TransactionManager factory class
	 */
	public WebSphereTransactionManagerFactoryBean() throws TransactionSystemException {
		// Factory classes are probed newest first, and the first one found is used.
		Class factoryClass;
		try {
			logger.debug("Trying WebSphere 5.1: com.ibm.ws.Transaction.TransactionManagerFactory");
			factoryClass = Class.forName("com.ibm.ws.Transaction.TransactionManagerFactory");
			logger.info("Found WebSphere 5.1: com.ibm.ws.Transaction.TransactionManagerFactory");
		}
		catch (ClassNotFoundException ex) {
			logger.debug("Could not find WebSphere 5.1 TransactionManager factory class", ex);
			try {
				logger.debug("Trying WebSphere 5.0: com.ibm.ejs.jts.jta.TransactionManagerFactory");
				factoryClass = Class.forName("com.ibm.ejs.jts.jta.TransactionManagerFactory");
				logger.info("Found WebSphere 5.0: com.ibm.ejs.jts.jta.TransactionManagerFactory");
			}
			catch (ClassNotFoundException ex2) {
				logger.debug("Could not find WebSphere 5.0 TransactionManager factory class", ex2);
				try {
					logger.debug("Trying WebSphere 4: com.ibm.ejs.jts.jta.JTSXA");
					factoryClass = Class.forName("com.ibm.ejs.jts.jta.JTSXA");
					logger.info("Found WebSphere 4: com.ibm.ejs.jts.jta.JTSXA");
				}
				catch (ClassNotFoundException ex3) {
					logger.debug("Could not find WebSphere 4 TransactionManager factory class", ex3);
					// Reached only when all three lookups fail.
					throw new TransactionSystemException("Could not find any WebSphere TransactionManager factory class, "
							+ "neither for WebSphere version 5.1 nor 5.0 nor 4");
				}
			}
		}
		try {
			// A static no-argument method, so the target and the argument array are null.
			Method method = factoryClass.getMethod("getTransactionManager", null);
			this.transactionManager = (javax.transaction.TransactionManager) method.invoke(null, null);
		}
		catch (InvocationTargetException ex) {
			// Unwraps the reflection wrapper so the cause is the factory's own exception.
			throw new TransactionSystemException("WebSphere's TransactionManagerFactory.getTransactionManager method failed",
							ex.getTargetException());
		}
		catch (Exception ex) {
			// Covers a missing or inaccessible method and a result that is not a
			// TransactionManager.
			throw new TransactionSystemException("Could not access WebSphere's TransactionManagerFactory.getTransactionManager method",
							ex);
		}
	}


	public Object getObject() {
		// Returns the same instance on every call, consistent with isSingleton.
		return this.transactionManager;
	}

	public Class getObjectType() {
		return this.transactionManager.getClass();
	}

	public boolean isSingleton() {
		return true;
	}

}
