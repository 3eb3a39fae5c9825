/*
 * Buffers rows delivered by an iBATIS row-handler query, stamps audit fields on each one, and
 * passes them to the subclass's batchInsert in groups of batchSize. Callers feed rows through
 * handleRow, then must call handleLastBatch once the query ends so a final partial group is
 * written. getTotalCount reports how many non-null rows were accepted. Failures from stamping or
 * insertion surface as DatabaseErrorException.
 */
package ca.on.gov.edu.common.persistence.dao;

import ca.on.gov.edu.common.exception.DatabaseErrorException;
import ca.on.gov.edu.common.persistence.model.Auditable;
import ca.on.gov.edu.common.persistence.model.Creatable;
import ca.on.gov.edu.common.util.UserCredentialHelper;

import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 *
 * This base class helps to write customized batch-insert RowHandler class.
 *
 */
public abstract class AbstractRowHandler<T> implements RowHandler {

    private List<T> resultList = new ArrayList<T>();

    /**
     * Rows per batch. A value of zero makes the modulo in handleRow throw ArithmeticException,
     * which handleRow then wraps as DatabaseErrorException.
     */
    private int batchSize = 0;

    private int batchCounter = 0;

    private int totalCount = 0;

    private SqlMapClientTemplate sqlMapClientTemplate;

    /**
     * cache the caller identifier.
     */
    protected String callerId;

    /**
     * Default constructor.
     * @param batchSize batch size.
     * @param sqlMapClientTemplate sqlMapClientTemplate.
     */
    public AbstractRowHandler(int batchSize, SqlMapClientTemplate sqlMapClientTemplate) {
        this.batchSize = batchSize;
        this.sqlMapClientTemplate = sqlMapClientTemplate;
        // The caller id is read once here, so every row this handler stamps carries the caller at
        // construction time, not at the time the row arrives.
        callerId = UserCredentialHelper.getCallerId();
    }

    /**
     * @param resultList resultList
     * @param sqlMapClientTemplate sqlMapClientTemplate
     */
    public abstract void batchInsert(List<T> resultList, SqlMapClientTemplate sqlMapClientTemplate);

    /**
     * Returns the resultList.
     *
     * @return the resultList
     */
    public List<T> getResultList() {
        return resultList;
    }

    /**
     * @param resultList the resultList to set
     */
    public void setResultList(List<T> resultList) {
        this.resultList = resultList;
    }

    /**
     * {@inheritDoc}
     */
    public void handleRow(Object row) throws DatabaseErrorException {
        // Null rows are skipped and are not counted in totalCount.
        if (null == row) {
            return;
        }
        @SuppressWarnings("unchecked")
        T t = (T) row;
        try {

            if (t instanceof Auditable) {
                Auditable auditable = (Auditable) t;
                auditable.setLastModifiedBy(callerId);
                auditable.setLastModifiedDate(new Date());
            }

            if (t instanceof Creatable) {
                Creatable creatable = (Creatable) t;
                creatable.setCreatedBy(callerId);
                creatable.setCreatedDate(new Date());
            }

            resultList.add(t);
            // batchCounter mirrors the buffer size. With batchSize 3, rows one and two wait; row
            // three gives 3 % 3 == 0 and triggers the insert; rows four and five stay buffered for
            // handleLastBatch.
            batchCounter = resultList.size();
            totalCount++;
            if (batchCounter % batchSize == 0) {
                batchInsert(resultList, sqlMapClientTemplate);
                // The buffer is replaced rather than cleared, so the list handed to batchInsert is
                // left as it was.
                resultList = new ArrayList<T>();
            }
        } catch (Exception e) {
            throw new DatabaseErrorException("Batch insert error occorred in class" + this.getClass().getName(), e);
        }
    }

    /**
     * handle the last batch.
     */
    public void handleLastBatch() {
        try {
            if (resultList.size() > 0) {
                batchInsert(resultList, sqlMapClientTemplate);
            }
        } catch (Exception e) {
            throw new DatabaseErrorException("Batch insert error occorred in class" + this.getClass().getName(), e);
        }
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return totalCount;
    }
}
