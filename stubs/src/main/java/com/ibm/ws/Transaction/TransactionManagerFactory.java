/*
 * Stand-in for WebSphere's transaction manager factory (com.ibm.ws.Transaction.
 * TransactionManagerFactory): hands on one Geronimo JTA transaction manager (Maven Central).
 * Not packaged in the library's jar.
 */
package com.ibm.ws.Transaction;

import javax.transaction.TransactionManager;

import org.apache.geronimo.transaction.manager.TransactionManagerImpl;

public class TransactionManagerFactory {

	private static TransactionManager transactionManager;

	public static synchronized TransactionManager getTransactionManager() throws Exception {
		if (transactionManager == null) {
			transactionManager = new TransactionManagerImpl();
		}
		return transactionManager;
	}
}
