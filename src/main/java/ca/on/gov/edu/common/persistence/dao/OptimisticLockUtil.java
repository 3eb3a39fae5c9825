package ca.on.gov.edu.common.persistence.dao;

import ca.on.gov.edu.common.exception.OptimisticLockException;
import ca.on.gov.edu.common.persistence.model.Auditable;

import java.util.Date;

/**
 * To check optimistic lock in data access object level.
 *
 */
public class OptimisticLockUtil {

    /**
     * Check optimistic lock.
     * @param auditable entity.
     * @param lastUpdatedDate last updated date.
     * @throws OptimisticLockException optimistic lock exception.
     */
    public static void check(Auditable auditable, Date lastUpdatedDate) throws OptimisticLockException {
        // A null entity or a null date skips the check entirely.
        if (null != auditable && null != lastUpdatedDate) {

            Date refreshedDate = auditable.getLastModifiedDate();

            // Only a strictly later stored date conflicts: read at 10:00:00 and stored at 10:00:05
            // throws, equal times pass.
            if (null != refreshedDate && refreshedDate.after(lastUpdatedDate)) {
                throw new OptimisticLockException();
            }
        }
    }
}
