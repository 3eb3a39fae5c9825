/*
 * Holds Serializable key/value pairs in a HashMap and converts them to and from one string token.
 * The token constructor URL-decodes the text, Base64-decodes the bytes, decrypts them with AES
 * through CipherUtil and Java-deserializes the result into the backing map. generateToken runs the
 * reverse path: serialize, encrypt, Base64-encode, URL-encode. The Map methods delegate to the
 * same backing map, so entries put after construction appear in the next token. A failure in
 * either direction is wrapped in the nested SecuredParameterMapProcessingException, carrying the
 * token or the map.
 */
package ca.on.gov.edu.common.util;

import ca.on.gov.edu.common.exception.SystemException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Map of serializable parameters that can be carried as an encrypted,
 * Base64 and URL encoded token.
 */
public class SecuredParameterMap implements Map<Serializable, Serializable> {

	private static Log log = LogFactory.getLog(SecuredParameterMap.class);

	private static final String CHARSET_ENCODING = "UTF-8";

	/**
	 * Replaced wholesale by the deserialized map when a non-empty token is given.
	 */
	private HashMap<Serializable, Serializable> map = new HashMap<Serializable, Serializable>();

	private String token;

	public SecuredParameterMap(String token) {
		this.token = token;
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder().append("token = [").append(this.token).append("]").toString());
		}
		try {
			// StringUtil.isEmpty trims first, so a null, empty or whitespace-only token leaves the
			// map empty instead of failing.
			if (!StringUtil.isEmpty(this.token)) {
				// The decoded text is stored back in the field, so an exception raised after this
				// point reports the decoded token.
				this.token = URLDecoder.decode(this.token, CHARSET_ENCODING);
				map = unmarshal(decrypt(new Base64().decode(this.token.getBytes(CHARSET_ENCODING))));
			} else if (log.isDebugEnabled()) {
				log.debug("The token is empty~!");
			}
		} catch (Exception e) {
			throw new SecuredParameterMapProcessingException(this.token, e);
		}
	}

	/**
	 * Starts with an empty map; generateToken still yields a token for it.
	 */
	public SecuredParameterMap() {

	}

	public String generateToken() {
		try {
			byte[] bytes = encrypt(marshal(map));
			bytes = new Base64().encode(bytes);
			// Base64 output is ASCII, so reading it as UTF-8 loses nothing, and URL encoding
			// escapes its '+', '/' and '=' characters.
			return URLEncoder.encode(new String(bytes, CHARSET_ENCODING), CHARSET_ENCODING);
		} catch (Exception e) {
			throw new SecuredParameterMapProcessingException(map, e);
		}

	}

	/**
	 * Returns a freshly encrypted token, so logging or concatenating this object serializes and
	 * encrypts the map and can throw.
	 */
	public String toString() {
		return generateToken();
	}

	private byte[] encrypt(byte[] bytes) {
		return CipherUtil.encrypt(bytes, CipherUtil.ALGORITHM.AES);
	}

	private byte[] decrypt(byte[] bytes) {
		return CipherUtil.decrypt(bytes, CipherUtil.ALGORITHM.AES);
	}

	private static byte[] marshal(Serializable serializable) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutput objectOutput = null;
		try {
			objectOutput = new ObjectOutputStream(baos);
			objectOutput.writeObject(serializable);
			return baos.toByteArray();
		} finally {
			if (objectOutput != null) {
				objectOutput.close();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static HashMap<Serializable, Serializable> unmarshal(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream objectInputStream = null;
		try {
			objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
			// A payload that is not a HashMap fails here with ClassCastException, which the
			// constructor wraps.
			return (HashMap<Serializable, Serializable>) objectInputStream.readObject();
		} finally {
			if (objectInputStream != null) {
				objectInputStream.close();
			}
		}
	}

	/**
	 * The caller picks T; a value of another type fails with ClassCastException at the caller's
	 * assignment, not in this method.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T getParameter(Serializable key) {
		return (T) map.get(key);
	}

	public void clear() {
		map.clear();
	}

	/**
	 * Returns a copy of the backing HashMap, not a SecuredParameterMap.
	 */
	public Object clone() {
		return map.clone();
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return map.containsValue(value);
	}

	public Set<java.util.Map.Entry<Serializable, Serializable>> entrySet() {
		return map.entrySet();
	}

	/**
	 * Compares the backing map's entries with any Map, so a plain HashMap holding the same entries
	 * counts as equal.
	 */
	public boolean equals(Object o) {
		return map.equals(o);
	}

	public Serializable get(Object key) {
		return map.get(key);
	}

	public int hashCode() {
		return map.hashCode();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public Set<Serializable> keySet() {
		return map.keySet();
	}

	public Serializable put(Serializable key, Serializable value) {
		return map.put(key, value);
	}

	public void putAll(Map<? extends Serializable, ? extends Serializable> m) {
		map.putAll(m);
	}

	public Serializable remove(Object key) {
		return map.remove(key);
	}

	public int size() {
		return map.size();
	}

	public Collection<Serializable> values() {
		return map.values();
	}

	public static class SecuredParameterMapProcessingException extends SystemException {

		private static final long serialVersionUID = -1629981493322774645L;

		public SecuredParameterMapProcessingException(String token, Throwable e) {
			super(new StringBuilder().append("The token is [").append(token).append("]").toString(), e);
		}

		public SecuredParameterMapProcessingException(HashMap<Serializable, Serializable> map, Throwable e) {
			super(new StringBuilder().append("The map is [").append(ToStringBuilder.reflectionToString(map)).append("]").toString(), e);
		}

	}

}
