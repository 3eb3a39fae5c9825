package ca.on.gov.edu.common.util;

/** Execution Environment Utilities
 *
 */
public class EnvironmentUtil {

   private static String cachedNodeName = null;

   /** Return the node name of current WAS instance */
   public static String getNodeName() {
            if (cachedNodeName == null) {
               cachedNodeName = System.getenv("WAS_NODE");
            }
            return cachedNodeName;
   }
}
