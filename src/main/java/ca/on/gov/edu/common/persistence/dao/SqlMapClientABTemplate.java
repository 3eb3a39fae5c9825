/*
 * Extends the auditing template so that each insert and query merges the cached sync table names
 * into its Map parameter before the statement runs, letting mapped statements refer to them as
 * ordinary parameters. The query overrides route their parameter through getParameterObject, while
 * insert does its own Map check. Update and delete are not overridden, so their parameters receive
 * no table names. The loader must be set before any insert, or any query whose parameter is a Map
 * or null.
 */
package ca.on.gov.edu.common.persistence.dao;

import ca.on.gov.edu.common.SyncTableNameCacheLoader;

import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * Append syncTableNames into the parameter map.
 *
 */
public class SqlMapClientABTemplate extends SqlMapClientAuditableTemplate {

    /**
     * getTableNames is called on every insert and query; the names are never stored in this class.
     */
    private SyncTableNameCacheLoader syncTableNameCacheLoader;

    /**
     * {@inheritDoc}
     */
    @Override
    public Object insert(String statementName, Object parameterObject) throws DataAccessException {
        // Unlike the query methods, insert passes a null parameter through unchanged, so a null
        // insert gets no table names.
        if (parameterObject instanceof Map) {
            ((Map) parameterObject).putAll(syncTableNameCacheLoader.getTableNames());
        }
        return super.insert(statementName, parameterObject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object queryForObject(String statementName, Object parameterObject) throws DataAccessException {
        // Each query override only swaps in the enriched parameter and defers to the parent, which
        // adds the large-result warning for the queryForList forms.
        return super.queryForObject(statementName, this.getParameterObject(parameterObject));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object queryForObject(String statementName, Object parameterObject, Object resultObject)
                                                    throws DataAccessException {
        return super.queryForObject(statementName, this.getParameterObject(parameterObject), resultObject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List queryForList(String statementName, Object parameterObject) throws DataAccessException {
        return super.queryForList(statementName, this.getParameterObject(parameterObject));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List queryForList(String statementName, Object parameterObject, int skipResults, int maxResults)
                                                    throws DataAccessException {
        return super.queryForList(statementName, this.getParameterObject(parameterObject), skipResults, maxResults);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void queryWithRowHandler(String statementName, Object parameterObject, RowHandler rowHandler)
                                                    throws DataAccessException {
        super.queryWithRowHandler(statementName, this.getParameterObject(parameterObject), rowHandler);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map queryForMap(String statementName, Object parameterObject, String keyProperty)
                                                    throws DataAccessException {
        return super.queryForMap(statementName, this.getParameterObject(parameterObject), keyProperty);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map queryForMap(String statementName, Object parameterObject, String keyProperty, String valueProperty)
                                                    throws DataAccessException {
        return super.queryForMap(statementName, this.getParameterObject(parameterObject), keyProperty, valueProperty);
    }

    /**
     * get parameterObject.
     * @param inputParameterObject new parameterObject.
     * @return new parameterObject.
     */
    private Object getParameterObject(Object inputParameterObject) {
        Object result;

        // A null parameter becomes a new HashMap, so statements called without parameters still
        // receive the table names.
        if (null == inputParameterObject) {
            result = new HashMap<Object, Object>();
        } else {
            result = inputParameterObject;
        }

        // A caller's Map is changed in place, and any key it shares with the table names is
        // overwritten. Non-Map beans pass through untouched.
        if (result instanceof Map) {
            ((Map) result).putAll(syncTableNameCacheLoader.getTableNames());
        }

        return result;
    }

    /**
     * @return the syncTableNameCacheLoader
     */
    public SyncTableNameCacheLoader getSyncTableNameCacheLoader() {
        return syncTableNameCacheLoader;
    }

    /**
     * @param syncTableNameCacheLoader the syncTableNameCacheLoader to set
     */
    public void setSyncTableNameCacheLoader(SyncTableNameCacheLoader syncTableNameCacheLoader) {
        this.syncTableNameCacheLoader = syncTableNameCacheLoader;
    }
}
