package ca.on.gov.edu.common.persistence.dao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * Base data access object delegating to the sqlMapClientTemplate.
 */
public class BaseDAO extends SqlMapClientDaoSupport {
    /**
     * The logger.
     */
    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Method "queryForList" in sqlMapClientTemplate.
     * @param statementName statementName
     * @param parameterObject parameterObject
     * @param <T> T
     * @return List<T> List<T>
     */
    @SuppressWarnings("unchecked")
    protected <T> List<T> queryForList(String statementName, Object parameterObject) {
        // The cast is unchecked; a wrong element type only fails with ClassCastException where an
        // element is used.
        return (List<T>) getSqlMapClientTemplate().queryForList(statementName, parameterObject);
    }

    /**
     * Method "queryForList" in sqlMapClientTemplate.
     * @param statementName statementName
     * @param <T> T
     * @return List<T> List<T>
     */
    @SuppressWarnings("unchecked")
    protected <T> List<T> queryForList(String statementName) {
        // Passes a null parameter; how null is treated depends on the injected template.
        return (List<T>) getSqlMapClientTemplate().queryForList(statementName, null);
    }

    /**
     * Method "queryForObject" in sqlMapClientTemplate.
     * @param statementName statementName
     * @param <T> T
     * @return T T
     */
    protected <T> T queryForObject(String statementName) {
        return queryForObject(statementName, null);
    }


    /**
     * Method "queryForObject" in sqlMapClientTemplate.
     * @param statementName statementName
     * @param parameterObject parameterObject
     * @param <T> T
     * @return T T
     */
    @SuppressWarnings("unchecked")
    protected <T> T queryForObject(String statementName, Object parameterObject) {
        // Unchecked cast: a mismatched result type fails at the caller's assignment, not here.
        return (T) getSqlMapClientTemplate().queryForObject(statementName, parameterObject);
    }

    /**
     * The method "delete" configured in sqlMapClientTemplate.
     * @param statementName statementName
     * @param parameterObject parameterObject
     * @return Number of records deleted.
     */
    protected int delete(String statementName, Object parameterObject) {
        // Goes through whichever template is injected, so audit stamping depends on that
        // template's class. Returns the number of rows deleted, 0 when none matched.
        return getSqlMapClientTemplate().delete(statementName, parameterObject);
    }

    /**
     * @param statementName statementName
     * @param parameterObject parameterObject
     * @return Number of records updated.
     */
    protected int update(String statementName, Object parameterObject) {
        return getSqlMapClientTemplate().update(statementName, parameterObject);
    }
}
