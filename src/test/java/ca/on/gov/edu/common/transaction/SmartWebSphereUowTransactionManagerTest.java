/*
 * Checks where SmartWebSphereUowTransactionManager gets its JTA TransactionManager. With none set,
 * the bean built from the context is expected to hold the instance that WebSphere's
 * TransactionManagerFactory returns, and WebSphereTransactionManagerFactoryBean returns that same
 * instance on each getObject call. A manager set before afterPropertiesSet is kept.
 */
package ca.on.gov.edu.common.transaction;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.transaction.TransactionManager;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.ibm.ws.Transaction.TransactionManagerFactory;

public class SmartWebSphereUowTransactionManagerTest {

	@Test
	public void findsWebSpheresTransactionManagerUnlessOneIsSet() throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("transaction-context.xml");
		try {
			TransactionManager websphere = TransactionManagerFactory.getTransactionManager();
			assertSame(websphere, context.getBean(SmartWebSphereUowTransactionManager.class).getTransactionManager());

			WebSphereTransactionManagerFactoryBean factoryBean = new WebSphereTransactionManagerFactoryBean();
			assertSame(websphere, factoryBean.getObject());
			assertSame(websphere, factoryBean.getObject());
		} finally {
			context.close();
		}

		// A proxy whose methods all return null is enough, since only identity is checked.
		TransactionManager explicit = (TransactionManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { TransactionManager.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
		SmartWebSphereUowTransactionManager manager = new SmartWebSphereUowTransactionManager();
		manager.setTransactionManager(explicit);
		manager.afterPropertiesSet();
		assertSame(explicit, manager.getTransactionManager());
	}
}
