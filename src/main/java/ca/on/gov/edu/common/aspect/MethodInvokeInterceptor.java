/*
 * Wraps an intercepted AspectJ call given as a ProceedingJoinPoint. It runs the call through
 * proceed() and logs its target, signature, result and elapsed time at debug level. Any Exception
 * it throws is logged with those details, recorded in the database through
 * FatalErrorDBLoggerHelper, and then rethrown unchanged.
 */
package ca.on.gov.edu.common.aspect;

import ca.on.gov.edu.common.util.FatalErrorDBLoggerHelper;
import ca.on.gov.edu.common.util.SpringApplicationContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;

public class MethodInvokeInterceptor {
    private static Log log=LogFactory.getLog(MethodInvokeInterceptor.class);

    /**
     * Around-advice body: the caller gets exactly what proceed() returns or throws, so wrapping
     * changes no outcome, only logging.
     */
    public Object execute(ProceedingJoinPoint pjp) throws Throwable {
        if (log.isDebugEnabled()) {
            log.debug("start to invoke " + pjp.getTarget());
            log.debug("pjp.getSignature() = " + pjp.getSignature());
        }

        long startTime = System.currentTimeMillis();

        try {
            Object retVal = pjp.proceed();
            if (log.isDebugEnabled()){
                log.debug("finished~! The result is " +retVal);
            }
            return retVal;
        } catch (Exception e) {
            log.error("MethodInvokeInterceptor - ", e);
            if (pjp == null) {
                log.error("MethodInvokeInterceptor - pjp is null~!");
            } else {
                log.error("MethodInvokeInterceptor - pjp.getTarget() = "
                    + pjp.getTarget());
                log.error("MethodInvokeInterceptor - pjp.getSignature() = "
                    + pjp.getSignature());

            }
            // The database record is written before the rethrow, so a failure there replaces the
            // original exception.
            logExpToDb(pjp, e);
            throw e;
        } finally {
            if (log.isDebugEnabled()) {
                long endTime = System.currentTimeMillis();
                log.debug("total time: " + (endTime - startTime));
            }
        }
    }

    /**
     * Builds a context string from the target and signature and passes it with the exception to
     * FatalErrorDBLoggerHelper, returning that helper's result.
     */
    private String logExpToDb(ProceedingJoinPoint pjp, Exception e) {
        String addtionalInfoForLogging;
        if (pjp != null) {
            addtionalInfoForLogging = "MethodInvokeInterceptor - pjp.getTarget() = "
                    + pjp.getTarget()
                    + " \n"
                    + "MethodInvokeInterceptor - pjp.getSignature() = "
                    + pjp.getSignature();
        }else {
            addtionalInfoForLogging="ProceedingJoinPoint is null~!";
        }
        return FatalErrorDBLoggerHelper.logExpToDb(addtionalInfoForLogging, e);
    }

    /**
     * Delegates to SpringApplicationContext.retrieveAppIdentifer() and adds no logic of its own.
     */
    @Deprecated
    public static String determineAppIdentifer(){
        return SpringApplicationContext.retrieveAppIdentifer();
    }
}
