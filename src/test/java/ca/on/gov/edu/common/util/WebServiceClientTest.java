/*
 * Tests the two ways the library reaches a SOAP service. WebServiceRpcProxyBuilder takes a JAX-RPC
 * locator and a port name, reads endpoint, user and password from the global configuration under
 * keys it is given, and returns a stub with them applied; a fake locator and Stub record what it
 * passes. WebServiceLocator takes a comma-separated list of WSDL locations, picks the one on this
 * host, and caches the choice per list until init clears it; a real JAX-WS endpoint on a free
 * local port serves the WSDL.
 */
package ca.on.gov.edu.common.util;

import static org.junit.Assert.*;

import ca.on.gov.edu.common.GlobalConfigParameterLoader;
import ca.on.gov.edu.common.util.WebServiceLocator.ServiceCreator;
import ca.on.gov.edu.common.util.WebServiceLocator.WsdlUnavailableException;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;

import org.junit.Test;

public class WebServiceClientTest {

	@Test
	public void proxyBuilderGetsThePortAndSetsTheCredentials() throws Exception {
		final Map<String, String> config = new HashMap<String, String>();
		config.put("WS_URL", "http://127.0.0.1:9080/greeter");
		config.put("WS_USER", "svc-user");
		// The password is stored encrypted, and the stub must receive it decrypted.
		config.put("WS_PWD", StringUtil.getEncryptedString("svc-password"));
		config.put("BAD_URL", "no url");
		WebServiceRpcProxyBuilder builder = new WebServiceRpcProxyBuilder();
		builder.setConfigParamaterLoader(new GlobalConfigParameterLoader() {
			public Map<String, String> getGlobalConfigParameterValueMap() {
				return config;
			}
		});
		builder.setWsLocator(new GreeterLocator());
		builder.setWsPortName("GreeterPort");

		// Before any key is set, the builder uses the no-argument getter, so the endpoint stays
		// null and no credentials are set.
		RpcStub port = builder.createProxyInstance();
		assertNull(port.endpoint);
		assertNull(port._getProperty(Stub.USERNAME_PROPERTY));

		builder.setKeyEndPoint("WS_URL");
		builder.setKeyUserName("WS_USER");
		builder.setKeyPassword("WS_PWD");
		// With the keys set, the URL overload is used and the user and decrypted password land in
		// the standard Stub properties.
		port = builder.createProxyInstance();
		assertEquals(new URL("http://127.0.0.1:9080/greeter"), port.endpoint);
		assertEquals("svc-user", port._getProperty(Stub.USERNAME_PROPERTY));
		assertEquals("svc-password", port._getProperty(Stub.PASSWORD_PROPERTY));

		// A value that is not a URL makes the build fail with IllegalArgumentException.
		builder.setKeyEndPoint("BAD_URL");
		try {
			builder.createProxyInstance();
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void locatorPicksTheWsdlOfThisHostAndCachesIt() throws Exception {
		// Binding port 0 gets a free port from the system; the socket is closed so that
		// Endpoint.publish can bind the same port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		String local = "http://127.0.0.1:" + port + "/greeter";
		Endpoint endpoint = Endpoint.publish(local, new GreeterEndpoint());
		try {
			WebServiceLocator locator = WebServiceLocator.getInstance();
			String locations = "http://greeter.invalid:8080/greeter?wsdl, " + local + "?wsdl";
			Service service = locator.lookupLocalService(locations, new ServiceCreator<Service>() {
				public Service createService(String wsdlLocation) throws MalformedURLException {
					return Service.create(new URL(wsdlLocation), new QName("urn:greeter", "GreeterService"));
				}
			});
			assertEquals("hello ontario", service.getPort(Greeter.class).greet("ontario"));
			// The cache is keyed by the whole list string and holds the chosen location.
			assertEquals(local + "?wsdl", cachedLocations(locator).get(locations));

			RecordingCreator creator = new RecordingCreator();
			// The recorder receives the local location for this list; after init empties the
			// cache, a single location is passed on as given even though its host cannot resolve.
			locator.lookupLocalService(locations, creator);
			locator.init();
			assertTrue(cachedLocations(locator).isEmpty());
			locator.lookupLocalService("http://single.invalid/greeter?wsdl", creator);
			assertEquals(local + "?wsdl", creator.locations.get(0));
			assertEquals("http://single.invalid/greeter?wsdl", creator.locations.get(1));
			// a host that only starts with this host's address is another host
			locator.lookupLocalService("http://127.0.0.12:1/greeter?wsdl,http://127.0.0.1:1/greeter?wsdl", creator);
			assertEquals("http://127.0.0.1:1/greeter?wsdl", creator.locations.get(2));
			try {
				// When no listed host is this one, the lookup fails rather than falling back to a
				// remote location.
				locator.lookupLocalService("http://a.invalid/greeter?wsdl,http://b.invalid/greeter?wsdl", creator);
				fail();
			} catch (WsdlUnavailableException expected) {
			}
		} finally {
			endpoint.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> cachedLocations(WebServiceLocator locator) throws Exception {
		Field field = WebServiceLocator.class.getDeclaredField("localWsdlLocationMap");
		field.setAccessible(true);
		return (Map<String, String>) field.get(locator);
	}

	/**
	 * Records each WSDL location offered and returns no Service, so lookups can be checked without
	 * a network call.
	 */
	static class RecordingCreator implements ServiceCreator<Service> {
		final List<String> locations = new ArrayList<String>();

		public Service createService(String wsdlLocation) {
			locations.add(wsdlLocation);
			return null;
		}
	}

	/**
	 * Greeter and GreeterEndpoint share name and namespace, so a port taken from the published
	 * WSDL binds to this interface.
	 */
	@WebService(name = "Greeter", targetNamespace = "urn:greeter")
	public interface Greeter {
		String greet(String name);
	}

	@WebService(name = "Greeter", serviceName = "GreeterService", targetNamespace = "urn:greeter")
	public static class GreeterEndpoint {
		public String greet(String name) {
			return "hello " + name;
		}
	}

	/** the application's generated JAX-RPC locator */
	public static class GreeterLocator {
		/**
		 * Two overloads like a generated locator's: one for the default address, one for a given
		 * URL.
		 */
		public RpcStub getGreeterPort() {
			return new RpcStub(null);
		}

		public RpcStub getGreeterPort(URL endpoint) {
			return new RpcStub(endpoint);
		}
	}

	public static class RpcStub implements Stub {
		/**
		 * The URL the stub was made for, null when the no-argument getter built it, so the test
		 * can tell which overload the builder chose.
		 */
		final URL endpoint;
		final Map<String, Object> properties = new HashMap<String, Object>();

		RpcStub(URL endpoint) {
			this.endpoint = endpoint;
		}

		public void _setProperty(String name, Object value) {
			properties.put(name, value);
		}

		public Object _getProperty(String name) {
			return properties.get(name);
		}

		public Iterator<String> _getPropertyNames() {
			return properties.keySet().iterator();
		}
	}
}
