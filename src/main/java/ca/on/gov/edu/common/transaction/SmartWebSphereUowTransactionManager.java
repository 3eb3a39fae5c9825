package ca.on.gov.edu.common.transaction;

import javax.transaction.TransactionManager;

import org.springframework.transaction.TransactionSystemException;
import org.springframework.transaction.jta.WebSphereUowTransactionManager;

/**
 * Well-configured WebSphere UOW TransactionManager,<br> 
 * the default {@link WebSphereTransactionManagerFactoryBean} will be used if it is not set explicitly.
 *
 * @see org.springframework.transaction.jta.WebSphereUowTransactionManager
 * @see WebSphereTransactionManagerFactoryBean
 *
 */
public class SmartWebSphereUowTransactionManager  extends WebSphereUowTransactionManager {

	/**
	 * Serial version identifier.
	 */
	private static final long serialVersionUID = -3798994564541163037L;
	
	@Override
	public void afterPropertiesSet() throws TransactionSystemException {
		// Keeps any explicitly configured manager and only fills the gap before
		// super.afterPropertiesSet runs.
		if (getTransactionManager() == null) {
			// The constructor throws TransactionSystemException when no WebSphere factory class is
			// on the classpath, so startup fails there.
			WebSphereTransactionManagerFactoryBean webSphereTransactionManager = new WebSphereTransactionManagerFactoryBean();
			setTransactionManager((TransactionManager) webSphereTransactionManager.getObject());
		}
		super.afterPropertiesSet();
	}

}
