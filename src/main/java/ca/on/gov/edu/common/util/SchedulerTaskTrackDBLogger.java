/*
 * Records one row per scheduler task run in a tracking table, holding application, task, process
 * type, start time, total, status code, details and user, with a sequence key and database
 * timestamps. As with the fatal-error logger, the setters supply the data source, schema, table
 * and sequence, and empty table or sequence names fall back to defaults. Any failure during the
 * insert is logged and rethrown as SystemException, and the connection is closed in every case.
 */
package ca.on.gov.edu.common.util;

import ca.on.gov.edu.common.exception.SystemException;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SchedulerTaskTrackDBLogger {

	private static Log log = LogFactory.getLog(SchedulerTaskTrackDBLogger.class);
	private DataSource dbDatasource;
	private String schemaName;
	private String tableName;
	private String sequenceName;

	/**
	 * Used only when the configured table or sequence name is empty.
	 */
	private static final String DEFAILT_TABLE_NAME = "SCHEDULER_TASK_TRACK";
	private static final String DEFAILT_SEQ_NAME = "SCHEDULER_TASK_TRACK_ID_SEQ";

	/**
	 * processStartTime and processDetails must not be null; either one raises a
	 * NullPointerException inside the try, which reaches the caller as SystemException.
	 */
	public void logDB(String appName, String taskName, String processTypeCode, Date processStartTime, long processTotal, String taskTrackStatusCode,
			String processDetails, String user) throws SystemException {

		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = getDbDatasource().getConnection();

			String tableName = getTableName();
			if (StringUtil.isEmpty(tableName)) {
				tableName = DEFAILT_TABLE_NAME;
			}
			String sequenceName = getSequenceName();
			if (StringUtil.isEmpty(sequenceName)) {
				sequenceName = DEFAILT_SEQ_NAME;
			}

			StringBuffer sb = new StringBuffer();
			// Identifiers are joined into the SQL text, so with schema "APP" and defaults the
			// statement starts "insert into APP.SCHEDULER_TASK_TRACK".
			sb.append("insert into ").append(schemaName).append(".").append(tableName);
			sb.append(" (").append("SCHEDULER_TASK_TRACK_ID").append(", APP_NAME").append(", TASK_NAME").append(", PROCESS_TYPE_CODE")
					.append(", PROCESS_START_TIMESTAMP").append(", PROCESS_TOTAL").append(", TASK_TRACK_STATUS_CODE").append(", PROCESS_DETAILS")
					.append(", CREATED_BY").append(", CREATED_DATE").append(", LAST_MODIFIED_BY").append(", LAST_MODIFIED_DATE").append(") values(");
			sb.append(schemaName).append(".").append(sequenceName).append(".nextval");
			// Eight placeholders come before CREATED_DATE and a ninth, LAST_MODIFIED_BY, comes
			// between the two SYSTIMESTAMP values.
			sb.append(", ?, ?, ?, ?, ?, ?, ?, ?, SYSTIMESTAMP,?, SYSTIMESTAMP)");

			String insertSql = sb.toString();

			if (log.isDebugEnabled()) {
				log.debug(insertSql);
			}
			stmt = conn.prepareStatement(insertSql);
			// One-based parameter index; the bind order below must follow the column list, and the
			// start time is bound as a Timestamp so its time of day is kept.
			int m = 1;

			// APP_NAME
			stmt.setString(m++, appName);
			// TASK_NAME
			stmt.setString(m++, taskName);
			// PROCESS_TYPE_CODE
			stmt.setString(m++, processTypeCode);
			// PROCESS_START_TIMESTAMP
			stmt.setTimestamp(m++, new Timestamp(processStartTime.getTime()));
			// PROCESS_TOTAL
			stmt.setLong(m++, processTotal);
			// TASK_TRACK_STATUS_CODE
			stmt.setString(m++, taskTrackStatusCode);
			// PROCESS_DETAILS
			stmt.setCharacterStream(m++, new StringReader(processDetails), processDetails.length());

			// CREATED_BY, LAST_MODIFIED_BY
			stmt.setString(m++, user);
			// The same user fills both CREATED_BY and LAST_MODIFIED_BY, the eighth and ninth
			// placeholders.
			stmt.setString(m++, user);

			boolean flag = stmt.execute();
			if (log.isDebugEnabled()) {
				log.debug("stmt.execute() = " + flag);
			}

		} catch (Exception e) {
			log.error("log error to DB failed - ", e);

			// Unlike FatalErrorDBLogger, the failure reaches the caller, wrapped in
			// SystemException, after the finally block has closed the resources.
			throw new SystemException(e);
		} finally {
			close(stmt, conn);
		}
	}

	/**
	 * Catches any Exception on close, and closes the statement before the connection so that one
	 * failure does not skip the other.
	 */
	private static void close(Statement stmt, Connection conn) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception e) {
				log.warn("failed to close stmt.", e);
			}
		}

		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {
				log.warn("failed to close conn.", e);
			}
		}

	}

	public DataSource getDbDatasource() {
		return dbDatasource;
	}

	public void setDbDatasource(DataSource dbDatasource) {
		this.dbDatasource = dbDatasource;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getSequenceName() {
		return sequenceName;
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

}
