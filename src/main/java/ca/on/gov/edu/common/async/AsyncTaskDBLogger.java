/*
 * Writes the status of background tasks to a TASK_TRACK table in a configurable schema through a
 * JdbcTemplate. A caller first takes a new id from the TASK_TRACK_ID_SEQ sequence, then reports
 * either success, or failure with an incident id. Each report is handed to its own single-thread
 * executor and returns at once. Database errors inside a report are only logged, never thrown
 * back. Failure reports also write the exception through FatalErrorDBLoggerHelper while running as
 * the original caller.
 */
package ca.on.gov.edu.common.async;

import ca.on.gov.edu.common.util.FatalErrorDBLoggerHelper;
import ca.on.gov.edu.common.util.SpringApplicationContext;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class AsyncTaskDBLogger {

    private static final Log log = LogFactory
        .getLog(AsyncTaskDBLogger.class);

    private JdbcTemplate jdbcTemplate;
    /**
     * Prefixed to both the sequence and the table name, so it must be set before any call.
     */
    private String schemaName;

    /**
     * Stored in TASK_TRACK_STATUS_CODE.
     */
    public static final String TASK_STATUS_SUCCESS = "S";
    public static final String TASK_STATUS_FAIL = "F";

    /**
     * Each call consumes one sequence value with a select from dual. The row mapper reads column 1
     * as a long, so the result is never null for a returned row.
     */
    public Long getTaskTrackId() {
        String sql = "select " + schemaName + ".TASK_TRACK_ID_SEQ.nextval from dual";
        return this.jdbcTemplate.queryForObject(sql, new Object[] {}, new RowMapper<Long>(){

            @Override
            public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
                return rs.getLong(1);
            }
        });
    }

    /**
     * Inserts one row per report. The application name comes from the Spring context, and the
     * modified date is taken when the insert runs, not when the task finished.
     */
    private void logTaskResult(Long taskTrackId, String status, String incidentId, String callerId) {
        String sql = "insert into "+ schemaName + ".TASK_TRACK (TASK_TRACK_ID, TASK_TRACK_STATUS_CODE, APP_NAME, INCIDENT_ID, LAST_MODIFIED_BY, LAST_MODIFIED_DATE) VALUES (?, ?, ?, ?, ?, ?)";
        Object[] params = new Object[] {taskTrackId, status, SpringApplicationContext.retrieveAppIdentifer(), incidentId, callerId, new Date()};
        if (log.isDebugEnabled()){
            log.debug("sql = "+sql);
            log.debug(ToStringBuilder.reflectionToString(params));
        }
        this.jdbcTemplate.update(sql, params);

    }

    /**
     * A new one-thread pool is created per call. shutdown() lets the queued insert finish and then
     * ends the pool, so the caller never waits for or sees the result.
     */
    public void logTaskSuccessResult(final Long taskTrackId, final String callerId) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new Runnable(){

            @Override
            public void run() {
                try {
                    logTaskResult(taskTrackId, TASK_STATUS_SUCCESS, null, callerId);
                } catch (Exception ex) {
                    log.fatal("failed to log task result into DB~!", ex);
                }
            }

        });
        executor.shutdown();
    }

    /**
     * Same fire-and-forget pattern. runAs is applied inside the worker thread, because that thread
     * does not run as the caller by itself, and is removed in finally.
     */
    public void logExpToDb(final Long taskTrackId, final String incidentId, final String requestMapValues, final Exception cause, final String callerId) {

        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (callerId!=null) {
                    UserCredentialHelper.runAs(callerId);
                }
                try {
                    // Both writes share one try, so if the TASK_TRACK insert fails, the exception
                    // log entry is not written either.
                    logTaskResult(taskTrackId, TASK_STATUS_FAIL, incidentId, callerId);
                    FatalErrorDBLoggerHelper.logExpToDb(incidentId, requestMapValues, cause);
                } catch (Exception ex) {
                    log.fatal("failed to log exception into DB~!", ex);
                } finally {
                    if (callerId!=null) {
                        UserCredentialHelper.removeRunAs();
                    }
                }
            }
        });
        executor.shutdown();
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }
}
