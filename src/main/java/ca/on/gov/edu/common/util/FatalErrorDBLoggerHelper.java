/*
 * Finds the fatalErrorDBLogger bean in the Spring context and hands it an exception together with
 * an incident id, either generated or given. The id is returned to the caller even when nothing
 * could be written. A missing bean or any failure is logged only as a warning.
 */
package ca.on.gov.edu.common.util;

import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Helper for FatalErrorDBLogger.
 */
public class FatalErrorDBLoggerHelper {

	private static Log log = LogFactory.getLog(FatalErrorDBLoggerHelper.class);
	
	public static final String BEAN_NAME_FATAL_DB_LOGGER = "fatalErrorDBLogger";
	
	/**
	 * Creates a fresh incident id before delegating, so every call gets its own id.
	 */
	public static String logExpToDb(String requestParmMap, Exception exc) {
		String incidentId = generateIncidentId();
		return logExpToDb(incidentId, requestParmMap, exc);
	}
	
	/**
	 * Returns the given incidentId unchanged on every path, including when the bean is missing or
	 * logging throws.
	 */
	public static String logExpToDb(String incidentId, String requestParmMap, Exception exc) {

		try {
			FatalErrorDBLogger fatalDBLogger = null;

			if (SpringApplicationContext.containsBean(BEAN_NAME_FATAL_DB_LOGGER)) {
				fatalDBLogger = (FatalErrorDBLogger) SpringApplicationContext.getBean(BEAN_NAME_FATAL_DB_LOGGER);
			}
			
			if(fatalDBLogger != null){

				// TODO: clientIP
				String clientIP = null;
				String appIdentifer = determineAppIdentifer();
				// The client IP passed here is always null, so the CLIENT_IP column stays empty.
				fatalDBLogger.log(incidentId, exc, clientIP, appIdentifer, requestParmMap);
			}
			else{
				log.warn("No fatalErrorDBLogger in Spring Context~!");
			}

		}
		catch (Exception ex) {
			log.warn("fail to log into DB~!", ex);
		}

		return incidentId;
	}

	public static String generateIncidentId() {
		
		// Random type-4 UUID as a 36-character hyphenated string.
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Used to identify the application name.
	 * 
	 * @return the application identifier
	 */
	private static String determineAppIdentifer(){

		return SpringApplicationContext.retrieveAppIdentifer();
	}
}
