/*
 * Wraps Spring's iBATIS template to stamp creator and modifier fields on parameter objects, record
 * deletions, tag delete sessions with the caller, and warn about large query results. Insert
 * stamps Creatable and Auditable parameters, and update stamps Auditable ones. Delete stamps,
 * writes an optional audit row, then runs the delete with the database session identifier set to
 * the caller id and cleared afterwards. Both queryForList forms log a warning when a result
 * reaches WARNING_THRESHOLD rows.
 */
package ca.on.gov.edu.common.persistence.dao;

import ca.on.gov.edu.common.exception.SystemException;
import ca.on.gov.edu.common.persistence.model.Auditable;
import ca.on.gov.edu.common.persistence.model.Creatable;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * Spring jdbc template.
 * (Identify client identifier)
 *
 */
public class SqlMapClientAuditableTemplate extends SqlMapClientTemplate {

    /**
     * The threshold is inclusive: a list of 50 rows logs a warning and 49 does not. Results from
     * queryForMap and queryWithRowHandler are not checked.
     */
    private static final int WARNING_THRESHOLD = 50;

    private static Log log = LogFactory.getLog(SqlMapClientAuditableTemplate.class);

    /**
     * Insert statement used for deletion audit rows. When it is null or empty, deletes are not
     * audited.
     */
    private String auditStatementName;

    /**
     * {@inheritDoc}
     */
    @Override
    public Object insert(String statementName, Object parameterObject) {

        String lastModifiedBy = null;
        Date lastModifiedDate = null;

        if (parameterObject instanceof Creatable) {
            lastModifiedBy = UserCredentialHelper.getCallerId();
            lastModifiedDate = new Date();
            Creatable creatable = (Creatable) parameterObject;
            creatable.setCreatedBy(lastModifiedBy);
            creatable.setCreatedDate(lastModifiedDate);
        }

        // An object that is both Creatable and Auditable reuses the caller id and Date chosen
        // above, so its created and last-modified values match exactly.
        if (parameterObject instanceof Auditable) {

            if (null == lastModifiedBy) {
                lastModifiedBy = UserCredentialHelper.getCallerId();
            }

            if (null == lastModifiedDate) {
                lastModifiedDate = new Date();
            }

            Auditable auditable = (Auditable) parameterObject;
            auditable.setLastModifiedBy(lastModifiedBy);
            auditable.setLastModifiedDate(lastModifiedDate);
        }
        return super.insert(statementName, parameterObject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(String statementName, Object parameterObject) {
        // Update stamps only the Auditable fields; Creatable fields are left as they were.
        this.fillAuditData(parameterObject);
        return super.update(statementName, parameterObject);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(String statementName, Object parameterObject) {
        this.fillAuditData(parameterObject);
        // The audit row is inserted before the delete runs, and through the parent insert, so it
        // gets no stamping from this class's insert override.
        this.auditDeleting(statementName, parameterObject);
        Connection connection = null;
        try {
            // DataSourceUtils returns the connection bound to the current Spring transaction when
            // there is one. That is what lets the identifier set here apply to the session the
            // delete runs on.
            connection = DataSourceUtils.getConnection(this.getDataSource());
            prepareClientIdentifierConnection(connection, UserCredentialHelper.getCallerId());
            return super.delete(statementName, parameterObject);
        } finally {
            try {
                // The identifier is reset to NULL so a pooled connection does not keep the caller
                // id. The nested finally still releases the connection if that reset throws.
                prepareClientIdentifierConnection(connection, null);
            } finally {
                if (connection != null) {
                    DataSourceUtils.releaseConnection(connection, this.getDataSource());
                }
            }
        }
    }

    @Override
    public List queryForList(String statementName, Object parameterObject) throws DataAccessException {
        List result = super.queryForList(statementName, parameterObject);
        if ((result != null) && (result.size() >= WARNING_THRESHOLD)) {
            if (log.isWarnEnabled()) {
                log.warn(new StringBuilder().append("SQL statementName - [").append(statementName).append(
                    "] returns ").append(result.size()).append(" records.").toString());
            }
        }
        return result;
    }

    @Override
    public List queryForList(String statementName, Object parameterObject, int skipResults, int maxResults)
        throws DataAccessException {
        List result = super.queryForList(statementName, parameterObject, skipResults, maxResults);
        if ((result != null) && (result.size() >= WARNING_THRESHOLD)) {
            if (log.isWarnEnabled()) {
                log.warn(new StringBuilder().append("SQL statementName - [").append(statementName).append(
                    "][skipResults=").append(skipResults).append("][maxResults=").append(maxResults).append(
                    "] returns ").append(result.size()).append(" records.").toString());
            }
        }
        return result;
    }

    /**
     * Set the client identifier to the connection.
     * For Oracle
     * @param con the database connection.
     * @param clientIdentifier the client identifier.
     */
    private void prepareClientIdentifierConnection(Connection con, String clientIdentifier) {
        // A null connection, as when getConnection failed, makes this call a logged no-op.
        if (con == null) {
            if (log.isDebugEnabled()) {
                log.debug("connect is null, abort~!");
            }
            return;
        }

        String id;
            // Single quotes are doubled to keep the value a valid SQL literal, e.g. ab'c becomes
            // 'ab''c'. A null identifier becomes the keyword NULL, which clears the identifier.
            if (clientIdentifier != null) {
                id = new StringBuilder().
                    append("'").append(StringUtils.replace(clientIdentifier, "'", "''")).append("'").toString();
            } else {
                id = "NULL";
            }
        // Calls Oracle's DBMS_SESSION.SET_IDENTIFIER, which sets the session's client identifier.
        String sql = "{ call DBMS_SESSION.SET_IDENTIFIER(" + id + ") }";
        CallableStatement statement = null;
        try {
            statement = con.prepareCall(sql);
            statement.execute();
        } catch (SQLException e) {
            // A failed call surfaces as the unchecked SystemException, while a failure to close
            // the statement is only logged.
            throw new SystemException("failed to call " + sql, e);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                    log.warn("failed to close the statement.", e);
                }
            }
        }
    }

    /**
     * fill audit data.
     * @param parameterObject parameterObject.
     */
    private void fillAuditData(Object parameterObject) {
        if (parameterObject instanceof Auditable) {
            Auditable auditable = (Auditable) parameterObject;
            auditable.setLastModifiedBy(UserCredentialHelper.getCallerId());
            auditable.setLastModifiedDate(new Date());
        }
    }

    /**
     * audit deleting.
     * @param statementName statementName.
     * @param parameterObject parameterObject.
     */
    private void auditDeleting(String statementName, Object parameterObject) {
        if (!StringUtils.isEmpty(auditStatementName)) {
            Map<Object, Object> param = new HashMap<Object, Object>();
            // The audit row holds only the caller, a time and the statement name, not the deleted
            // parameter.
            param.put("lastModifiedBy", UserCredentialHelper.getCallerId());
            param.put("lastModifiedDate", new Date());
            param.put("statementName", statementName);
            super.insert(auditStatementName, param);
        }
    }

    /**
     * @return Returns the auditStatementName.
     */
    public String getAuditStatementName() {
        return auditStatementName;
    }

    /**
     * @param auditStatementName The auditStatementName to set.
     */
    public void setAuditStatementName(String auditStatementName) {
        this.auditStatementName = auditStatementName;
    }
}
