/*
 * Stand-in for WebSphere's JNDI naming: a JNDI initial context factory, named by a
 * jndi.properties on the test classpath, that serves "UserRegistry" (the stand-in registry) and
 * "java:comp/websphere/UOWManager" (a plain stand-in UOWManager that only lets Spring's
 * WebSphereUowTransactionManager start; it runs no unit of work). Any other name is not bound.
 * Not packaged in the library's jar.
 */
package stubs.websphere;

import com.ibm.websphere.security.UserRegistry;
import com.ibm.wsspi.uow.UOWManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class StubInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable<?, ?> environment) {
		return proxy(Context.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				if ("close".equals(method.getName())) {
					return null;
				}
				if (!"lookup".equals(method.getName())) {
					throw new OperationNotSupportedException(method.getName());
				}
				String name = String.valueOf(args[0]);
				if ("UserRegistry".equals(name)) {
					return new UserRegistry();
				}
				if ("java:comp/websphere/UOWManager".equals(name)) {
					return proxy(UOWManager.class, new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							if ("toString".equals(method.getName())) {
								return "UOWManager stand-in";
							}
							throw new UnsupportedOperationException("UOWManager stand-in runs no unit of work");
						}
					});
				}
				throw new NameNotFoundException(name);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(StubInitialContextFactory.class.getClassLoader(), new Class<?>[] { type }, handler);
	}
}
