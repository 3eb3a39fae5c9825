/*
 * Round-trips three encryption helpers. CipherUtil AES, using its keystore key, gives lowercase
 * hex. SecuredParameterMap packs mixed keys and values into a token and must reject any changed
 * character. StringUtil's RC4 and hash methods are checked against fixed expected values.
 */
package ca.on.gov.edu.common.util;

import static org.junit.Assert.*;

import ca.on.gov.edu.common.util.CipherUtil.CipherProcessingException;
import ca.on.gov.edu.common.util.SecuredParameterMap.SecuredParameterMapProcessingException;

import java.util.Date;

import org.junit.Test;

public class EncryptionTest {

	@Test
	public void aesWithTheKeystoreKeyRoundTrips() {
		for (String text : new String[] { "", "plain text", "3 Accents: é à ü", "a longer text that spans several AES blocks of sixteen bytes" }) {
			String hex = CipherUtil.encryptAES(text);
			// Hex in whole groups of 32 characters means each result is a multiple of 16 bytes,
			// one AES block per group. Even the empty string gives one full block.
			assertTrue(hex.matches("([0-9a-f]{32})+"));
			assertEquals(text, CipherUtil.decryptAES(hex));
		}
		assertNull(CipherUtil.encryptAES(null));
		try {
			CipherUtil.decryptAES("not-hex!");
			fail();
		} catch (CipherProcessingException expected) {
		}
	}

	@Test
	public void securedParameterMapTokenRoundTrips() {
		SecuredParameterMap parameters = new SecuredParameterMap();
		Date date = new Date(1234567890L);
		parameters.put("id", 42L);
		parameters.put("name", "Jean Tremblay");
		// Keys need not be strings: an Integer key and a Date value also survive the token.
		parameters.put(7, date);
		String token = parameters.generateToken();
		assertEquals(token, parameters.toString());

		SecuredParameterMap read = new SecuredParameterMap(token);
		assertEquals(3, read.size());
		assertEquals(Long.valueOf(42L), read.getParameter("id"));
		assertEquals("Jean Tremblay", read.getParameter("name"));
		assertEquals(date, read.getParameter(7));

		// Replaces one character of the token with a different one. The constructor must notice
		// the change and throw.
		char changed = token.charAt(10) == 'A' ? 'B' : 'A';
		try {
			new SecuredParameterMap(token.substring(0, 10) + changed + token.substring(11));
			fail();
		} catch (SecuredParameterMapProcessingException expected) {
		}
		// An empty token gives an empty map rather than an error.
		assertTrue(new SecuredParameterMap("").isEmpty());
	}

	@Test
	public void rc4WithTheTaiKeyAndHashes() throws Exception {
		String encrypted = StringUtil.getEncryptedString("p@ssw0rd");
		// An eight-character input gives 16 uppercase hex digits, two per byte, so RC4 keeps the
		// length.
		assertTrue(encrypted.matches("[0-9A-F]{16}"));
		assertEquals("p@ssw0rd", StringUtil.getDecryptedString(encrypted));

		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", StringUtil.hashSha256("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", StringUtil.hashSha1("abc"));
		// Null input gives an empty string rather than a digest.
		assertEquals("", StringUtil.hashSha256(null));
		assertEquals("", StringUtil.hashSha1(null));
	}
}
