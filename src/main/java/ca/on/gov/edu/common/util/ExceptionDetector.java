package ca.on.gov.edu.common.util;

import java.util.Collection;
import java.util.HashSet;

/**
 * <p>Wrapped exception detector</p>
 * 
 */
public class ExceptionDetector {

	/**
	 * <p>Detect whether an exception or any of its causes is an instance of an expected class</p>
	 * 
	 * @param t : the exception  
	 * @param clz : the expected exception class
     * @return true if the exception or one of its causes is an instance of clz
	 */
    public <T> boolean isCausedBy(Throwable t, Class<T> clz) {
        return isCausedBy(t, clz, new HashSet<Throwable>());
    }	
    
    // history guards against loops in the cause chain
	private <T> boolean isCausedBy(Throwable t, Class<T> clz, Collection<Throwable> history) {
		
		if (t == null) {
			return false;
		}
		
		if (history.contains(t)) {
			return false;
		}
		
		history.add(t);
		
		if (clz.isInstance(t)) {
			return true;
		}
		
		return isCausedBy(t.getCause(), clz, history);
	}
	
}
