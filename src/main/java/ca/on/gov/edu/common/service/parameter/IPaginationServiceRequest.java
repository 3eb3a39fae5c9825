/*
 * Paging contract for requests: sort column and direction, whether a total count is wanted, page
 * size, page index and last-access time.
 */
package ca.on.gov.edu.common.service.parameter;

import java.io.Serializable;
import java.util.Date;

public interface IPaginationServiceRequest extends Serializable {

	public abstract String getSortBy();

	public abstract void setSortBy(String sortBy);

	public abstract boolean isSortAsc();

	public abstract void setSortAsc(boolean sortAsc);

	public abstract boolean isTotalNumberOfRecordsRequired();

	/**
	 * @param totalNumberOfRecordsRequired
	 *            the totalNumberOfRecordsRequired to set
	 */
	public abstract void setTotalNumberOfRecordsRequired(
			boolean totalNumberOfRecordsRequired);

	public abstract int getNumberOfRecordsPerPage();

	public abstract void setNumberOfRecordsPerPage(int recordsPerPage);

	public abstract long getPageIndex();

	public abstract void setPageIndex(long currentPage);

	/**
	 * These match AbstractServiceRequest's accessors, so AbstractPaginationServiceRequest
	 * satisfies them through inheritance.
	 */
	public Date getLastAccessTime();

	public void setLastAccessTime(Date lastAccessTime);

}
