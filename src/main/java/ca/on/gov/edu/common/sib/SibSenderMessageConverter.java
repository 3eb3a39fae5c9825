/*
 * Converts outgoing objects into JMS messages with Spring's SimpleMessageConverter, then adds
 * headers and properties to them. toMessage first adds the caller's identity as a string property
 * unless identity assertion is disabled. addMessageProperties then copies the configured selector
 * map: two reserved keys go to the JMS expiration and correlation ID headers, and the rest become
 * typed properties. After that, comma-separated key lists pull string values from the global
 * config loader and then the local one, each only when both its key list and its loader are set.
 */
package ca.on.gov.edu.common.sib;

import ca.on.gov.edu.common.GlobalConfigParameterLoader;
import ca.on.gov.edu.common.LocalConfigParameterLoader;
import ca.on.gov.edu.common.util.StringUtil;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.support.converter.MessageConversionException;
import org.springframework.jms.support.converter.SimpleMessageConverter;

public class SibSenderMessageConverter extends SimpleMessageConverter {
	public static final String MESSAGE_KEY_SECURITY = "seal_security_username";
	public static final String MESSAGE_EXPIRATION = "JMSExpiration";
	public static final String MESSAGE_CORRELATIONID = "JMSCorrelationID";

	private static Log log = LogFactory.getLog(SibSenderMessageConverter.class);

	/**
	 * Entries are written onto every message this converter builds; the keys JMSExpiration and
	 * JMSCorrelationID set headers instead of properties.
	 */
	private Map<String, Object> selectorMap;
	private boolean identityAssertionDisabled;

	private GlobalConfigParameterLoader globalConfigParameterLoader;
	private String globalConfigParamaterKey;

	private LocalConfigParameterLoader localConfigParameterLoader;
	private String localConfigParamaterKey;

	public Message toMessage(Object object, Session session) throws JMSException, MessageConversionException {
		Message message = super.toMessage(object, session);

		// This runs before addMessageProperties, so a selector-map entry with the same property
		// name is written later and replaces the caller's name.
		if (!identityAssertionDisabled) {
			String securityName = getSecurityName();
			if (securityName != null) {
				message.setStringProperty(MESSAGE_KEY_SECURITY, securityName);
			}
		}
		addMessageProperties(message);

		return message;
	}

	public Map<String, Object> getSelectorMap() {
		return selectorMap;
	}

	public void setSelectorMap(Map<String, Object> selectorMap) {
		this.selectorMap = selectorMap;
	}

	private String getSecurityName() {
		String callerId = UserCredentialHelper.getCallerId();
		/* if the sender has no identity or not authenticated, do not pass it to receiver */
		if (StringUtil.isEmpty(callerId) || "UNAUTHENTICATED".equalsIgnoreCase(callerId)) {
			return null;
		}
		
		return callerId;
	}

	protected void addMessageProperties(Message message) throws JMSException {
		if (selectorMap != null) {
			String key;
			Object value;
			for (Map.Entry<String, Object> entry : selectorMap.entrySet()) {
				key = entry.getKey();
				value = entry.getValue();

				// The header value must parse as a long: "60000" and 60000 both become 60000L,
				// while a non-numeric value makes Long.parseLong throw NumberFormatException and
				// the conversion fails.
				if (MESSAGE_EXPIRATION.equals(key)) {
					if (value instanceof String) {
						message.setJMSExpiration(Long.parseLong((String) value));
					} else {
						message.setJMSExpiration(Long.parseLong(String.valueOf(value)));
					}
				} else if (MESSAGE_CORRELATIONID.equals(key)) {
					if (value instanceof String) {
						message.setJMSCorrelationID((String) value);
					} else {
						message.setJMSCorrelationID(String.valueOf(value));
					}
				} else {
					// Boxed primitives go to the matching typed setter so receivers can read them
					// back with the same type; any other object falls through to
					// setObjectProperty.
					if (value instanceof String) {
						message.setStringProperty(key, (String) value);
					} else if (value instanceof Integer) {
						message.setIntProperty(key, ((Integer) value).intValue());
					} else if (value instanceof Long) {
						message.setLongProperty(key, ((Long) value).longValue());
					} else if (value instanceof Boolean) {
						message.setBooleanProperty(key, ((Boolean) value).booleanValue());
					} else if (value instanceof Byte) {
						message.setByteProperty(key, ((Byte) value).byteValue());
					} else if (value instanceof Short) {
						message.setShortProperty(key, ((Short) value).shortValue());
					} else if (value instanceof Double) {
						message.setDoubleProperty(key, ((Double) value).doubleValue());
					} else if (value instanceof Float) {
						message.setFloatProperty(key, ((Float) value).floatValue());
					} else {
						message.setObjectProperty(key, value);
					}
				}
			}
		}
		
		// Config keys are applied after the selector map, and local keys after global ones, so a
		// name repeated in a later group is set again with the later value.
		if(globalConfigParamaterKey != null && globalConfigParameterLoader != null) {
			this.addMessageProperties(message, globalConfigParamaterKey, globalConfigParameterLoader.getGlobalConfigParameterValueMap());
		}
		
		if(localConfigParamaterKey != null && localConfigParameterLoader != null) {
			this.addMessageProperties(message, localConfigParamaterKey, localConfigParameterLoader.getLocalConfigParameterValueMap());
		}
	}
	
	private void addMessageProperties(Message message, String keyNames, Map<String, String> valueMap) throws JMSException {
		// For keyNames "a, ,b" the split gives "a", " " and "b"; trimming leaves the middle one
		// empty, so it is logged and skipped.
		String[] keys = keyNames.split(",");
		for(String k : keys) {
			k = StringUtil.trim(k);
			if(StringUtil.isEmpty(k)) {
				log.warn("key is empty - " + keyNames);
				continue;
			}
			
			if(valueMap != null) {
				// A key missing from the map is looked up as null, and that null is passed as the
				// property value.
				message.setStringProperty(k, valueMap.get(k));
			} else {
				// This warning is logged once per non-empty key, because the null check sits
				// inside the loop.
				log.warn("the map for key[" + keyNames + "] is null~!");
			}
		}
	}

	public boolean isIdentityAssertionDisabled() {
		return identityAssertionDisabled;
	}

	public void setIdentityAssertionDisabled(boolean identityAssertionDisabled) {
		this.identityAssertionDisabled = identityAssertionDisabled;
	}

	public GlobalConfigParameterLoader getGlobalConfigParameterLoader() {
		return globalConfigParameterLoader;
	}

	public void setGlobalConfigParameterLoader(GlobalConfigParameterLoader globalConfigParameterLoader) {
		this.globalConfigParameterLoader = globalConfigParameterLoader;
	}

	public String getGlobalConfigParamaterKey() {
		return globalConfigParamaterKey;
	}

	public void setGlobalConfigParamaterKey(String globalConfigParamaterKey) {
		this.globalConfigParamaterKey = globalConfigParamaterKey;
	}

	public LocalConfigParameterLoader getLocalConfigParameterLoader() {
		return localConfigParameterLoader;
	}

	public void setLocalConfigParameterLoader(LocalConfigParameterLoader localConfigParameterLoader) {
		this.localConfigParameterLoader = localConfigParameterLoader;
	}

	public String getLocalConfigParamaterKey() {
		return localConfigParamaterKey;
	}

	public void setLocalConfigParamaterKey(String localConfigParamaterKey) {
		this.localConfigParamaterKey = localConfigParamaterKey;
	}
}
