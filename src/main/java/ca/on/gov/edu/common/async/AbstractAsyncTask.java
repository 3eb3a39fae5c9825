/*
 * Base for background tasks whose outcome is written to a task-tracking table. When the bean is
 * constructed, init() records the current caller id and draws a new track id from the
 * AsyncTaskDBLogger bean. Later, execute() may run on another thread through @Async. It
 * re-establishes that caller with runAs, calls the subclass's perform(), then logs success or
 * failure under the same track id. Subclasses supply perform() and may override the success and
 * failure hooks and the security switch.
 */
package ca.on.gov.edu.common.async;

import ca.on.gov.edu.common.exception.SystemException;
import ca.on.gov.edu.common.util.FatalErrorDBLoggerHelper;
import ca.on.gov.edu.common.util.SpringApplicationContext;
import ca.on.gov.edu.common.util.StringUtil;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.scheduling.annotation.Async;

public abstract class AbstractAsyncTask  {

    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Stays null when the security context is disabled or the caller is reported as
     * "UNAUTHENTICATED".
     */
    private String callerId;

    /**
     * Assigned once in init() from the database sequence, and used for both the success and the
     * failure row.
     */
    private Long taskTrackId;

    // looked up from the Spring context in init()
    private AsyncTaskDBLogger asyncTaskDBLogger;

    private static final String BEAN_NAME_ASYNCTASKDBLOGGER = "asyncTaskDBLogger";

    /**
     * Runs on the thread that creates the bean, so the caller id reflects that thread's user, not
     * the thread that later runs execute(). It fails with SystemException if no asyncTaskDBLogger
     * bean exists.
     */
    @PostConstruct
    public void init() {
        if (!isSecurityContextDisabled()) {
            callerId = UserCredentialHelper.getCallerId();
            if ("UNAUTHENTICATED".equalsIgnoreCase(callerId)) {
                callerId = null;
            }
        }
        if (SpringApplicationContext
            .containsBean(BEAN_NAME_ASYNCTASKDBLOGGER)) {
            asyncTaskDBLogger = (AsyncTaskDBLogger) SpringApplicationContext
                .getBean(BEAN_NAME_ASYNCTASKDBLOGGER);
            this.taskTrackId = asyncTaskDBLogger.getTaskTrackId();

            if (log.isDebugEnabled()) {
                log.debug("callerId = " + callerId);
                log.debug("taskTrackId = " + this.taskTrackId);
            }
        } else {
            throw new SystemException(
                "cannot find asyncTaskDBLogger in spring context~!");
        }

    }

    /**
     * runAs is applied only for a non-empty callerId, but removeRunAs runs in finally whenever
     * security is enabled, even if runAs was skipped.
     */
    @Async
    public void execute() {

        if (log.isDebugEnabled()) {
            log.debug("executing ...");
        }

        try {
            if (!isSecurityContextDisabled() && !StringUtil.isEmpty(callerId)) {
                UserCredentialHelper.runAs(callerId);
            }
            if (log.isDebugEnabled()) {
                log.debug("run as " + callerId);
            }
            perform();

            // postSuccessHandle sits inside the try, so a RuntimeException from it is also
            // recorded as a failure, after a success row was already requested.
            asyncTaskDBLogger.logTaskSuccessResult(this.taskTrackId, callerId);
            postSuccessHandle();

        } catch (RuntimeException ex) {
            log.fatal("failed~!", ex);
            // The same incident id links the failed TASK_TRACK row to the exception log entry.
            String incidentId = FatalErrorDBLoggerHelper.generateIncidentId();
            this.asyncTaskDBLogger
                .logExpToDb(this.taskTrackId, incidentId, ToStringBuilder.reflectionToString(this), ex, callerId);
            postExceptionHandle(ex);
        } finally {
            if (!isSecurityContextDisabled()) {
                UserCredentialHelper.removeRunAs();
            }
            if (log.isDebugEnabled()) {
                log.debug("remove runAs " + callerId);
            }
        }
    }

    protected abstract void perform();

    protected void postSuccessHandle() {
        if (log.isDebugEnabled()) {
            log.debug("postSuccessHandle ...");
        }
    }

    protected void postExceptionHandle(RuntimeException ex) {
        if (log.isDebugEnabled()) {
            log.debug("postExceptionHandle ...");
        }
        throw ex;
    }

    /**
     * Returning true skips capturing the caller in init() and the runAs/removeRunAs calls in
     * execute().
     */
    protected boolean isSecurityContextDisabled() {
        return false;
    }

    public Long getTaskTrackId() {
        return taskTrackId;
    }

    public void setTaskTrackId(Long taskTrackId) {
        this.taskTrackId = taskTrackId;
    }

}
