package ca.on.gov.edu.common.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;

/**
 * Declared as a bean by the application, so that static code reaches its Spring context.
 */
public class SpringApplicationContext implements ApplicationContextAware, ApplicationListener<ContextClosedEvent> {

	/**
	 * Name of the String bean that identifies the application.
	 */
	public static final String BEAN_NAME_APP_NAME = "appName";

	private static ApplicationContext context;

	private static volatile boolean applicationContextDestroyed = false;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
		applicationContextDestroyed = false;
	}

	/**
	 * The context is closing: beans may be gone, so callers fall back to their defaults.
	 */
	public void onApplicationEvent(ContextClosedEvent event) {
		if (event.getApplicationContext() == context) {
			applicationContextDestroyed = true;
		}
	}

	public static ApplicationContext getApplicationContext() {
		return context;
	}

	/**
	 * False while no context is set.
	 */
	public static boolean containsBean(String beanName) {
		return context != null && context.containsBean(beanName);
	}

	public static Object getBean(String beanName) {
		return context.getBean(beanName);
	}

	/**
	 * @return the "appName" bean, or null without one.
	 */
	public static String retrieveAppIdentifer() {
		if (!containsBean(BEAN_NAME_APP_NAME)) {
			return null;
		}
		return (String) getBean(BEAN_NAME_APP_NAME);
	}

	public static boolean isApplicationContextDestroyed() {
		return applicationContextDestroyed;
	}
}
