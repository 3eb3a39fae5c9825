/*
 * Writes one row per failure into a database log table, holding incident id, node, server host
 * name, client IP, application id, stack trace, request data and caller id, with a
 * sequence-generated key and a database timestamp. The data source, schema, table and sequence are
 * set through the setters before log is called. An empty table or sequence name falls back to a
 * fixed default, but the schema has none. Each call opens and closes its own connection, and any
 * exception during the insert is logged instead of reaching the caller.
 */
package ca.on.gov.edu.common.util;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FatalErrorDBLogger {

	private static Log log = LogFactory.getLog(FatalErrorDBLogger.class);
	private DataSource dbDatasource;
	private String schemaName;
	private String tableName;
	private String sequenceName;
	
	/**
	 * Used only when the configured table or sequence name is empty according to
	 * StringUtil.isEmpty.
	 */
	private static final String DEFAILT_TABLE_NAME = "OSAP_LOG";
	private static final String DEFAILT_SEQ_NAME = "SEQ_OSAP_LOG_ID";

	public void log(String incidentId, Throwable exc, String clientIp, String appIdentifier, String requestMap) {

		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			// If no data source was set, this call throws a NullPointerException, which the catch
			// below logs like any other failure.
			conn = getDbDatasource().getConnection();		
			
			String tableName = getTableName();
			if(StringUtil.isEmpty(tableName)){
				tableName = DEFAILT_TABLE_NAME;
			}
			String sequenceName = getSequenceName();
			if(StringUtil.isEmpty(sequenceName)){
				sequenceName = DEFAILT_SEQ_NAME;
			}
			
			StringBuffer sb = new StringBuffer();
			// Schema, table and sequence names are joined into the SQL text rather than bound, so
			// with schema "APP" and no table set the statement starts "insert into APP.OSAP_LOG".
			sb.append("insert into ").append(schemaName).append(".").append(tableName);
			sb.append(" (")
				.append("LOG_ID")
				.append(", INCIDENT_ID")
				.append(", NODE_NAME")
				.append(", SERVER_IP")
				.append(", CLIENT_IP")
				.append(", APP_IDENTIFIER")
				.append(", EXP_TYPE")
				.append(", EXP_STACK_TRACE")
				.append(", REQUEST_MAP")
				.append(", LAST_MODIFIED_BY")
				.append(", LAST_MODIFIED_DATE")
				.append(") values(");
			// The key comes from the sequence's nextval and the last column from SYSTIMESTAMP,
			// leaving nine placeholders that the binds below fill in column order.
			sb.append(schemaName).append(".").append(sequenceName).append(".nextval");
			sb.append(", ?, ?, ?, ?, ?, ?, ?, ?, ?, SYSTIMESTAMP)");

			String insertSql = sb.toString();

			if (log.isDebugEnabled()) {
				log.debug(insertSql);
			}
			stmt = conn.prepareStatement(insertSql);
			// One-based JDBC parameter index, advanced after each bind; the order of binds must
			// follow the column list above.
			int m = 1;
			
			// INCIDENT_ID
			stmt.setString(m++, incidentId);
			// NODE_NAME
			stmt.setString(m++, EnvironmentUtil.getNodeName());
			// SERVER_IP
			stmt.setString(m++, this.getInetHostName());
			// CLIENT_IP
			stmt.setString(m++, clientIp);
			
			// APP_IDENTIFIER
			stmt.setString(m++, appIdentifier);

			// EXP_TYPE
			stmt.setString(m++, "E");
			// EXP_STACK_TRACE
			String stackTrace = StringUtil.stackToString(exc);
			// The stack trace is bound as a character stream whose length is its count of chars,
			// not as a plain string.
			stmt.setCharacterStream(m++, new StringReader(stackTrace), stackTrace.length());
			// REQUEST_MAP
			String tmpRequestMap = requestMap;
			// The stream bind needs a length, so a null request map is stored as an empty string.
			if(tmpRequestMap == null){
				tmpRequestMap = "";
			}
			stmt.setCharacterStream(m++, new StringReader(tmpRequestMap), tmpRequestMap.length());
			
			// The ninth and last placeholder, LAST_MODIFIED_BY.
			stmt.setString(m++, UserCredentialHelper.getCallerId());

			// For an insert, JDBC execute returns false because the first result is an update
			// count, so the debug line normally shows false.
			boolean flag = stmt.execute();
			if (log.isDebugEnabled()) {
				log.debug("stmt.execute() = " + flag);
			}

		} catch (Exception e) {
			// The failure goes only to the application log; the caller gets no signal that the row
			// was not written.
			log.error("log error to DB failed - ", e);
		} finally {
			// Runs on success and failure alike; either argument may still be null if
			// getConnection or prepareStatement threw.
			close(stmt, conn);
		}
	}

	/**
	 * Supplies the SERVER_IP column with the local host name; when it cannot be resolved the error
	 * is logged and null is stored instead of stopping the insert.
	 */
	private String getInetHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			log.fatal("Cannot get local server name - ", e);
			return null;
		}
	}

	/**
	 * Closes the statement before the connection, each in its own try, so a failure closing the
	 * statement still lets the connection be closed.
	 */
	private static void close(Statement stmt, Connection conn) {
		if(stmt != null){
			try {
				stmt.close();
			}
			catch (SQLException e) {
				log.warn("failed to close stmt.", e);
			}
		}
		
		if(conn != null){
			try {
				conn.close();
			}
			catch (SQLException e) {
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
