/*
 * Changes the level of a log4j logger at runtime by its name, and treats "root" in any letter case
 * as the root logger. Any other name is first looked for among the current loggers, and
 * Logger.getLogger is used when no match turns up.
 */
package ca.on.gov.edu.common.util;

import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LoggerUtil {
	
	private static final String LOGGER_ROOT = "root";

	private static Log log = LogFactory.getLog(LoggerUtil.class);

	public boolean updateLoggerLevel(String name, String level) {
		if(log.isInfoEnabled()){
			log.info("updateLoggerLevel(" + name + ", " + level + ")");
		}
		
		Logger logger = null;
		// The root check ignores case, while the search below matches names exactly, case
		// included.
		if(LOGGER_ROOT.equalsIgnoreCase(name)){
			if(log.isDebugEnabled()){
				log.debug("Changing root logger");
			}
			logger = LogManager.getRootLogger();
		}
		else {
			
			if(log.isDebugEnabled()){
				log.debug("Searching for logger");
			}
			
			Enumeration enumLogger = LogManager.getCurrentLoggers();
			while(enumLogger.hasMoreElements()){
				
				Logger foundLogger = (Logger) enumLogger.nextElement();
				
				if (foundLogger.getName().equals(name)) {
					
					logger = LogManager.getLogger(name);
					break;
				}
			}
		}
		
		if(logger == null){
			
			if(log.isInfoEnabled()){
				log.info("logger not found in repository. Try to create a new logger on " + name + ".");
			}
			
			// Logger.getLogger creates the logger when it does not exist yet, so the level also
			// applies to a logger that appears later.
			logger = Logger.getLogger(name);
		}
		
		if(logger != null){
			if(log.isInfoEnabled()){
				log.info("Changing level to " + level);
			}
			// Level.toLevel falls back to DEBUG for an unrecognised string, so a value such as
			// "VERBOSE" sets DEBUG and the method still returns true.
			logger.setLevel(Level.toLevel(level));
			
			return true;
		}
		else{
			log.warn("Failed to find logger.");
			
			return false;
		}
	}

}
