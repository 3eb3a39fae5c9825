/*
 * Exercises the package's smaller helpers: build information refreshed through CacheReloader,
 * PasswordGenerator's output and rules, ExceptionDetector's walk along causes, an exception
 * message, the node name, object dumps and log4j levels changed at run time. Tests that change
 * global state, System.out or the root logger's level, restore it in a finally block so later
 * tests are not affected.
 */
package ca.on.gov.edu.common.util;

import static org.junit.Assert.*;

import ca.on.gov.edu.common.GlobalConfigParameterLoader;
import ca.on.gov.edu.common.Reloadable;
import ca.on.gov.edu.common.debug.Debugger;
import ca.on.gov.edu.common.exception.DateParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.Test;

public class UtilitiesTest {

	@Test
	public void buildInfoIsReadAndReloaded() {
		BuildInfo buildInfo = new BuildInfo();
		buildInfo.setGlobalConfigParameterLoader(new GlobalConfigParameterLoader() {
			public Map<String, String> getGlobalConfigParameterValueMap() {
				return Collections.singletonMap(BuildInfo.KEY_DISPLAY_FLAG, "Y");
			}
		});
		buildInfo.setVersion("stale");
		CacheReloader reloader = new CacheReloader();
		// The first reloadable throws, yet buildInfo, listed after it, still has its stale version
		// replaced, so reload must go on past a failing init.
		reloader.setReloadables(Arrays.asList(new Reloadable() {
			public void init() {
				throw new IllegalStateException("cannot reload");
			}
		}, buildInfo, WebServiceLocator.getInstance()));
		reloader.reload();
		assertEquals("1.0.0-SNAPSHOT", buildInfo.getVersion());
		// Build time is expected as yyyy-MM-dd HH:mm, and the flag Y from the loader turns on
		// isDisplayVersionInfo.
		assertTrue(buildInfo.getBuildTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(buildInfo.isDisplayVersionInfo());
	}

	@Test
	public void passwordGeneratorMakesValidPasswords() {
		// Two hundred draws make it likely that a generator which sometimes leaves out a character
		// class is caught.
		for (int i = 0; i < 200; i++) {
			String password = PasswordGenerator.generatePassword();
			assertEquals(8, password.length());
			assertTrue(password, password.matches(".*[a-z].*") && password.matches(".*[A-Z].*") && password.matches(".*\\d.*"));
		}
		// Accepted lengths run from 8 (Abcdefg1) to 12 (Abcdefghijk1); 7 and 13 characters fail,
		// as do a missing upper-case letter, a missing digit, and null.
		assertTrue(PasswordGenerator.isValidPassword("Abcdefg1"));
		assertTrue(PasswordGenerator.isValidPassword("Abcdefghijk1"));
		assertFalse(PasswordGenerator.isValidPassword("Abcdef1"));
		assertFalse(PasswordGenerator.isValidPassword("Abcdefghijkl1"));
		assertFalse(PasswordGenerator.isValidPassword("abcdefg1"));
		assertFalse(PasswordGenerator.isValidPassword("Abcdefgh"));
		assertFalse(PasswordGenerator.isValidPassword(null));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			PasswordGenerator.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// \R splits on any line break, so the count does not hang on the platform's separator;
		// main must print 1000 lines and then an invalid count of zero.
		String[] lines = printed.toString().split("\\R");
		assertEquals(1001, lines.length);
		assertEquals("invalidPwd = 0", lines[1000]);
	}

	@Test
	public void exceptionsLoggersAndEnvironment() {
		ExceptionDetector detector = new ExceptionDetector();
		Exception wrapped = new RuntimeException(new IllegalStateException(new IOException("disk")));
		assertTrue(detector.isCausedBy(wrapped, IOException.class));
		// The exception itself counts, not only its causes.
		assertTrue(detector.isCausedBy(wrapped, RuntimeException.class));
		assertFalse(detector.isCausedBy(wrapped, SQLException.class));
		Exception first = new Exception();
		Exception second = new Exception(first);
		// first and second now cause each other; the test expects a false answer rather than an
		// endless walk.
		first.initCause(second);
		assertFalse(detector.isCausedBy(first, IOException.class));

		assertEquals("Cannot parse date[31/12] in [yyyy-MM-dd]", new DateParseException("yyyy-MM-dd", "31/12").getMessage());
		assertEquals("node01", EnvironmentUtil.getNodeName());

		// The dump must be an XML document naming the class and holding the y value 4.
		String xml = Debugger.dumpObjectToString(new java.awt.Point(3, 4));
		assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<object class=\"java.awt.Point\"") && xml.contains("<int>4</int>"));

		LoggerUtil loggerUtil = new LoggerUtil();
		Level rootLevel = LogManager.getRootLogger().getLevel();
		try {
			assertTrue(loggerUtil.updateLoggerLevel("ROOT", "ERROR"));
			assertEquals(Level.ERROR, LogManager.getRootLogger().getLevel());
		} finally {
			LogManager.getRootLogger().setLevel(rootLevel);
		}
		// Level names are taken case-insensitively; an unknown name still returns true and leaves
		// the logger at DEBUG.
		assertTrue(loggerUtil.updateLoggerLevel(StringUtil.class.getName(), "info"));
		assertEquals(Level.INFO, LogManager.getLogger(StringUtil.class).getLevel());
		assertTrue(loggerUtil.updateLoggerLevel("brand.new.logger", "nonsense"));
		assertEquals(Level.DEBUG, LogManager.getLogger("brand.new.logger").getLevel());
	}
}
