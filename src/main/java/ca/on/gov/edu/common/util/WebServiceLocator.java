package ca.on.gov.edu.common.util;

import ca.on.gov.edu.common.Reloadable;
import ca.on.gov.edu.common.exception.SystemException;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.ws.Service;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 
 * WebServiceLocator is a utility to tell the web service proxy which of WSDL to use.
 * <p>
 * 
 * 
 * Defining a comma separated list of WSDL locations which all provide the same Web Service, users can use this class to tell proxy
 * locator which WSDL shuld be used in current runtime: the location whose host matches an address or host name of a local
 * network interface is chosen.
 * 
 * 
 * <p>
 * 
 * 
 */

public class WebServiceLocator implements Reloadable {
	private static Log log = LogFactory.getLog(WebServiceLocator.class);

	private static final String DELIMITER = ",";
	private volatile Map<String, String> localWsdlLocationMap;
	/**
	 * Created eagerly, and the constructor runs init, so the map exists before the first lookup.
	 */
	private static WebServiceLocator instance = new WebServiceLocator();

	private WebServiceLocator() {
		init();
	}

	public static WebServiceLocator getInstance() {
		return instance;
	}

	/**
	 * The whole comma-separated string is the cache key, so the same locations in another order or
	 * spacing are resolved and cached separately.
	 */
	public <T extends Service> T lookupLocalService(String wdslLoations, ServiceCreator<T> creator) {
		String wsdlURL = localWsdlLocationMap.get(wdslLoations);

		if (wsdlURL == null) {
			wsdlURL = setupLocalWdslLocation(wdslLoations);
		}
		try {
			return creator.createService(wsdlURL);
		} catch (MalformedURLException ex) {
			throw new WsdlUnavailableException(wsdlURL, ex);
		}
	} // end-of-lookupLocalService(String, ServiceCreator)

	/**
	 * Setup current local active service wsdl location which will be used furthermore.
	 * 
	 * @param wsdlValues
	 *            See also wsdlLocations described in class descriptions.
	 * @return the chosen wsdl location
	 */
	private synchronized String setupLocalWdslLocation(String wsdlValues) {
		// Checked again under the lock because another thread may have resolved the same list
		// after the unlocked miss in lookupLocalService.
		String okValue = localWsdlLocationMap.get(wsdlValues);

		if (okValue != null) {
			// others already been set up.
			return okValue;
		}
		String[] locations = StringUtils.split(wsdlValues, DELIMITER);
		// A single location is used as given, with no host check and no trimming. An empty string
		// yields no locations, so detection finds nothing and a WsdlUnavailableException follows.
		if (locations.length == 1) {

			okValue = locations[0];
			localWsdlLocationMap.put(wsdlValues, okValue);
			return okValue;
		}

		try {
			okValue = detectLocalWsdlLocation(locations);
		} catch (SocketException ex) {
			throw new WsdlUnavailableException(wsdlValues, ex);
		}

		// Only a successful match is cached; a failed list is probed again on every later lookup.
		if (okValue != null) {
			localWsdlLocationMap.put(wsdlValues, okValue);
			return okValue;
		} else {
			throw new WsdlUnavailableException(wsdlValues, "Cannot find any matched endpoints~!");
		}

	} // end-of-setupLocalWdslLocation(String)

	/**
	 * The first match wins, following the enumeration order of interfaces and their addresses. For
	 * each address the numeric form is tried before the host name.
	 */
	private String detectLocalWsdlLocation(String[] submittedWdslLocations) throws SocketException {
		Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
		NetworkInterface nic;
		InetAddress address;
		String winner;
		for (; nics.hasMoreElements();) {
			nic = nics.nextElement();
			for (Enumeration<InetAddress> addresses = nic.getInetAddresses(); addresses.hasMoreElements();) {
				address = addresses.nextElement();
				winner = findMatchedWdslLocation(address.getHostAddress(), submittedWdslLocations);
				if (winner == null) {
					// getHostName may need a reverse name lookup, so it only runs when the numeric
					// address found nothing.
					winner = findMatchedWdslLocation(address.getHostName(), submittedWdslLocations);
				} // end-of-if(winner)
				if (winner != null) {
					return winner;
				} // end-of-if(winner)
			} // end-of-for(Enumeration<InetAddress>)
		} // end-of-for(Enumeration<NetworkInterface>)

		return null; // undecided endpoint
	} // end-of-detectLocalWsdlLocation(String[])

	private String findMatchedWdslLocation(String hostOrAddress, String[] submittedWdslLocations) {

		String signature = new StringBuilder("//").append(hostOrAddress).toString();
		int position = -1;
		for (String candidate : submittedWdslLocations) {
			position = candidate.indexOf(signature);
			// The host must end there, so that 127.0.0.1 does not match 127.0.0.12.
			String rest = position == -1 ? null : candidate.substring(position + signature.length()).trim();
			if (rest != null && (rest.length() == 0 || ":/?#".indexOf(rest.charAt(0)) != -1)) {
				return candidate.trim();
			}
		}

		return null; // <- no matched wsdl containing host
	} // end-of-findMatchedWdslLocation(String,String[])

	@Override
	public synchronized void init() {
		if (log.isInfoEnabled()) {
			log.info("creating new localWsdlLocationMap.");
		}
		localWsdlLocationMap = new ConcurrentHashMap<String, String>();
	}

	public static class WsdlUnavailableException extends SystemException {
		private static final long serialVersionUID = -1854716591276270615L;
		private String wsdlLocations;

		public WsdlUnavailableException(String wsdlLocations) {
			this.wsdlLocations = wsdlLocations;
		}

		public WsdlUnavailableException(String wsdlLocations, String message) {
			super(message);
			this.wsdlLocations = wsdlLocations;
		}

		public WsdlUnavailableException(String wsdlLocations, Exception ex) {
			super(ex);
			this.wsdlLocations = wsdlLocations;
		}

		@Override
		public String getMessage() {
			return new StringBuilder("No any service provider[").append(this.wsdlLocations).append("] available now. ---> ").append(
					super.getMessage()).toString();
		}

		public String getWsdlLocations() {
			return wsdlLocations;
		}

	} // end-of-inner classWsdlUnavailableException

	public interface ServiceCreator<T extends Service> {
		public T createService(String wsdlLocation) throws MalformedURLException;
	} // end-of-inner-interface-ServiceCreator

}
