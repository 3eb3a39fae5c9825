/*
 * Provides AES/CBC/PKCS5 encryption and decryption with a secret key held in a JCEKS keystore,
 * plus hex-string wrappers for text. init runs once from the static initializer. It reads an outer
 * properties file giving an IV and the name of an inner file. The inner file names the keystore,
 * its reflectively decoded passwords and the key alias. init then loads the keystore and stores
 * the key spec. encrypt and decrypt read the shared static ivArray and aesSecretKeySpec, so they
 * depend on a completed init. Each failing step logs and returns early, leaving static state from
 * earlier steps or earlier runs in place.
 */
package ca.on.gov.edu.common.util;

import ca.on.gov.edu.common.exception.SystemException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.Key;
import java.security.KeyStore;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>CipherUtil is use to encrypt and decrypt data by key on keystore.<br/>
 * It can be initialized by configuring a file "keystore_access.properties" in the classpath.<br/>
 * <br/>
 * a sample of this file:<br/>
 * <br/>
 * location=keystore_access.properties<br/>
 * algorithm.iv=&lt;16-character-iv&gt;<br/>
 * <br/>
 * and "keystore_access.properties" is a property file with entries(keystore, storePass, aesAlias,keypass).<br/>
 * <br/>
 * keystore=cipher.keystore<br/>
 * storePass={xor:STORE_PASS_PLACEHOLDER}<br/>
 * aesAlias=csposcipher<br/>
 * keypass={xor:KEY_PASS_PLACEHOLDER}<br/>
 * <br/>
 * none of these entries can be modifed unless you want the system broken eternally.
 * </p>
 * */
public class CipherUtil {

// init
  private static Log log = LogFactory.getLog(CipherUtil.class);
  /**
   * Stays set when the alias yields no key, but is cleared to null if loading or key retrieval
   * throws.
   */
  private static KeyStore keyStore;
  /**
   * Replaced only when the whole keystore sequence succeeds; otherwise it keeps its previous
   * value, which is null on the first run.
   */
  private static SecretKeySpec aesSecretKeySpec;
  /**
   * Set before any keystore work, so a later failure still leaves the new IV in place.
   */
  private static byte[] ivArray;

// keys
  public static final String URI = "keystore_access.properties";
  public static final String LOC = "location";
  public static final String KEY_IV = "algorithm.iv";

  /**
   * PKCS5 padding always adds at least one byte, so output length is the input rounded up past the
   * next 16-byte boundary: 5 bytes give 16 and 16 bytes give 32.
   */
  private static final String CIPHER_AES = "AES/CBC/PKCS5PADDING";

  public static enum ALGORITHM {
    AES
  };

  static {
    init();
  }

  public static void init() {
    if (log.isInfoEnabled()) { log.info("initializing ..."); }
    ResourceBundle rb = getKeystoreProperty();
    String propertyFile = rb.getString(LOC);
    String aesIV = null;
    try {
      // get aes iv
      aesIV = rb.getString(KEY_IV);
      // AES needs a 16-byte IV; only the first 16 UTF-8 bytes of the property are copied, so the
      // value must supply at least 16.
      ivArray = new byte[16];
      System.arraycopy(aesIV.getBytes("UTF-8"), 0, ivArray, 0, 16);
    }
    catch (UnsupportedEncodingException ue) {
      log.error("UnsupportedEncodingException -  " + aesIV, ue);
      return;
    }

    if (propertyFile == null) {
      log.error("cannot find - " + URI + ", please check your project settings.");
      return;
    }

    if (log.isInfoEnabled()) { log.info("propertyFile = " + propertyFile); }
    // The inner file and the keystore resolve through this class's own loader, while the outer
    // file uses the thread context loader; in containers these can differ.
    ClassLoader cl = CipherUtil.class.getClassLoader();
    InputStream propInput = cl.getResourceAsStream(propertyFile);
    if (propInput == null) {
      log.error("No property file - " + propertyFile);
      return;
    }

    if (log.isInfoEnabled()) { log.info("Found property file - " + propertyFile); }
    String keystoreFile;
    String ksPass;
    String aesAlias;
    String aesKeyPass;
    try {
      // cipher.keystore
      ResourceBundle prop = new PropertyResourceBundle(propInput);
      keystoreFile = prop.getString("keystore");
      ksPass = decryptPropertyEntry(prop.getString("storePass"));
      aesAlias = prop.getString("aesAlias");
      aesKeyPass = decryptPropertyEntry(prop.getString("keypass"));
    }
    catch (Exception e) {
      log.error("Failed to load property", e);
      return;
    }
    finally {
      try {
        propInput.close();
      }
      catch (Exception e) {
        log.warn("close propInputStream failed.", e);
      }
    }

    InputStream ksInput = cl.getResourceAsStream(keystoreFile);
    if (ksInput == null) {
      log.warn("cannot get keystore[" + keystoreFile + "]");
      return;
    }

    try {
      // JCEKS is the store type used here because it can hold secret-key entries.
      keyStore = KeyStore.getInstance("JCEKS");
      keyStore.load(ksInput, ksPass.toCharArray());
      Key key = keyStore.getKey(aesAlias, aesKeyPass.toCharArray());

      // A null key means the alias has no key entry. keyStore stays loaded but the key spec is
      // left unchanged.
      if (key == null) {
        log.warn("cannot get the AES key from keystore~!");
        return;
      }

      // The encoded bytes are rewrapped as an AES spec; the log then shows, for example, AES:16
      // for a 128-bit key.
      SecretKeySpec sks = new SecretKeySpec(key.getEncoded(), "AES");
      CipherUtil.setAesSecretKeySpec(sks);
      if (log.isInfoEnabled()) { log.info("initialized successfully - " + sks.getAlgorithm() + ":" + sks.getEncoded().length); }
    }
    catch (Exception e) {
      log.error("Failed to initialize CipherUtil", e);
      keyStore = null;
    }
    finally {
      try {
        ksInput.close();
      }
      catch(Exception e) {
        log.warn("close inputstream failed.", e);
      }
    }
  }

  /**
   * Reads the outer bundle through the thread context loader, returning null when the resource is
   * absent or cannot be read.
   */
  private static ResourceBundle getKeystoreProperty() {
    InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream(URI);
    if (input == null) {
      return null;
    }

    try {
      ResourceBundle rb = new PropertyResourceBundle(input);
      input.close();
      return rb;
    }
    catch (IOException ie) {
      log.error("failed to get property - " + URI, ie);
      return null;
    }
  }

/**
 * <p>encrypt </p>
 * @param data
 * @param algrithm
 */
  public static byte[] encrypt(byte[] data, ALGORITHM algrithm) {
    // A fresh Cipher is built per call, so no cipher state is shared between threads. Provider
    // errors, including a missing key or IV, are wrapped in CipherProcessingException. Any other
    // algorithm value, null included, reaches the unsupported-algorithm throw.
    try {
      if (ALGORITHM.AES == algrithm) {
        Cipher c = Cipher.getInstance(CIPHER_AES);
        IvParameterSpec iv = new IvParameterSpec(ivArray);
        c.init(Cipher.ENCRYPT_MODE, getAesSecretKeySpec(), iv);
        return c.doFinal(data);
      }
    }
    catch (Exception e) {
      throw new CipherProcessingException(e);
    }
    throw new CipherProcessingException(algrithm + " is not supported~!");
  }

/**
 * <p>decrypt </p>
 * @param data
 * @param algrithm
 */
  public static byte[] decrypt(byte[] data, ALGORITHM algrithm) {
    // Decryption with the wrong key or IV, or altered ciphertext, typically fails the padding
    // check and surfaces as CipherProcessingException.
    try {
      if (ALGORITHM.AES == algrithm) {
        Cipher c = Cipher.getInstance(CIPHER_AES);
        IvParameterSpec iv = new IvParameterSpec(ivArray);
        c.init(Cipher.DECRYPT_MODE, getAesSecretKeySpec(), iv);
        return c.doFinal(data);
      }
    }
    catch (Exception e) {
      throw new CipherProcessingException(e);
    }
    throw new CipherProcessingException(algrithm + " is not supported~!");
  }

  /**
   * Loads a class by name and invokes its static decode(String) through MethodUtils. If that class
   * is absent, init's catch logs the error and stops initialization.
   */
  @SuppressWarnings("unchecked")
  private static String decryptPropertyEntry(String str) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    Class clz = Class.forName("com.ibm.ISecurityUtilityImpl.PasswordUtil");
    return (String) MethodUtils.invokeStaticMethod(clz, "decode", str);
  }

/**
 * <p>encryptAES </p>
 * @param str
 */
  public static String encryptAES(String str) {
    // Null passes through. Otherwise the text is encoded with the platform default charset,
    // encrypted, and rendered through StringUtil.asHex.
    if (str == null) return null;
    return StringUtil.asHex(encrypt(str.getBytes(), ALGORITHM.AES));
  }

/**
 * <p>decryptAES </p>
 * @param str
 */
  public static String decryptAES(String str) {
    // Mirrors encryptAES: the hex is turned back into bytes, decrypted, and decoded with the
    // default charset, so both sides need the same default charset.
    if (str == null) return null;
    return new String(decrypt(StringUtil.hexStringToByteArray(str), ALGORITHM.AES));
  }

  protected static SecretKeySpec getAesSecretKeySpec() {
    return aesSecretKeySpec;
  }

  protected static void setAesSecretKeySpec(SecretKeySpec aesSecretKeySpec) {
    CipherUtil.aesSecretKeySpec = aesSecretKeySpec;
  }

  public static KeyStore getKeyStore() {
    return keyStore;
  }

  public static class CipherProcessingException extends SystemException {

    private static final long serialVersionUID = -2491749473141564634L;

/**
 * <p>CipherProcessingException </p>
 * @param t
 */
    public CipherProcessingException(Throwable t) {
      super(t);
    }

/**
 * <p>CipherProcessingException </p>
 * @param msg
 */
    public CipherProcessingException(String msg) {
      super(msg);
    }

  }

}
