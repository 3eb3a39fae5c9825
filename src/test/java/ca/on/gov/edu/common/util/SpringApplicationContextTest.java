/*
 * Tests static access to the current Spring context and the caller identity built on it. With the
 * full test context, the static getters see its beans and app identifier, and run-as users come
 * from a registry together with their groups. With a bare context holding a third-party accessor,
 * the caller is fixed and run-as is refused. Once that context closes, the helper falls back to
 * the JAAS accessor.
 */
package ca.on.gov.edu.common.util;

import static org.junit.Assert.*;

import ca.on.gov.edu.common.security.AbstractUserCredentialAccessor;
import ca.on.gov.edu.common.security.CredentialAccessingException;
import ca.on.gov.edu.common.security.JAASUserCredentialAccessorImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.StaticApplicationContext;

/**
 * Static code reaching the Spring context, and the caller identity it resolves.
 */
public class SpringApplicationContextTest {

	@Test
	public void readsBeansAndRunsAsRegistryUser() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("test-common.xml");
		try {
			assertTrue(SpringApplicationContext.containsBean("jdbcTemplate"));
			assertSame(context.getBean("jdbcTemplate"), SpringApplicationContext.getBean("jdbcTemplate"));
			// The app identifier comes from the test context. The bare context in the next test
			// has none.
			assertEquals("TESTAPP", SpringApplicationContext.retrieveAppIdentifer());

			UserCredentialHelper.runAs("alice");
			assertEquals("alice", UserCredentialHelper.getCallerId());
			// The run-as user's groups come from the registry. belongsToGroup(null) is false
			// rather than an error.
			assertEquals(new HashSet<String>(Arrays.asList("staff", "admin")), UserCredentialHelper.getGroups());
			assertTrue(UserCredentialHelper.belongsToGroup("admin"));
			assertFalse(UserCredentialHelper.belongsToGroup(null));

			UserCredentialHelper.removeRunAs();
			// After removeRunAs there is no caller, and getGroups gives an empty collection, not
			// null.
			assertNull(UserCredentialHelper.getCallerId());
			assertTrue(UserCredentialHelper.getGroups().isEmpty());
			try {
				// A user missing from the registry makes runAs throw CredentialAccessingException.
				UserCredentialHelper.runAs("mallory");
				fail("a user that the registry lacks");
			} catch (CredentialAccessingException expected) {
			}
		} finally {
			context.close();
		}
	}

	@Test
	public void usesThirdPartAccessorUntilContextCloses() {
		StaticApplicationContext context = new StaticApplicationContext();
		context.registerSingleton("springApplicationContext", SpringApplicationContext.class);
		// A bean under this name is expected to take over from the default accessor for every
		// UserCredentialHelper call.
		context.registerSingleton("thirdPartCredentialAccessor", FixedAccessor.class);
		context.refresh();

		assertNull(SpringApplicationContext.retrieveAppIdentifer());
		assertEquals("portal-user", UserCredentialHelper.getCallerId());
		// The fixed accessor's groups hold only staff, so admin is false.
		assertFalse(UserCredentialHelper.belongsToGroup("admin"));
		try {
			UserCredentialHelper.runAs("alice");
			fail("AbstractUserCredentialAccessor refuses runAs");
		} catch (CredentialAccessingException expected) {
		}
		try {
			UserCredentialHelper.removeRunAs();
			fail("AbstractUserCredentialAccessor refuses removeRunAs");
		} catch (CredentialAccessingException expected) {
		}
		// no fatalErrorDBLogger here: the incident id comes back all the same
		String incidentId = FatalErrorDBLoggerHelper.logExpToDb("no logger", new IllegalStateException());
		assertEquals(36, incidentId.length());

		context.close();
		// Closing marks the context destroyed, and the helper then hands out a JAAS accessor
		// instead of the third-party one.
		assertTrue(SpringApplicationContext.isApplicationContextDestroyed());
		assertTrue(UserCredentialHelper.getUserCredentialAccessor() instanceof JAASUserCredentialAccessorImpl);
	}

	/**
	 * Gives a fixed caller and groups and leaves runAs and removeRunAs to the base class, which
	 * refuses both.
	 */
	public static class FixedAccessor extends AbstractUserCredentialAccessor {
		public String getCallerId() {
			return "portal-user";
		}

		public Collection<String> getGroups() {
			return Arrays.asList("staff");
		}
	}
}
