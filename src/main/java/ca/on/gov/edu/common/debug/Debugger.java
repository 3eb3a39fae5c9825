/*
 * Turns an object into java.beans.XMLEncoder output held in memory. It either logs that output at
 * debug level or returns it. The platform default charset is used to turn the bytes into a String.
 */
package ca.on.gov.edu.common.debug;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * A general debugger utility such as get pretty print of object.
 * <p>
 */
public class Debugger {

    private static Log log = LogFactory.getLog(Debugger.class);

    /**
     * Encoding happens even when debug logging is off, since the level is not checked first.
     */
    public static void dumpObject(Object obj){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XMLEncoder out = new XMLEncoder(
                new BufferedOutputStream(bos));
        out.writeObject(obj);
        // close() flushes the buffered stream and ends the XML document, so it must come before
        // reading bos.
        out.close();
        log.debug(bos.toString());
    }

    public static String dumpObjectToString(Object obj){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XMLEncoder out = new XMLEncoder(
                new BufferedOutputStream(bos));
        out.writeObject(obj);
        out.close();
        return bos.toString();
    }
}
