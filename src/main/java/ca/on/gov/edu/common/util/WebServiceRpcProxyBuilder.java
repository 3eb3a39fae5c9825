/*
 * Builds a JAX-RPC port by calling a getter on a service locator object, chosen reflectively.
 * Endpoint, user name and encrypted password are read from the global config parameter map under
 * configured keys. The loader, locator and port name must be set before createProxyInstance is
 * called. The endpoint key picks between the locator's default-address getter and its URL getter.
 * The user name and password keys, when set, add credentials to the resulting Stub.
 */
package ca.on.gov.edu.common.util;

import ca.on.gov.edu.common.GlobalConfigParameterLoader;
import ca.on.gov.edu.common.exception.PasswordEncryptionException;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;

import javax.xml.rpc.Stub;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebServiceRpcProxyBuilder
{
	private static Log log = LogFactory.getLog(WebServiceRpcProxyBuilder.class);

	private GlobalConfigParameterLoader configParamaterLoader;

	private String keyEndPoint;

	private String keyUserName;

	private String keyPassword;

	private Object wsLocator;

	private String wsPortName;

	@SuppressWarnings("unchecked")
	public <T> T createProxyInstance()
	{
		Object port = null;
		String endPoint;
		String userName;
		String encryptedPwd;
		String pwd;
		// The map is read once per call and serves all three key lookups below.
		Map globalConfigParameterValueMap = configParamaterLoader.getGlobalConfigParameterValueMap();

		if (StringUtil.isEmpty(keyEndPoint))
		{
			if (log.isDebugEnabled())
				log.debug(new StringBuilder("endpoint[").append(keyEndPoint).append("] is empty~!").toString());
			try
			{
				// The getter name is "get" plus wsPortName, e.g. wsPortName "OrderPort" calls
				// getOrderPort() with no arguments. A missing method or a failure in the call
				// becomes IllegalArgumentException.
				Method getPortMethod = wsLocator.getClass().getMethod(new StringBuilder("get").append(wsPortName).toString());
				port = getPortMethod.invoke(wsLocator);
			} catch (Exception ex)
			{
				throw new IllegalArgumentException(ex);
			}
		} else
		{
			// With a non-empty key, the locator's getter taking a URL is used instead. Any failure
			// to build the URL, including an absent or malformed map value, also ends in
			// IllegalArgumentException.
			endPoint = (String) globalConfigParameterValueMap.get(keyEndPoint);
			if (log.isDebugEnabled())
				log.debug(new StringBuilder("endpoint[").append(keyEndPoint).append("]=").append(endPoint).toString());
			try
			{
				Method getPortWithURLMethod = wsLocator.getClass().getMethod(new StringBuilder("get").append(wsPortName).toString(), URL.class);
				URL url = new URL(endPoint);
				port = getPortWithURLMethod.invoke(wsLocator, url);
			} catch (Exception ex)
			{
				throw new IllegalArgumentException(ex);
			}
		}

		// Credentials are applied only when their key is configured. Applying them requires the
		// port to be a javax.xml.rpc.Stub, else the cast throws ClassCastException.
		if (!StringUtil.isEmpty(keyUserName))
		{
			userName = (String) globalConfigParameterValueMap.get(keyUserName);
			if (log.isDebugEnabled())
				log.debug(new StringBuilder("userName[").append(keyUserName).append("]=").append(userName).toString());
			((Stub) port)._setProperty(Stub.USERNAME_PROPERTY, userName);
		}

		if (!StringUtil.isEmpty(keyPassword))
		{
			encryptedPwd = (String) globalConfigParameterValueMap.get(keyPassword);
			// Only the fact that the value loaded is logged, not the encrypted text itself.
			if (log.isDebugEnabled())
				log.debug(new StringBuilder("encryptedPwd[").append(keyPassword).append("] loaded").toString());
			try
			{
				// Any decryption failure is rethrown as PasswordEncryptionException, so no port is
				// returned without its configured password.
				pwd = StringUtil.getDecryptedString(encryptedPwd);
			} catch (Exception ex)
			{
				throw new PasswordEncryptionException(ex);
			}
			((Stub) port)._setProperty(Stub.PASSWORD_PROPERTY, pwd);
		}

		// The cast is unchecked here. A T that does not match the port's real type fails at the
		// caller's assignment, not in this method.
		return (T) port;
	}

	public GlobalConfigParameterLoader getConfigParamaterLoader()
	{
		return configParamaterLoader;
	}

	public void setConfigParamaterLoader(GlobalConfigParameterLoader aConfigParamaterLoader)
	{
		this.configParamaterLoader = aConfigParamaterLoader;
	}

	public String getKeyEndPoint()
	{
		return keyEndPoint;
	}

	public void setKeyEndPoint(String keyEndPoint)
	{
		this.keyEndPoint = keyEndPoint;
	}

	public String getKeyUserName()
	{
		return keyUserName;
	}

	public void setKeyUserName(String keyUserName)
	{
		this.keyUserName = keyUserName;
	}

	public String getKeyPassword()
	{
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword)
	{
		this.keyPassword = keyPassword;
	}

	public String getWsPortName()
	{
		return wsPortName;
	}

	public void setWsPortName(String wsPortName)
	{
		this.wsPortName = wsPortName;
	}

	public Object getWsLocator()
	{
		return wsLocator;
	}

	public void setWsLocator(Object wsLocator)
	{
		this.wsLocator = wsLocator;
	}
}
